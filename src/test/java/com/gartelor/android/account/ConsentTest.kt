/*
 * Drives the splash screen's privacy dialog and checks both answers. Agreeing sets
 * UserManager.isPopuAgreement and moves on to MainActivity, and a later splash launch skips the
 * dialog. Declining finishes the splash, starts no next screen and leaves the flag false.
 */
package com.gartelor.android.account

import android.app.Activity
import android.view.View
import com.gartelor.android.R
import com.gartelor.android.UserManager
import com.gartelor.android.activity.main.MainActivity
import com.gartelor.android.activity.main.SplashActivity
import com.gartelor.android.dialog.PrivacyDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ConsentTest : AccountTest() {
    /**
     * Waits until a PrivacyDialog is attached to the splash window, then returns the button with
     * [id] from the first one; the wait comes first because first() throws on an empty list.
     */
    private fun privacyButton(splash: Activity, id: Int): View {
        waitFor("privacy dialog") { views(splash.window.decorView, PrivacyDialog::class.java).isNotEmpty() }
        return views(splash.window.decorView, PrivacyDialog::class.java).first().findViewById(id)
    }

    /**
     * Checks that the splash started MainActivity and closed itself.
     */
    private fun startsMain(splash: Activity) {
        idle(400)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun agreeingIsRememberedSoTheNextStartGoesStraightToMain() {
        val first = launch(SplashActivity::class.java)
        privacyButton(first, R.id.okBtn).performClick()
        assertTrue(UserManager.isPopuAgreement)
        startsMain(first)

        val second = launch(SplashActivity::class.java)
        startsMain(second)
        assertTrue(views(second.window.decorView, PrivacyDialog::class.java).isEmpty())
    }

    @Test
    fun decliningClosesTheApp() {
        val splash = launch(SplashActivity::class.java)
        privacyButton(splash, R.id.cancleBtn).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(UserManager.isPopuAgreement)
        idle(400)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
