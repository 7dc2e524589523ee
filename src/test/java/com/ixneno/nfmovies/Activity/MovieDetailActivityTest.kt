/*
 * Tests MovieDetailActivity with a film taken from the site's search, as the film lists pass it
 * in. The screen shows the name, a year · type line and the description. Each episode group gets a
 * tab and a ViewPager page listing its episodes. Play starts PlayerActivity for a result whose
 * progress HistoryHelper stores for the continue control. The like toggle is kept across openings,
 * and copy and cast hand on an episode's video URL. Helpers wait for the pager's pages and settle
 * its scroll by hand before rows are read.
 */
package com.ixneno.nfmovies.Activity

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.ToggleButton
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Helper.HistoryHelper
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.TestSite
import com.ixneno.nfmovies.TestSite.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MovieDetailActivityTest {
    private lateinit var host: String
    private lateinit var movie: Movie

    @Before
    fun openFilm() {
        host = TestSite.host()
        // Taking the film from a search result gives the intent the same Movie fields that a list
        // row would.
        movie = NfMovies.instance.getSearch("长夜漫漫", 1)[0]
    }

    /** Opens the detail as the film lists do, and waits for the site's detail. */
    private fun open(): MovieDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity::class.java).putExtra("movie", movie)
        val activity = Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()
        // The pager gets its pages only after the detail arrives from the site.
        until { pages(activity).childCount > 0 }
        return activity
    }

    private fun pages(activity: Activity) = activity.findViewById<ViewPager>(R.id.detail_pages)

    /** Taps the tab of an episode group, as a person would. */
    private fun tab(activity: Activity, position: Int) =
        activity.findViewById<TabLayout>(R.id.detail_tabs).getTabAt(position)!!.view.performClick()

    /** The page that the pager shows once it has settled. */
    private fun page(activity: Activity): RecyclerView {
        val pages = pages(activity)
        // Robolectric draws no frames, so the frames' computeScroll drives the pager's scroll here.
        until { pages.computeScroll(); pages.scrollX == pages.currentItem * pages.width }
        return (0 until pages.childCount).map { pages.getChildAt(it) }.first { it.left == pages.scrollX } as RecyclerView
    }

    /** Row 0 is the shown group's first episode. */
    private fun row(activity: Activity, position: Int) = TestSite.row(page(activity), position)

    private fun click(activity: Activity, position: Int, button: Int) {
        row(activity, position).findViewById<View>(button).performClick()
    }

    @Test
    fun showsTheFilmAndItsEpisodeGroups() {
        val activity = open()
        assertEquals("长夜漫漫", activity.findViewById<TextView>(R.id.detail_name).text.toString())
        // The info line joins year and type with " · ".
        assertEquals("2020 · 悬疑", activity.findViewById<TextView>(R.id.detail_info).text.toString())
        assertEquals("一桩旧案重新开启。", activity.findViewById<TextView>(R.id.detail_description).text.toString())
        val tabs = activity.findViewById<TabLayout>(R.id.detail_tabs)
        assertEquals(listOf("线路一", "线路二"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The first group, 线路一, has three episodes.
        assertEquals(3, page(activity).adapter!!.itemCount)
        assertEquals("第3集", row(activity, 2).findViewById<TextView>(R.id.episode_name).text.toString())
    }

    @Test
    fun likeStaysAcrossVisitsUntilUnliked() {
        // Each open() builds a new activity, so the like state has to come from storage, not from
        // the old screen.
        open().findViewById<ToggleButton>(R.id.detail_like).performClick()
        val like = open().findViewById<ToggleButton>(R.id.detail_like)
        assertTrue(like.isChecked)
        like.performClick()
        assertFalse(open().findViewById<ToggleButton>(R.id.detail_like).isChecked)
    }

    @Test
    fun playSavesTheReturnedProgressAndContinueOffersIt() {
        val activity = open()
        // Tab 1 is the second group, so row 1 is episode 201-2-2.
        tab(activity, 1)
        click(activity, 1, R.id.episode_play)
        // The play URL is fetched before PlayerActivity starts, so the start is polled.
        until { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PlayerActivity::class.java.name, started.intent.component!!.className)
        assertEquals("$host/video/201-2-2.mp4", started.intent.getStringExtra("url"))
        // The title is the film name, a space and the episode name. Progress is 0 when there is no
        // history.
        assertEquals("长夜漫漫 第2集", started.intent.getStringExtra("title"))
        assertEquals(0, started.intent.getIntExtra("progress", -1))

        // The player's result carries 42000 ms. History is keyed by the film's detail URL and
        // records the episode's play-page URL with that progress.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("progress", 42000))
        val history = HistoryHelper(activity).query(movie.url!!)!!
        assertEquals("$host/play/201-2-2.html" to 42000, history.episodeUrl to history.progress)

        val resume = open().findViewById<TextView>(R.id.detail_continue)
        // The continue label names the episode from history.
        assertEquals("继续播放 第2集", resume.text.toString())
        resume.performClick()
        until { shadowOf(resume.context as Activity).peekNextStartedActivityForResult() != null }
        // Continue hands the saved 42000 ms to the player.
        assertEquals(42000, shadowOf(resume.context as Activity).nextStartedActivityForResult.intent.getIntExtra("progress", 0))
    }

    @Test
    fun copyFillsTheClipboardAndCastHandsTheUrlOn() {
        val activity = open()
        click(activity, 0, R.id.episode_copy)
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        until { clipboard.primaryClip != null }
        // Row 0 of the first group is episode 201-1-1, and the clipboard gets its video URL, not
        // its play page.
        assertEquals("$host/video/201-1-1.mp4", clipboard.primaryClip!!.getItemAt(0).text)

        click(activity, 1, R.id.episode_cast)
        until { shadowOf(activity).peekNextStartedActivity() != null }
        val cast = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, cast.action)
        assertEquals("video/*", cast.type)
        assertEquals("$host/video/201-1-2.mp4", cast.dataString)
    }
}
