package com.ixneno.nfmovies.Activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.TestSite
import com.ixneno.nfmovies.TestSite.row
import com.ixneno.nfmovies.TestSite.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

/** The main screen's categories and search, and the paged lists that they open. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private lateinit var host: String
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    @Before
    fun startSite() {
        host = TestSite.host()
    }

    /** Taps a category on the main screen and gives the intent that it sends. */
    private fun category(position: Int): Intent {
        row(main.get().findViewById(R.id.content_rv), position).performClick()
        return shadowOf(main.get()).nextStartedActivity
    }

    private fun list(more: MoreActivity) = more.findViewById<RecyclerView>(R.id.content_rv)

    /** Waits for the list to hold count films and its load to end. */
    private fun await(more: MoreActivity, count: Int) =
        until { list(more).adapter!!.itemCount == count && more.findViewById<View>(R.id.progressbar).visibility != View.VISIBLE }

    /** Scrolls to a film, as a person would, and gives its name. */
    private fun name(more: MoreActivity, position: Int) =
        row(list(more), position).findViewById<TextView>(R.id.movie_name).text.toString()

    private fun names(more: MoreActivity, count: Int) = await(more, count).let { (0 until count).map { name(more, it) } }

    private fun open(intent: Intent) = Robolectric.buildActivity(MoreActivity::class.java, intent).setup().get()

    @Test
    fun categoryTapOpensItsFilms() {
        val intent = category(1)
        assertEquals("$host/list/2.html", intent.getStringExtra("URL"))
        assertEquals(listOf("长夜漫漫", "家有小院", "星河医院"), names(open(intent), 3))
    }

    @Test
    fun listLoadsPagesOnScrollUntilTheLastAndRefreshesFromPageOne() {
        val more = open(category(0))
        await(more, 10)
        assertEquals("星河往事", name(more, 9))
        await(more, 20)
        assertEquals("灯火", name(more, 19))
        await(more, 23)
        assertEquals("小岛", name(more, 22))
        assertEquals("没有更多结果了", ShadowToast.getTextOfLatestToast())

        val refresh = more.findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        await(more, 10)
        assertEquals("星河远航", name(more, 0))

        row(list(more), 3).performClick()
        val detail = shadowOf(more).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("$host/detail/104.html", (detail.getSerializableExtra("movie") as Movie).url)
    }

    @Test
    fun backDuringALoadCancelsIt() {
        // A site that takes the request and doesn't answer keeps the load running.
        val silent = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        val more = open(category(0).putExtra("URL", "http://127.0.0.1:${silent.localPort}/list/1.html"))
        more.onBackPressed()
        assertFalse(more.isFinishing)
        assertEquals("正在取消加载", ShadowToast.getTextOfLatestToast())
        silent.close()
        until { more.findViewById<View>(R.id.progressbar).visibility != View.VISIBLE }
        more.onBackPressed()
        assertTrue(more.isFinishing)
    }

    @Test
    fun searchByTypedWordHotWordAndRecentWord() {
        main.get().findViewById<View>(R.id.search_button).performClick()
        until { main.get().findViewById<EditText>(R.id.search_input) != null }
        main.get().findViewById<EditText>(R.id.search_input).setText("星河")
        main.get().findViewById<View>(R.id.search_go).performClick()
        val typed = shadowOf(main.get()).nextStartedActivity
        assertEquals("星河", typed.getStringExtra("Keyword"))
        assertEquals(listOf("星河远航", "星河往事", "星河医院"), names(open(typed), 3))

        val hot = main.get().findViewById<LinearLayout>(R.id.search_hot)
        until { hot.childCount == 2 }
        hot.getChildAt(1).performClick()
        assertEquals("长夜", shadowOf(main.get()).nextStartedActivity.getStringExtra("Keyword"))

        val recent = main.get().findViewById<LinearLayout>(R.id.search_recent)
        until { main.pause().resume(); recent.childCount == 2 }
        assertEquals("长夜", (recent.getChildAt(0) as TextView).text.toString())
        recent.getChildAt(1).performClick()
        assertEquals("星河", shadowOf(main.get()).nextStartedActivity.getStringExtra("Keyword"))
    }
}
