/*
 * Tests the settings tab of MainActivity. The account preference opens LoginActivity for a result
 * when logged out, and a logout dialog when logged in. Login is checked through a wrong captcha
 * and then the right one. The history and cache preferences clear their stores after a confirm
 * dialog, and the version and about entries show what they hold. Each test opens the tab and idles
 * the main looper so the fragment is shown before its preferences are used.
 */
package com.ixneno.nfmovies.Fragment

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.ixneno.nfmovies.Activity.MainActivity
import com.ixneno.nfmovies.Activity.data.LoginDataSource
import com.ixneno.nfmovies.Activity.ui.login.LoginActivity
import com.ixneno.nfmovies.Helper.HistoryHelper
import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.TestSite
import com.ixneno.nfmovies.TestSite.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    private val app = RuntimeEnvironment.getApplication() as NFMoviesApplication
    private lateinit var main: MainActivity
    private lateinit var settings: SettingFragment

    @Before
    fun openSettingsTab() {
        TestSite.host()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tab 1 is the settings tab.
        main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
        // Idling runs the fragment transaction, so findFragmentByTag finds the fragment shown.
        shadowOf(main.mainLooper).idle()
        settings = main.supportFragmentManager.findFragmentByTag("settings") as SettingFragment
        assertFalse(settings.isHidden)
    }

    private fun pref(key: String) = settings.findPreference<Preference>(key)!!

    /** Taps the preference and gives the dialog that it opens. */
    private fun open(key: String): AlertDialog {
        pref(key).performClick()
        // The latest dialog is the one that this tap opened.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun confirm(key: String) {
        open(key).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the positive button posted, so its effect shows at once.
        shadowOf(main.mainLooper).idle()
    }

    @Test
    fun loginWithTheSiteCaptchaAfterAWrongOne() {
        assertEquals("未登录，点击登录", pref("account").summary)
        pref("account").performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        val login = Robolectric.buildActivity(LoginActivity::class.java, request.intent).setup().get()
        val captchaImage = login.findViewById<ImageView>(R.id.captcha_img)
        // The captcha image loads from the site in the background.
        until { captchaImage.drawable != null }
        login.findViewById<EditText>(R.id.username).setText("demo")
        login.findViewById<EditText>(R.id.password).setText("secret1")
        login.findViewById<EditText>(R.id.captcha).setText("wrong")
        // Clearing the image lets the next wait see the new captcha that a failed login loads.
        captchaImage.setImageDrawable(null)
        login.findViewById<android.view.View>(R.id.login).performClick()
        until { captchaImage.drawable != null }
        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast())
        assertFalse(app.userSet())

        // The test site reports the answer to the captcha that it last served.
        login.findViewById<EditText>(R.id.captcha).setText(TestSite.site.lastCaptcha())
        login.findViewById<android.view.View>(R.id.login).performClick()
        until { login.isFinishing }
        assertEquals("demo", app.loginUser)
        assertEquals(true, LoginDataSource().checkLoginCred("demo", app.loginCred))
        // Feeding the result back to main makes the fragment refresh the account summary.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("已登录：demo", pref("account").summary)
    }

    @Test
    fun logoutAfterConfirmingEndsTheSession() {
        val credential = TestSite.credential()
        app.loginUser = "demo"
        app.loginCred = credential
        // With a user stored, the account preference asks to log out instead of opening login.
        confirm("account")
        assertEquals("未登录，点击登录", pref("account").summary)
        assertEquals("", app.loginUser)
        // The logout reaches the site in the background, so the check is polled until the site
        // rejects the credential.
        until { LoginDataSource().checkLoginCred("demo", credential) == false }
    }

    @Test
    fun clearHistoryClearCacheVersionAndAbout() {
        HistoryHelper(app).update("/film/1", "/play/1", 5000)
        confirm("clearHistory")
        // Clearing removes the film's stored progress.
        assertNull(HistoryHelper(app).query("/film/1"))

        // One file in Glide's image cache and one in the app's cache dir; clearing must remove
        // both.
        val cached = listOf(File(Glide.getPhotoCacheDir(app), "poster"), File(app.cacheDir, "page"))
        cached.forEach { it.writeText("x") }
        confirm("clearCache")
        until { cached.none { it.exists() } }

        assertEquals("当前版本", pref("update").title)
        assertEquals("1.0", pref("update").summary)
        val about = open("about")
        assertEquals(true, about.isShowing)
        // The message sits on the black that SettingFragment gives it: its text must be light.
        val message = about.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as TextView
        assertTrue(Color.luminance(message.currentTextColor) > 0.5f)
    }
}
