/*
 * Shows one film in two stages: the name and poster from the intent's Movie appear at once, then
 * the detail fetched from NfMovies fills the info, the description and the episode pages. Every
 * network call goes through background(), which shows the progress bar, runs the call on a new
 * thread and delivers the result, or an error toast, on the UI thread. Play, copy and cast each
 * fetch the episode's play URL first. Play starts PlayerActivity for a result, and
 * onActivityResult stores the returned progress in the history, where the continue button picks it
 * up.
 */
package com.ixneno.nfmovies.Activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.tabs.TabLayout
import com.bumptech.glide.Glide
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Adapter.EpisodeRecyclerViewAdapter
import com.ixneno.nfmovies.Entity.Episode
import com.ixneno.nfmovies.Entity.Episodes
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Helper.HistoryHelper
import com.ixneno.nfmovies.Helper.LikedHelper
import com.ixneno.nfmovies.Listener.EpisodeCastClickListener
import com.ixneno.nfmovies.Listener.EpisodeCopyClickListener
import com.ixneno.nfmovies.Listener.EpisodePlayClickListener
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.UI.AutoHeightViewPager
import kotlin.concurrent.thread

/**
 * A film's detail, opened with the extra "movie": poster and name at once, then the site's detail
 * with the episode groups as tabs over their pages. Each episode plays, casts or copies its play URL.
 */
class MovieDetailActivity : AppCompatActivity(), EpisodePlayClickListener, EpisodeCastClickListener, EpisodeCopyClickListener {
    private lateinit var movie: Movie
    private lateinit var likedHelper: LikedHelper
    private lateinit var historyHelper: HistoryHelper
    private lateinit var continueButton: Button
    private lateinit var progressBar: ProgressBar
    private var playingEpisode: Episode? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_detail)
        // Throws if the extra is missing or is not a Movie, so callers must put a serializable
        // Movie under "movie".
        movie = intent.getSerializableExtra("movie") as Movie
        likedHelper = LikedHelper(this)
        historyHelper = HistoryHelper(this)
        continueButton = findViewById(R.id.detail_continue)
        progressBar = findViewById(R.id.progressbar)
        findViewById<TextView>(R.id.detail_name).text = movie.name
        Glide.with(this).load(movie.img).into(findViewById(R.id.detail_img))

        val like = findViewById<ToggleButton>(R.id.detail_like)
        // The stored state is set before the listener is attached, so showing it does not add or
        // delete anything.
        like.isChecked = likedHelper.query(movie) != null
        like.setOnCheckedChangeListener { _, checked ->
            if (checked) likedHelper.add(movie) else likedHelper.delete(movie)
        }

        background({ NfMovies.instance.getMovieDetail(movie) }) { detail ->
            movie = detail
            findViewById<TextView>(R.id.detail_info).text = getString(R.string.detail_info, detail.year, detail.type)
            findViewById<TextView>(R.id.detail_description).text = detail.description
            val pages = findViewById<AutoHeightViewPager>(R.id.detail_pages)
            // A film with no episode groups gets an empty pager.
            pages.adapter = EpisodeGroupPagerAdapter(detail.episodes ?: listOf())
            findViewById<TabLayout>(R.id.detail_tabs).setupWithViewPager(pages)
            updateContinue()
        }
    }

    /** A page per episode group, each listing that group's episodes. */
    private inner class EpisodeGroupPagerAdapter(private val groups: List<Episodes>) : PagerAdapter() {
        override fun getCount() = groups.size

        override fun getPageTitle(position: Int) = groups[position].name

        /**
         * Each page's key object is its RecyclerView itself, so an identity check is enough.
         */
        override fun isViewFromObject(view: View, page: Any) = view === page

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val list = RecyclerView(this@MovieDetailActivity)
            list.layoutManager = LinearLayoutManager(this@MovieDetailActivity)
            list.adapter = EpisodeRecyclerViewAdapter(groups[position].episodes, this@MovieDetailActivity,
                this@MovieDetailActivity, this@MovieDetailActivity)
            container.addView(list)
            return list
        }

        override fun destroyItem(container: ViewGroup, position: Int, page: Any) = container.removeView(page as View)
    }

    /** Offers the episode last watched, from its saved progress. */
    private fun updateContinue() {
        // The history is keyed by the film's url. The button stays hidden unless a record exists
        // and its episode url resolves to an episode of this film with a non-empty url.
        val history = historyHelper.query(movie.url!!)
        val episode = history?.let { movie.getEpisodeOfUrl(it.episodeUrl) }
        if (history == null || episode == null || episode.url.isEmpty()) {
            continueButton.visibility = View.GONE
            return
        }
        continueButton.text = getString(R.string.continue_play, episode.name)
        continueButton.visibility = View.VISIBLE
        continueButton.setOnClickListener { play(episode, history.progress) }
    }

    override fun onPlayClick(episode: Episode) = play(episode, 0)

    private fun play(episode: Episode, progress: Int) {
        background({ NfMovies.instance.getPlayURL(episode) }) { url ->
            playingEpisode = episode
            val intent = Intent(this, PlayerActivity::class.java)
                .putExtra("title", episode.title.ifEmpty { episode.name })
                .putExtra("url", url)
                .putExtra("caption", episode.caption)
                .putExtra("progress", progress)
            startActivityForResult(intent, REQUEST_PLAY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val episode = playingEpisode
        // Ignores other requests, a cancelled player and a missing result. playingEpisode is null
        // if no play has started in this instance.
        if (requestCode != REQUEST_PLAY || resultCode != Activity.RESULT_OK || data == null || episode == null) return
        // A result without the progress extra records 0, the start of the episode.
        historyHelper.update(movie.url!!, episode.url, data.getIntExtra("progress", 0))
        updateContinue()
    }

    override fun onCopyClick(episode: Episode) {
        background({ NfMovies.instance.getPlayURL(episode) }) { url ->
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(episode.name, url))
            Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show()
        }
    }

    /** Hands the play URL to another app or device that plays videos. */
    override fun onCastClick(episode: Episode) {
        background({ NfMovies.instance.getPlayURL(episode) }) { url ->
            try {
                // Any installed app that handles video URLs may answer. If there is none, the
                // exception shows as a toast instead of ending the activity.
                startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, getString(R.string.load_error, e.message), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /** Runs a site call off the main thread, then hands its result to done, or shows its error. */
    private fun <T> background(work: () -> T, done: (T) -> Unit) {
        progressBar.visibility = View.VISIBLE
        thread {
            // runCatching captures any throwable from work, including APIError and network
            // failures, so nothing is thrown out of the worker thread.
            val result = runCatching(work)
            // Views are touched only here on the UI thread, and the progress bar is hidden on both
            // the success path and the failure path.
            runOnUiThread {
                progressBar.visibility = View.GONE
                result.onSuccess(done).onFailure {
                    Toast.makeText(this, getString(R.string.load_error, it.message), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroy() {
        likedHelper.close()
        historyHelper.close()
        super.onDestroy()
    }

    companion object {
        private const val REQUEST_PLAY = 1
    }
}
