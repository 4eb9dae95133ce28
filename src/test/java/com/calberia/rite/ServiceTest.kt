/*
 * Drives AssistantService through ServiceHarness. type() gives the service an event whose field
 * text ends in " /name", optionally as if from a given package, and returns what the field holds
 * afterwards. Results are read back from the field, the clipboard, the activities the service
 * started, Robolectric's toast shadow and the harness's last vibration. Each test builds its own
 * harness. Within a test the service keeps state between calls, such as the clipboard, the undo
 * text and the registered commands, so the order of the typed commands matters.
 */
package com.calberia.rite

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** AssistantService's typed commands, typed into a field of another app. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * A getter, so every read gives the latest toast at that moment rather than one captured
     * earlier.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()

    /**
     * Reads the first item of the service's primary clip; the !! turn a missing clipboard entry
     * into a test failure.
     */
    private fun ServiceHarness.clip() = service.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text.toString()

    /**
     * Takes the next queued started intent off the service's shadow, so each launch is seen once
     * and null means nothing was started.
     */
    private fun ServiceHarness.started() = shadowOf(service).nextStartedActivity

    /** Each of the 22 transforms writes its result over the input, keeps the input for undo and vibrates a tick. */
    @Test
    fun transforms() {
        val h = ServiceHarness()
        assertEquals("a b", h.type("a b /cp"))
        assertEquals("a b", h.clip())
        // Cut leaves the field empty; its clipboard text "x y" is what the first case, "z /pt",
        // pastes after "z".
        assertEquals("", h.type("x y /ct"))
        assertEquals("x y", h.clip())
        // /count gives its input back and toasts instead: "one two  three" has 3 words and
        // 3+1+3+2+5 = 14 characters, double space included.
        val cases = listOf(
            "z /pt" to "z x y", "gone /del" to "", "Hi There /upper" to "HI THERE", "Hi There /lower" to "hi there",
            "hELLO wORLD /title" to "Hello World", "d /date" to Regex("d \\d{4}-\\d\\d-\\d\\d"), "t /time" to Regex("t \\d\\d:\\d\\d"),
            "one two  three /count" to "one two  three", "  a  \n b \n /trim" to "a\nb", "a\n\n b /join" to "a b",
            "a b\nc /split" to "a\nb\nc", "b\nc\na /sort" to "a\nb\nc", "b\na\nb /dedupe" to "b\na", "abc? /upside" to "¿ɔqɐ",
            "(abc) /mirror" to "(ɔdɒ)", "Ab1 /bold" to "\uD835\uDC00\uD835\uDC1B\uD835\uDFCF", "Ah1 /italic" to "\uD835\uDC34ℎ1",
            "Hello, World /rot13" to "Uryyb, Jbeyq", "hello /md5" to "5d41402abc4b2a76b9719d911017c592", "abc /reverse" to "cba",
        )
        for ((text, expected) in cases) {
            val got = h.type(text)
            // Date and time depend on the clock, so they are matched by pattern, with input and
            // result in the failure message.
            if (expected is Regex) assertTrue("$text → $got", expected.matches(got)) else assertEquals(text, expected, got)
            assertEquals(text, text.substringBeforeLast(" /"), h.service.lastEventText)
        }
        // Only /count toasts among the 22, so the latest toast is its count and exactly one was
        // shown.
        assertEquals("3 words, 14 characters", toast)
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("TICK", h.lastVibration())
    }

    /** Undo with nothing stored gives the input back with a reject; after a transform it swaps the texts each time. */
    @Test
    fun undo() {
        val h = ServiceHarness()
        assertEquals("abc", h.type("abc /undo"))
        assertEquals("Nothing to undo", toast)
        assertEquals("DOUBLE_CLICK", h.lastVibration())
        // /upper stores "hi". Each undo then writes the stored text and keeps the field's current
        // text, so "HI" and "hi" alternate.
        assertEquals("HI", h.type("hi /upper"))
        assertEquals("hi", h.type("HI /undo"))
        assertEquals("TICK", h.lastVibration())
        assertEquals("HI", h.type("hi /undo"))
        assertEquals(1, ShadowToast.shownToastCount())
    }

    /** An unknown name is left alone; once "commands" gets it, the running service launches its intent. */
    @Test
    fun storedIntentLaunches() {
        val h = ServiceHarness()
        assertEquals("look /web", h.type("look /web"))
        assertNull(h.started())
        h.commands("web" to "https://example.com/a")
        assertEquals("look", h.type("look /web"))
        val intent = h.started()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://example.com/a"), intent.data)
        // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("Launched intent", toast)
        assertEquals("TICK", h.lastVibration())
    }

    /** A missing app and tel: without CALL_PHONE toast their failure; with CALL_PHONE tel: calls. */
    @Test
    fun failedLaunches() {
        val h = ServiceHarness()
        h.commands("gone" to "app:com.example.missing", "call" to "tel:123")
        assertEquals("x", h.type("x /gone"))
        assertTrue(toast, toast.startsWith("Could not launch: "))
        assertEquals("y", h.type("y /call"))
        assertEquals("Phone permission denied. Go to Settings → Apps → Rite → Permissions → Phone → Allow", toast)
        assertNull(h.started())
        // Granting through the application's shadow changes what the service's permission check
        // returns from here on.
        shadowOf(h.service.application).grantPermissions(Manifest.permission.CALL_PHONE)
        assertEquals("z", h.type("z /call"))
        assertEquals(Intent.ACTION_CALL, h.started().action)
    }

    /** Events from the app itself or while busy, and texts whose last word is not a command, change nothing. */
    @Test
    fun ignoredEvents() {
        val h = ServiceHarness()
        assertEquals("abc /upper", h.type("abc /upper", h.service.packageName))
        h.service.busy.set(true)
        // The reset is queued rather than run, so the next event still finds busy set; once the
        // main looper runs it, the service is free again.
        h.service.mainHandler.post { h.service.busy.set(false) }
        assertEquals("abc /upper", h.type("abc /upper"))
        // A command must be the last word and follow a space: "/upper more" has text after it and
        // "a/upper" has no space before the slash.
        for (text in listOf("/upper more", "a/upper")) assertEquals(text, h.type(text))
        assertEquals(0, ShadowToast.shownToastCount())
        assertNull(h.lastVibration())
    }

    /** A field that refuses its text ends the command with a reject, and the service goes on working. */
    @Test
    fun refusedWrite() {
        val h = ServiceHarness()
        h.refuse = true
        assertEquals("abc /upper", h.type("abc /upper"))
        assertEquals("DOUBLE_CLICK", h.lastVibration())
        h.refuse = false
        assertEquals("ABC", h.type("abc /upper"))
    }
}
