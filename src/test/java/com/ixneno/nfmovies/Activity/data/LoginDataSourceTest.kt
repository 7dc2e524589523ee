/*
 * Tests LoginDataSource against the test site. A captcha is fetched into an in-memory cookie jar,
 * and login with that jar leaves a member_auth cookie. The cookie header is then the credential
 * for checkLoginCred and logout. Wrong password and wrong captcha each give their own string
 * resource, and neither sets the cookie.
 */
package com.ixneno.nfmovies.Activity.data

import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.TestSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginDataSourceTest {
    private val source = LoginDataSource()
    /**
     * The same jar carries the captcha's session into login, so the answer matches the captcha
     * issued.
     */
    private val jar = TestSite.MemoryJar()

    private fun captcha() = TestSite.captcha(jar)

    @Test
    fun loginCheckAndLogout() {
        val result = source.login("demo", "secret1", captcha(), jar)
        assertEquals(Result.Success(com.ixneno.nfmovies.Entity.LoggedInUser("demo", "demo")), result)
        // The cookie header of the jar is what later calls take as the credential.
        val credential = jar.header()
        assertTrue(credential.contains("member_auth="))
        assertEquals(true, source.checkLoginCred("demo", credential))
        assertEquals(false, source.checkLoginCred("demo", "member_auth=forged"))
        // After logout, the same credential no longer passes the check.
        assertTrue(source.logout("demo", credential))
        assertEquals(false, source.checkLoginCred("demo", credential))
    }

    @Test
    fun wrongPasswordAndWrongCaptchaGiveTheirMessages() {
        assertEquals(Result.ErrorInt(R.string.login_error_user_pwd), source.login("demo", "wrong", captcha(), jar))
        // A new captcha before the second try, so only the answer "x" is wrong.
        captcha()
        assertEquals(Result.ErrorInt(R.string.login_error_captcha), source.login("demo", "secret1", "x", jar))
        assertTrue(jar.cookies.none { it.name == "member_auth" })
    }
}
