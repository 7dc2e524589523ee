/*
 * Tests PlayerActivity reached as the detail screen's continue control reaches it. continueIntent
 * stores 42000 ms of progress for episode 1-2 and captures the intent that continue sends. In the
 * player, the app's ad plays first and right-key presses skip it only after 5 s. The main video
 * then starts from the stored progress, and leaving returns RESULT_OK with the progress.
 * ShadowMediaPlayer is given durations so both sources can play in the test.
 */
package com.ixneno.nfmovies.Activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Helper.HistoryHelper
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.TestSite
import com.ixneno.nfmovies.TestSite.until
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    /** The intent that the detail screen's continue control sends for a film watched up to 42 s. */
    private fun continueIntent(): Intent {
        // Called for its setup of the site; the returned host isn't needed here.
        TestSite.host()
        val movie = NfMovies.instance.getSearch("长夜漫漫", 1)[0]
        val app = RuntimeEnvironment.getApplication()
        // Turns the detail URL into episode 1-2's play page, e.g. "$host/detail/201.html" becomes
        // "$host/play/201-1-2.html".
        HistoryHelper(app).update(movie.url!!, movie.url!!.replace("detail/201", "play/201-1-2"), 42000)
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java,
            Intent(app, MovieDetailActivity::class.java).putExtra("movie", movie)).setup().get()
        val resume = detail.findViewById<View>(R.id.detail_continue)
        // The continue control shows only once the stored history has been read.
        until { resume.visibility == View.VISIBLE }
        resume.performClick()
        until { shadowOf(detail).peekNextStartedActivityForResult() != null }
        return shadowOf(detail).nextStartedActivityForResult.intent
    }

    /**
     * Only a key-down event is sent, with no matching key-up.
     */
    private fun key(activity: Activity, code: Int) = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))

    /** Plays the ad, skips it after 5 s, presses the given keys in the main video and leaves. */
    private fun play(intent: Intent, backButton: Boolean, vararg keys: Int): Pair<Int, Int> {
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val ad = activity.findViewById<View>(R.id.player_ad_view)
        val main = activity.findViewById<StandardGSYVideoPlayer>(R.id.player_view)
        // At 3 s into the ad it can't be skipped yet: the ad stays and the main video hasn't
        // moved.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals(0, main.currentPositionWhenPlaying)
        // At 6 s, past the 5 s mark, the same key skips the ad.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(View.GONE, ad.visibility)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val position = main.currentPositionWhenPlaying
        // One more second of play from 42 s gives a position from 42000 to 43000.
        assertTrue("starts at the given progress: $position", position in 42000..43000)
        keys.forEach { key(activity, it) }
        // Runs the work that the key presses posted before leaving.
        shadowOf(Looper.getMainLooper()).idle()
        // Covers both ways out: the player's own back button and the system back.
        if (backButton) main.backButton.performClick() else activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Gives where the player stood and the progress that it reported.
        return main.currentPositionWhenPlaying to shadowOf(activity).resultIntent.getIntExtra("progress", -1)
    }

    @Test
    fun adFirstThenTheVideoFromItsProgressAndLeavingReportsIt() {
        val intent = continueIntent()
        // Only the app's ad resource and the episode's video can be played.
        ShadowMediaPlayer.setMediaInfoProvider {
            // MediaInfo takes the duration and the preparation delay in ms: the ad lasts 8000, the
            // video 60000, and any other source gets no info.
            if (it == DataSource.toDataSource("android.resource://com.ixneno.nfmovies/${R.raw.ad}")) ShadowMediaPlayer.MediaInfo(8000, 0)
            else if (it == DataSource.toDataSource(intent.getStringExtra("url"))) ShadowMediaPlayer.MediaInfo(60000, 0) else null
        }
        val (position, progress) = play(intent, false)
        // Leaving mid-video reports exactly where the player stood.
        assertEquals(position, progress)
        // Ten seconds on leaves under ten seconds of the video: it counts as watched.
        assertEquals(0, play(intent, true, KeyEvent.KEYCODE_DPAD_RIGHT).second)
    }
}
