/*
 * Drives AssistantService in-process. type puts text into a node of OTHER_APP, fires a
 * text-changed event at the service, and settles the main looper until the service's jobs end; it
 * then returns what the field holds. The node's action listener is how the service's writes reach
 * field, unless refuse is set. commands and settings write the service's shared preferences, and
 * lastVibration is meaningful after settle.
 */
package com.calberia.rite

import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.hardware.HardwareBuffer
import android.os.Bundle
import android.os.Looper
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.calberia.rite.service.AssistantService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAccessibilityNodeInfo
import org.robolectric.shadows.ShadowAccessibilityRecord
import org.robolectric.shadows.ShadowLegacyBitmap
import org.robolectric.shadows.ShadowVibrator

/** AssistantService as Robolectric runs it, with one text field of another app. */
class ServiceHarness {
    /**
     * onServiceConnected is called by hand after setup, so the service is ready before the first
     * event.
     */
    val service: AssistantService = Robolectric.setupService(AssistantService::class.java).apply { onServiceConnected() }
    /**
     * Mirrors the other app's text field.
     */
    var field = ""
    /** Set to make the field refuse ACTION_SET_TEXT. */
    var refuse = false
    val node: AccessibilityNodeInfo = AccessibilityNodeInfo.obtain().apply {
        packageName = OTHER_APP
        // Treats any action on the node as set-text: when accepted, it copies the new text into
        // field. The return value reports success or refusal to the service.
        Shadow.extract<ShadowAccessibilityNodeInfo>(this).setOnPerformActionListener { _, args: Bundle? ->
            if (!refuse) field = args!!.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE).toString()
            !refuse
        }
    }

    /** Types [text] into the field, lets the service handle the change and returns the field's text. */
    fun type(text: String, fromPackage: String = OTHER_APP): String {
        // Both field and node get the text first, so the service reads it from the node and field
        // keeps it if the service writes nothing.
        field = text
        node.text = text
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED).apply {
            packageName = fromPackage
            Shadow.extract<ShadowAccessibilityRecord>(this).setSourceNode(node)
        })
        settle()
        return field
    }

    /** Runs the main looper until the service's jobs are done. */
    fun settle() {
        // Waits at most 20 s. Each pass idles the looper, sleeps 10 ms so work on other threads
        // can post back, and idles again, until eventJob and commandJob are inactive and busy is
        // false.
        val end = System.currentTimeMillis() + 20_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        } while ((service.eventJob?.isActive == true || service.commandJob?.isActive == true || service.busy.get()) && System.currentTimeMillis() < end)
    }

    /** The effect the vibrator last played (e.g. "TICK", "DOUBLE_CLICK"); Robolectric keeps no public record of it. */
    fun lastVibration() = (ShadowVibrator::class.java.getDeclaredField("vibrationEffectSegments").apply { isAccessible = true }.get(null) as List<*>)
        .lastOrNull()?.toString()?.substringAfter("effect=")?.substringBefore(',')

    fun commands(vararg entries: Pair<String, String>) = prefs("commands", *entries)
    fun settings(vararg entries: Pair<String, Any>) = prefs("settings", *entries)

    private fun prefs(name: String, vararg entries: Pair<String, Any>) {
        val editor = service.getSharedPreferences(name, 0).edit()
        // Booleans and floats keep their type; anything else is stored as its string.
        for ((key, value) in entries) when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // commit writes at once, and idling the looper lets the service react to the change before
        // the next step.
        editor.commit()
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /**
         * The package the field belongs to, and the one that events come from by default.
         */
        const val OTHER_APP = "com.example.notes"
    }
}

/** Robolectric's screenshot buffer can't be wrapped: this gives a blank bitmap of its size instead. */
@Implements(Bitmap::class)
class ScreenshotBitmapShadow : ShadowLegacyBitmap() {
    companion object {
        @JvmStatic @Implementation
        fun wrapHardwareBuffer(buffer: HardwareBuffer, colorSpace: ColorSpace?): Bitmap =
            Bitmap.createBitmap(buffer.width, buffer.height, Bitmap.Config.ARGB_8888)
    }
}
