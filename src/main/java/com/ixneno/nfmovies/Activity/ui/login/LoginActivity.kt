/*
 * Drives the login through one in-memory cookie jar that outlives single requests. loadCaptcha()
 * runs at start, on a tap on the image and after every failed attempt. login() runs
 * LoginRepository on a background thread and handles the result on the UI thread. On success it
 * saves the user id and the jar's joined cookies in NFMoviesApplication and finishes with
 * RESULT_OK.
 */
package com.ixneno.nfmovies.Activity.ui.login

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Activity.data.LoginDataSource
import com.ixneno.nfmovies.Activity.data.LoginRepository
import com.ixneno.nfmovies.Activity.data.Result
import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.R
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.concurrent.thread

/**
 * Logs in to the site with user, password and the site's captcha. The captcha is fetched with the
 * cookie jar that the login then uses; on success its cookies become the stored credential.
 */
class LoginActivity : AppCompatActivity() {
    private val loginRepository = LoginRepository(LoginDataSource())
    /**
     * Shared by every captcha fetch and login attempt on this screen, for as long as the activity
     * lives.
     */
    private val cookieJar = MemoryCookieJar()
    private lateinit var captchaView: ImageView
    private lateinit var loading: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        val captcha = findViewById<EditText>(R.id.captcha)
        captchaView = findViewById(R.id.captcha_img)
        loading = findViewById(R.id.loading)
        captchaView.setOnClickListener { loadCaptcha() }
        findViewById<View>(R.id.login).setOnClickListener {
            login(username.text.toString(), password.text.toString(), captcha.text.toString())
        }
        loadCaptcha()
    }

    private fun loadCaptcha() {
        thread {
            val bitmap = try {
                // A new client is built for each fetch, but all of them share cookieJar, so
                // cookies set by the captcha response go out with the login.
                OkHttpClient.Builder().cookieJar(cookieJar).build()
                    .newCall(Request.Builder().url(NfMovies.instance.host + "/captcha.php").build()).execute()
                    .use { BitmapFactory.decodeStream(it.body!!.byteStream()) }
            } catch (e: Exception) {
                // Any failure clears the image instead of reporting an error; a tap on the image
                // tries again.
                null
            }
            runOnUiThread { captchaView.setImageBitmap(bitmap) }
        }
    }

    private fun login(username: String, password: String, captcha: String) {
        loading.visibility = View.VISIBLE
        thread {
            val result = loginRepository.login(username, password, captcha, cookieJar)
            runOnUiThread {
                loading.visibility = View.GONE
                when (result) {
                    is Result.Success -> {
                        val app = application as NFMoviesApplication
                        app.loginUser = result.data.userId
                        // Read after the login has finished, so it holds the cookies from both the
                        // captcha response and the login responses.
                        app.loginCred = cookieJar.header()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                    is Result.ErrorInt -> Toast.makeText(this, result.error, Toast.LENGTH_SHORT).show()
                    is Result.Error -> Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show()
                }
                // A captcha serves one attempt.
                if (result !is Result.Success) loadCaptcha()
            }
        }
    }

    /** Keeps the site's cookies for this login; header() gives them as one Cookie header value. */
    private class MemoryCookieJar : CookieJar {
        private val cookies = LinkedHashMap<String, Cookie>()

        @Synchronized
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
            // Keyed by cookie name only: a later cookie with the same name replaces the earlier
            // one, whatever its domain or path, and keeps the position where that name was first
            // inserted.
            cookies.forEach { this.cookies[it.name] = it }
        }

        @Synchronized
        override fun loadForRequest(url: HttpUrl): List<Cookie> = cookies.values.toList()

        @Synchronized
        fun header() = cookies.values.joinToString("; ") { "${it.name}=${it.value}" }
    }
}
