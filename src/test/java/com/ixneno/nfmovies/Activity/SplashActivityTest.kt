/*
 * Tests SplashActivity, which starts MainActivity and finishes after two seconds on the main
 * looper unless back comes first. When a user is stored, it checks their credential with the site.
 * An accepted credential brings a welcome toast and keeps the user. An unreachable site leaves the
 * user in place. A rejected credential clears the user, empties the credential and shows an expiry
 * toast.
 */
package com.ixneno.nfmovies.Activity

import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.TestSite
import com.ixneno.nfmovies.TestSite.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun opensMainAfterTwoSecondsUnlessBackComesFirst() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // Nothing starts before the looper has run two seconds ahead.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)

        val left = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        left.onBackPressed()
        // Three seconds pass after back, and still nothing is started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(left).peekNextStartedActivity())
    }

    @Test
    fun storedUserIsKeptWithAGoodCredentialAndClearedWithABadOne() {
        val app = RuntimeEnvironment.getApplication() as NFMoviesApplication
        app.loginUser = "demo"
        // A credential that the test site accepts for demo.
        app.loginCred = TestSite.credential()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("欢迎回来，demo", ShadowToast.getTextOfLatestToast())
        assertTrue(app.userSet())

        // With the site out of reach the credential can't be checked: the user stays, unwarned.
        System.setProperty("site.host", "http://127.0.0.1:1")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Gives the background check time to fail against the dead host, then runs what it posted.
        // The welcome toast still being the latest shows that no warning was shown.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertTrue(app.userSet())
        assertEquals("欢迎回来，demo", ShadowToast.getTextOfLatestToast())

        // Points the app at the test site again.
        TestSite.host()
        // A credential that the site rejects.
        app.loginCred = "member_auth=expired"
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        until { !app.userSet() }
        until { ShadowToast.getTextOfLatestToast() == "登录已过期，请重新登录" }
        assertEquals("", app.loginCred)
    }
}
