/*
 * Checks MainActivity under Robolectric by reading the texts on its screen and the permission
 * requests it makes. start grants the accessibility permission plus any given ones, then takes a
 * new activity through setup. texts returns the TextViews among the children of the screen's root
 * layout, in order, skipping other views.
 */
package com.calberia.rite

import android.Manifest.permission.CALL_PHONE
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun start(vararg granted: String): MainActivity {
        shadowOf(app).grantPermissions("android.permission.ACCESSIBILITY_SERVICE", *granted)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun texts(activity: MainActivity): List<String> {
        val screen = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        return (0 until screen.childCount).mapNotNull { (screen.getChildAt(it) as? TextView)?.text?.toString() }
    }

    /** The settings screen lists its sections; without a keystore it warns; with no command stored it says so. */
    @Test
    fun screenShowsSettings() {
        assertEquals(listOf("Settings", "Security Warning", "Your device's security chip is unavailable. API keys cannot be stored safely on this device.",
            "Commands", "No matching commands", "About", "Rite 1.0"), texts(start()))
        // A stored command appears as its name, an arrow and its value, in place of the empty-list
        // message.
        app.getSharedPreferences("commands", 0).edit().putString("site", "https://example.org").commit()
        assertEquals("site → https://example.org", texts(start())[4])
    }

    /** CALL_PHONE is asked for until granted; a refusal is explained. */
    @Test
    fun callPhoneAskedUntilGranted() {
        val activity = start()
        // The first start asks for CALL_PHONE alone; answering with a denial for that request code
        // shows the explanation toast.
        assertEquals(listOf(CALL_PHONE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Phone permission denied. Go to Settings → Apps → Rite → Permissions → Phone → Allow", ShadowToast.getTextOfLatestToast())
        // Once CALL_PHONE is granted, a new activity asks for nothing.
        assertNull(shadowOf(start(CALL_PHONE)).lastRequestedPermission)
    }
}
