/*
 * Talks to the site's PHP pages over blocking OkHttp calls to log in, log out and check a stored
 * cookie credential. Each outcome is decided by searching the returned page text for fixed marker
 * strings. Each method builds its own client with a 10-second call timeout and uses the host from
 * NfMovies.instance. Because the calls execute synchronously, callers must run them off the main
 * thread, as SplashActivity does. login reports through Result, while logout and checkLoginCred
 * return plain values.
 */
package com.ixneno.nfmovies.Activity.data

import android.util.Log
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Entity.LoggedInUser
import com.ixneno.nfmovies.R
import okhttp3.CookieJar
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Class that handles authentication w/ login credentials and retrieves user information.
 */
class LoginDataSource {
    /**
     * The caller's cookieJar is installed in the client so the session cookies that login.php sets
     * can be kept; the default NO_COOKIES discards them.
     */
    fun login(username: String, password: String, captcha: String, cookieJar: CookieJar = CookieJar.NO_COOKIES): Result<LoggedInUser> {
        try {
            val httpClient = OkHttpClient.Builder()
                .cookieJar(cookieJar)
                .callTimeout(10, TimeUnit.SECONDS)
                .build()

            // dopost=login selects the login action, and the other fields carry the username,
            // password and captcha answer.
            val reqBody = FormBody.Builder()
                .add("dopost", "login")
                .add("userid", username)
                .add("pwd", password)
                .add("validate", captcha)
                .build()

            val request = Request.Builder()
                .post(reqBody)
                .url("${NfMovies.instance.host}/login.php")
                .build()

            val call = httpClient.newCall(request)

            val response: Response
            try {
                response = call.execute()
            } catch (e: IOException) {
                e.printStackTrace()
                return Result.Error(IOException("Error logging in", e))
            }

            // Any failure reading the body, including a null body, falls to the outer catch and
            // becomes Result.Error.
            val str: String = response.body!!.string()

            // Markers are tested in order: bad credentials, then wrong captcha, then success.
            // Known failures become string-resource ids via ErrorInt, and a page matching none of
            // them becomes a generic Error.
            return when {
                str.contains("用户名或密码错误") -> {
                    Result.ErrorInt(R.string.login_error_user_pwd)
                }
                str.contains("验证码不正确") -> {
                    Result.ErrorInt(R.string.login_error_captcha)
                }
                str.contains("成功登录") -> {
                    // The page is not parsed for user details, so both constructor arguments get
                    // the username.
                    val user = LoggedInUser(
                            username,
                            username)
                    Result.Success(user)
                } else -> {
                Result.Error(Exception("未知错误"))
            }
            }
        } catch (e: Throwable) {
            return Result.Error(IOException("Error logging in", e))
        }
    }

    fun logout(username: String, credential: String): Boolean {
        try {
            val httpClient = OkHttpClient.Builder()
                .callTimeout(10, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .get()
                .addHeader("Cookie", credential)
                .url("${NfMovies.instance.host}/exit.php")
                .build()

            val call = httpClient.newCall(request)

            val response: Response
            try {
                response = call.execute()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e("NFMOVIES", "Error logging out")
                return false
            }
            // The HTTP status is not checked; the result is true only when the page contains the
            // logout confirmation text.
            return response.body!!.string().contains("您已退出登录")
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("NFMOVIES", "Error logging out")
            return false
        }
    }

    /**
     * Valid only if the member page lacks the login prompt and contains the member-centre text.
     * Network and parse failures return null: the credential could not be checked.
     */
    fun checkLoginCred(username: String, credential: String): Boolean? {
        try {
            val httpClient = OkHttpClient.Builder()
                .callTimeout(10, TimeUnit.SECONDS)
                .build()

            val request = Request.Builder()
                .get()
                .addHeader("Cookie", credential)
                .url("${NfMovies.instance.host}/member.php")
                .build()

            val call = httpClient.newCall(request)

            val response: Response
            try {
                response = call.execute()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e("NFMOVIES", "Error checking login credential")
                return null
            }
            val str = response.body!!.string()
            // Both conditions must hold. For example, a page showing the member-centre text but
            // also the login prompt gives false. Any reachable page lacking the marker also gives
            // false rather than null.
            return !str.contains("请先登录") && str.contains("会员中心")
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("NFMOVIES", "Error checking login credential")
            return null
        }
    }

    /**
     * This overload has an empty body. LoginRepository.logout calls it, so logging out there only
     * clears the cached user.
     */
    fun logout() {}
}
