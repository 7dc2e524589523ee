/*
 * Drives MainActivity and MoreActivity under Robolectric against the test site. A category tap
 * sends MoreActivity a "URL" extra, and scrolling loads further pages until the last one. A
 * refresh starts again from page 1, and back first cancels a running load. The search screen shows
 * hits and hot and recent words, and its more control hands a "Keyword" and the films already
 * shown to MoreActivity. Loads run off the main thread, so every check polls with until instead of
 * reading views at once.
 */
package com.ixneno.nfmovies.Activity

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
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
    /**
     * Lazy, so the main screen is built on first use inside a test, after startSite has run.
     */
    private val main by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }

    @Before
    fun startSite() {
        host = TestSite.host()
    }

    /** Taps a category on the main screen and gives the intent that it sends. */
    private fun category(position: Int): Intent {
        // nextStartedActivity takes the intent off Robolectric's record, so each call gives the
        // next activity started.
        row(main.get().findViewById(R.id.content_rv), position).performClick()
        return shadowOf(main.get()).nextStartedActivity
    }

    private fun list(more: MoreActivity) = more.findViewById<RecyclerView>(R.id.content_rv)

    /** Waits for the list to hold count films and its load to end. */
    private fun await(more: MoreActivity, count: Int) =
        until { list(more).adapter!!.itemCount == count && more.findViewById<View>(R.id.progressbar).visibility != View.VISIBLE }

    /** Scrolls a film list to a film, as a person would, and gives its name. */
    private fun name(list: RecyclerView, position: Int) =
        row(list, position).findViewById<TextView>(R.id.movie_name).text.toString()

    private fun name(more: MoreActivity, position: Int) = name(list(more), position)

    /**
     * Waits first, then reads each row. Reading a row scrolls to it, so the last name read sits at
     * the list's end.
     */
    private fun names(more: MoreActivity, count: Int) = await(more, count).let { (0 until count).map { name(more, it) } }

    /**
     * setup runs create, start and resume, which is what starts the first load.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(MoreActivity::class.java, intent).setup().get()

    @Test
    fun categoryTapOpensItsFilms() {
        // Position 1 is the second category, whose list is list/2.html.
        val intent = category(1)
        assertEquals("$host/list/2.html", intent.getStringExtra("URL"))
        assertEquals(listOf("长夜漫漫", "家有小院", "星河医院"), names(open(intent), 3))
    }

    @Test
    fun listLoadsPagesOnScrollUntilTheLastAndRefreshesFromPageOne() {
        // The first category holds 23 films, served as pages of 10, 10 and 3, then an empty page.
        val more = open(category(0))
        await(more, 10)
        // Reading row 9 scrolls to the end of page 1, which is what makes page 2 load. The next
        // await waits for the count to reach 20.
        assertEquals("星河往事", name(more, 9))
        await(more, 20)
        assertEquals("灯火", name(more, 19))
        await(more, 23)
        assertEquals("小岛", name(more, 22))
        // The end-of-list toast appears once the load after the short third page returns nothing.
        assertEquals("没有更多结果了", ShadowToast.getTextOfLatestToast())

        val layout = more.findViewById<SwipeRefreshLayout>(R.id.home_swipe_refresh)
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // fetches it and calls onRefresh as a swipe would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        val refresh = { (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        refresh()
        await(more, 10)
        assertEquals("星河远航", name(more, 0))

        // A refresh while the next page is fetched drops that page and starts again from page 1.
        val shown = more.moreMovies
        list(more).scrollBy(0, 10000)
        repeat(500) { if (more.moreMovies === shown) Thread.sleep(10) }
        assertTrue(more.moreMovies !== shown)
        refresh()
        await(more, 10)
        assertEquals("星河远航", name(more, 0))

        // Row 3 opens detail/104.html: page 1 runs from film 101, so row n is film 101 + n.
        row(list(more), 3).performClick()
        val detail = shadowOf(more).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("$host/detail/104.html", (detail.getSerializableExtra("movie") as Movie).url)

        // A first page that is also the last says so, even when it comes before the list is shown.
        ShadowToast.reset()
        // Only create() runs here, so the first page can arrive while the activity isn't started
        // or shown. The toast must still appear after resume.
        val short = Robolectric.buildActivity(MoreActivity::class.java, category(1)).create()
        until { short.get().moreMovies.isNotEmpty() }
        short.start().resume().visible()
        await(short.get(), 3)
        assertEquals("没有更多结果了", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backDuringALoadCancelsItAndAFailedLoadSaysSo() {
        // A site that takes the request and doesn't answer keeps the load running.
        val silent = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        // Port 0 picks a free port. The socket accepts connections through its backlog of 5 but
        // never reads or answers, so the request hangs.
        val more = open(category(0).putExtra("URL", "http://127.0.0.1:${silent.localPort}/list/1.html"))
        more.onBackPressed()
        // The first back only asks the load to cancel and keeps the activity open.
        assertFalse(more.isFinishing)
        assertEquals("正在取消加载", ShadowToast.getTextOfLatestToast())
        // Closing the socket ends the hanging request, and with it the load and the progress bar.
        silent.close()
        until { more.findViewById<View>(R.id.progressbar).visibility != View.VISIBLE }
        // With no load running, back now finishes the activity.
        more.onBackPressed()
        assertTrue(more.isFinishing)

        // A load that fails says so.
        open(category(0).putExtra("URL", "http://127.0.0.1:1/list/1.html"))
        until { ShadowToast.getTextOfLatestToast().startsWith("加载失败") }
    }

    /**
     * All search views live in the main activity's view tree.
     */
    private fun <T : View> view(id: Int) = main.get().findViewById<T>(id)

    /** Opens the search screen from the main screen. */
    private fun openSearch() {
        view<View>(R.id.search_button).performClick()
        // The search input only exists once the search screen is shown.
        until { view<EditText>(R.id.search_input) != null }
    }

    private fun type(word: String) {
        view<EditText>(R.id.search_input).setText(word)
        view<View>(R.id.search_go).performClick()
    }

    /** Waits for the search screen's row to hold count films and gives their names. */
    private fun shown(count: Int): List<String> {
        val results = view<RecyclerView>(R.id.search_results)
        // Results arrive from a background search, so the count is polled.
        until { results.adapter!!.itemCount == count }
        return (0 until count).map { name(results, it) }
    }

    /** Waits for the search screen's message, shown when there are no films. */
    private fun message(): String {
        // The message shows only when there are no films, which the next line also checks.
        until { view<View>(R.id.search_message).visibility == View.VISIBLE }
        assertEquals(0, view<RecyclerView>(R.id.search_results).adapter!!.itemCount)
        return view<TextView>(R.id.search_message).text.toString()
    }

    @Test
    fun typedWordShowsItsFilmsInTheSearchScreenAndATapOpensOne() {
        openSearch()
        type("星河")
        assertEquals(listOf("星河远航", "星河往事", "星河医院"), shown(3))
        // Three hits fit on the screen, so the more control stays hidden.
        assertEquals(View.GONE, view<View>(R.id.search_more).visibility)
        // Row 1 is the second hit, 星河往事, whose detail is detail/110.html.
        row(view(R.id.search_results), 1).performClick()
        val detail = shadowOf(main.get()).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("$host/detail/110.html", (detail.getSerializableExtra("movie") as Movie).url)

        // The keyboard's search action, with the site out of reach.
        System.setProperty("site.host", "http://127.0.0.1:1")
        // The keyboard's search action takes the same path as the go button.
        view<EditText>(R.id.search_input).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(message().startsWith("加载失败"))
    }

    @Test
    fun moreGoesOnWithTheShownFilmsFromPageTwo() {
        openSearch()
        type("周末")
        shown(10)
        // This keyword has 12 hits: 10 are on the search screen, so the more control shows.
        view<View>(R.id.search_more).performClick()
        val intent = shadowOf(main.get()).nextStartedActivity
        assertEquals("周末", intent.getStringExtra("Keyword"))
        val more = open(intent)
        // Ten rows are there at once and the progress bar is hidden, so MoreActivity takes the
        // shown films from the intent instead of fetching page 1.
        assertEquals(10, list(more).adapter!!.itemCount)
        assertEquals(View.INVISIBLE, more.findViewById<View>(R.id.progressbar).visibility)
        assertEquals("周末钓鱼", name(more, 8))
        // Going on from page two adds the last two films, as rows 10 and 11.
        assertEquals(listOf("周末影院", "周末乐队"), names(more, 12).drop(10))
        assertEquals("没有更多结果了", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun noHitsSayItsEmptyAndHotAndRecentWordsSearch() {
        openSearch()
        type("无此片")
        // A search with no hits shows the end-of-list text as the screen's message.
        assertEquals("没有更多结果了", message())
        val hot = view<LinearLayout>(R.id.search_hot)
        // The hot words fill in after a load: the site has two.
        until { hot.childCount == 2 }
        // Child 1 is the second hot word, 长夜, whose search gives three films.
        hot.getChildAt(1).performClick()
        assertEquals(listOf("长夜将尽", "长夜之后", "长夜漫漫"), shown(3))

        val recent = view<LinearLayout>(R.id.search_recent)
        // The recent row is refilled on resume, so pause and resume repeat until both searches
        // show.
        until { main.pause().resume(); recent.childCount == 2 }
        // Newest first: 长夜 was searched after 无此片.
        assertEquals("长夜", (recent.getChildAt(0) as TextView).text.toString())
        recent.getChildAt(1).performClick()
        assertEquals("没有更多结果了", message())
    }
}
