package com.ixneno.nfmovies.Activity.data

import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.TestSite
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginDataSourceTest {
    private val source = LoginDataSource()
    private val jar = object : CookieJar {
        val cookies = ArrayList<Cookie>()
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { this.cookies += cookies }
        override fun loadForRequest(url: HttpUrl) = cookies
    }

    /** Fetches a captcha image in the jar's session, as the login screen does, and gives its code. */
    private fun captcha(): String {
        OkHttpClient.Builder().cookieJar(jar).build()
            .newCall(Request.Builder().url(TestSite.host() + "/captcha.php").build()).execute().close()
        return TestSite.site.lastCaptcha()
    }

    @Test
    fun loginCheckAndLogout() {
        val result = source.login("demo", "secret1", captcha(), jar)
        assertEquals(Result.Success(com.ixneno.nfmovies.Entity.LoggedInUser("demo", "demo")), result)
        val credential = jar.cookies.joinToString("; ") { "${it.name}=${it.value}" }
        assertTrue(credential.contains("member_auth="))
        assertTrue(source.checkLoginCred("demo", credential))
        assertFalse(source.checkLoginCred("demo", "member_auth=forged"))
        assertTrue(source.logout("demo", credential))
        assertFalse(source.checkLoginCred("demo", credential))
    }

    @Test
    fun wrongPasswordAndWrongCaptchaGiveTheirMessages() {
        assertEquals(Result.ErrorInt(R.string.login_error_user_pwd), source.login("demo", "wrong", captcha(), jar))
        captcha()
        assertEquals(Result.ErrorInt(R.string.login_error_captcha), source.login("demo", "secret1", "x", jar))
        assertTrue(jar.cookies.none { it.name == "member_auth" })
    }
}
