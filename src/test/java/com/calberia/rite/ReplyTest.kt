/*
 * Checks the AI reply end to end through ServiceHarness, and the rules behind it on their own. The
 * service tests point the settings at a GeminiStandIn started with key k, type into the other
 * app's field, and read the field, toasts and vibration. canned is a local HTTP server that
 * answers every request with body and counts hits. It serves both as an endpoint that must not be
 * reached and as the server behind the direct GeminiReplyCoroutine runs.
 */
package com.calberia.rite

import com.calberia.rite.service.AssistantService
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVibrator
import unnamed.Failure
import unnamed.GeminiReplyCoroutine
import unnamed.GeminiStandIn
import unnamed.ResultBox
import unnamed.Success
import unnamed.runBlock
import java.net.InetSocketAddress
import java.net.ServerSocket

/** The AI reply (issue 4): through the service against GeminiStandIn, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScreenshotBitmapShadow::class])
class ReplyTest {
    private val gemini = GeminiStandIn("k").start()
    private var body = ""
    private var hits = 0
    private val canned = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Answers any path with status 200 and the current body, counting each request.
        createContext("/") { x -> hits++; val b = body.toByteArray(); x.sendResponseHeaders(200, b.size.toLong()); x.responseBody.use { it.write(b) } }
        start()
    }
    private val cannedUrl get() = "http://127.0.0.1:${canned.address.port}/"
    private val h by lazy { ServiceHarness() }
    /**
     * Settles the service first, so its vibration has been played before it is read.
     */
    private val felt get() = h.settle().let { h.lastVibration() }

    @After fun stop() { gemini.stop(); canned.stop(0) }

    /**
     * These are the baseline settings gemini accepts; pairs in s come last and so override them.
     */
    private fun ai(vararg s: Pair<String, Any>) =
        h.settings("api_key" to "k", "provider" to "custom", "endpoint" to gemini.url, "model" to "m", "screen_context" to true, *s)

    /** Types "hi /re" and checks the field is cleared with the toast [t] (null: none) and, when [reject], REJECT feedback. */
    private fun fails(t: String?, reject: Boolean = t == null) {
        val n = ShadowToast.shownToastCount()
        ShadowVibrator.reset()
        assertEquals(t, "", h.type("hi /re"))
        // Expects exactly one new toast when t is given and none otherwise; t doubles as the
        // assertion message.
        assertEquals(t, n + if (t == null) 0 else 1, ShadowToast.shownToastCount())
        if (t != null) assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(t))
        if (reject) assertEquals("DOUBLE_CLICK", felt)
    }

    /** A reply follows the command's prompt (a blank one: the default), replaces the input, gives CONFIRM, and /undo brings the input back. */
    @Test fun replyReplacesInputAndUndoRestoresIt() {
        ai(); h.commands("re" to "Be brief", "any" to "")
        val r = h.type("hello there /re")
        // The reply echoes the input and the prompt and reports a screenshot of at least one byte,
        // since screen_context is on.
        assertTrue(r, r.matches(Regex("Reply to \"hello there\" following \"Be brief\" \\(image of [1-9]\\d* bytes\\)")))
        assertEquals("TICK", felt)
        assertEquals("hello there", h.type("$r /undo"))
        val d = h.type("hi /any")
        // A blank prompt falls back to the default prompt.
        assertTrue(d, d.startsWith("Reply to \"hi\" following \"You are a contextual reply assistant. You can see a screenshot"))
    }

    /** Failed requests clear the field, toast toFriendlyError's message and give REJECT. */
    @Test fun failedRequestsReachUserAsFriendlyError() {
        h.commands("re" to "")
        ai("api_key" to "bad"); fails("Invalid API key", true)
        // The port is released as soon as it is bound, so nothing listens there.
        ai("endpoint" to "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"); fails("Could not reach API", true)
        // retryAfter makes gemini answer as rate limited.
        ai(); gemini.retryAfter = 30; fails("Rate limited", true)
    }

    /** Settings checks clear the field with their toast (or REJECT) and send no request. */
    @Test fun settingsChecksSendNoRequest() {
        h.commands("re" to "")
        ai("endpoint" to cannedUrl, "screen_context" to false); fails("Enable Screen Context")
        ai("endpoint" to ""); fails("Custom provider not configured")
        ai("endpoint" to cannedUrl, "model" to ""); fails("Custom provider not configured")
        // An empty key gives no toast, only REJECT.
        ai("endpoint" to cannedUrl, "api_key" to ""); fails(null)
        // None of the checks contacted canned.
        assertEquals(0, hits)
    }

    /** GeminiReplyCoroutine's response rules: fences, missing candidates/content, blank text. */
    @Test fun responseRules() {
        fun text(t: String) = """{"candidates":[{"content":{"parts":[{"text":${JSONObject.quote(t)}}]}}]}"""
        for ((reply, want) in listOf(
            text("```\nhi\n```") to "hi", text("```text\nhi\n```") to "```text\nhi", text(" hi \n") to "hi",
            """{"candidates":[]}""" to "No candidates found in response", "{}" to "No candidates found in response",
            """{"candidates":[{"content":{}}]}""" to "No content found in response",
            text(" \n ") to "Model returned empty response",
        )) {
            body = reply
            val r = runBlocking { runBlock(GeminiReplyCoroutine("k", "m", null, "u", "", 0.0, cannedUrl, null), null) }
            val v = (r as ResultBox).value
            // A plain fence is stripped, a fence naming a language keeps its opening line, and
            // outer whitespace is trimmed.
            assertEquals(reply, want, if (v is Success) v.text else (v as Failure).exception.message)
        }
    }

    /** toFriendlyError: the first matching rule wins; unknown text passes through. */
    @Test fun friendlyErrorOrder() {
        for ((msg, want) in listOf(
            "429 RESOURCE_EXHAUSTED: quota" to "Rate limited.", "PERMISSION_DENIED: quota" to "API key doesn't",
            "HTTP 400: API key not valid. Bad request" to "Invalid API key", "connect timed out" to "Request timed out. Check",
            "Model returned empty response" to "Model returned empty response. Try", "HTTP 400: Bad request" to "Bad request. Check",
            "HTTP 500: boom" to "HTTP 500: boom",
        )) assertTrue(msg, AssistantService.toFriendlyError(null, msg).startsWith(want))
    }
}
