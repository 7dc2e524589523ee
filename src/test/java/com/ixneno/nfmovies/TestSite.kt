package com.ixneno.nfmovies

import FilmSite
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixneno.nfmovies.Activity.data.LoginDataSource
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path
import java.time.Duration

/** The stand-in film site, started once on a free loopback port; site.host points the app at it. */
object TestSite {
    val site: FilmSite by lazy { FilmSite(0, Path.of("stubs/site/films.txt")) }

    fun host(): String = site.host().also { System.setProperty("site.host", it) }

    /** Runs the main looper, 10 ms a step, until the app's background work makes condition true. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** Scrolls a list to a row, as a person would, and gives the row's view once it is laid out. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        until { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    class MemoryJar : CookieJar {
        val cookies = ArrayList<Cookie>()
        override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) { this.cookies += cookies }
        override fun loadForRequest(url: HttpUrl) = cookies
        fun header() = cookies.joinToString("; ") { "${it.name}=${it.value}" }
    }

    /** Fetches a captcha image in the jar's session, as the login screen does, and gives its code. */
    fun captcha(jar: CookieJar): String {
        OkHttpClient.Builder().cookieJar(jar).build()
            .newCall(Request.Builder().url(host() + "/captcha.php").build()).execute().close()
        return site.lastCaptcha()
    }

    /** Logs the site's user demo in and gives the session's Cookie header value. */
    fun credential(): String {
        val jar = MemoryJar()
        LoginDataSource().login("demo", "secret1", captcha(jar), jar)
        return jar.header()
    }
}
