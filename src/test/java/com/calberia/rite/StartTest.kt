/*
 * Checks that the app starts. RiteApp exposes its settings and command store, and MainActivity
 * reaches resumed with a ComposeView as the first child of its content. AssistantService sets up
 * its action controller once connected.
 */
package com.calberia.rite

import com.calberia.rite.service.AssistantService
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.ComposeView

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun appActivityAndServiceStart() {
        val app = RuntimeEnvironment.getApplication() as RiteApp
        assertNotNull(app.settings)
        assertNotNull(app.commandStore)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.isResumed)
        assertTrue(activity.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) is ComposeView)
        val service = Robolectric.buildService(AssistantService::class.java).create().get()
        // Robolectric's create() only runs onCreate, so the connect callback that sets up
        // actionController is called by hand.
        service.onServiceConnected()
        assertNotNull(service.actionController)
    }
}
