/*
 * Starts the app the way the system does, through the activity that the package manager lists as
 * the launcher, and checks that a first start shows the privacy dialog on the splash screen.
 */
package com.gartelor.android

import android.app.Activity
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.SplashActivity
import com.gartelor.android.dialog.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    private fun launcher(): Activity {
        // The class to launch comes from the launch intent in the manifest rather than being named
        // here.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun firstStartShowsThePrivacyDialog() {
        val splash = launcher()
        assertTrue(splash is SplashActivity)
        waitFor("privacy dialog") { views(splash.window.decorView, PrivacyDialog::class.java).isNotEmpty() }
        assertTrue(textOf(splash.window.decorView).contains("同意"))
    }
}
