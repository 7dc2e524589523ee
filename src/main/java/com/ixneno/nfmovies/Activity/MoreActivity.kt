/*
 * Shows a grid of movies passed in by the caller and loads further pages from an ISite, either by
 * keyword or by URL. onCreate reads the extras, and initView wires up the adapter, the layout, the
 * back-to-top button, pull-to-refresh and the load-more scroll listener. The scroll listener, a
 * refresh or an empty start list calls loadMoreData, which runs at most one LoadMoreTask at a
 * time. The task increments currentPage before fetching, fetches off the main thread, then appends
 * the page on the UI thread. currentPage, isLastPage, movies and loadMoreTask are shared by all
 * these paths.
 */
package com.ixneno.nfmovies.Activity

import android.app.ActivityOptions
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixneno.nfmovies.API.ISite
import com.ixneno.nfmovies.Adapter.MovieGridRecyclerViewAdapter
import com.ixneno.nfmovies.Adapter.MovieRecyclerViewAdapter
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Listener.MovieItemClickListener
import com.ixneno.nfmovies.Listener.OnLoadMoreListener
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.UI.GridAutoFitLayoutManager
import com.ixneno.nfmovies.UI.RecyclerViewLoadMoreScrollListener
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.ArrayList

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity

class MoreActivity : SwipeBackActivity() {
    /**
     * Last page requested. onPreExecute increments it before each fetch, so 1 treats the passed-in
     * movies as page 1 and the next load asks for page 2.
     */
    private var currentPage = 1
    private lateinit var contentRv: RecyclerView
    private lateinit var adapter: MovieRecyclerViewAdapter
    private lateinit var movies: ArrayList<Movie>
    private lateinit var loadApi: ISite
    /**
     * Holds the most recently fetched page, which the UI-thread step reads to append it and to
     * compute the inserted range.
     */
    var moreMovies = ArrayList<Movie>()
    private var loadMoreTask: LoadMoreTask? = null
    private lateinit var scrollListener: RecyclerViewLoadMoreScrollListener
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var mLayoutManager: GridAutoFitLayoutManager
    private var title: String? = null
    private var keyword: String? = null
    private var url: String? = null
    /**
     * Set once a fetch returns null or fewer than resultsPerPage items. loadMoreData then starts
     * no task until a refresh clears it.
     */
    private var isLastPage = false
    /**
     * Comes from the ResultsPerPage extra and is 0 when that is absent. It serves as both the
     * full-page size and the base of the load-more threshold.
     */
    private var resultsPerPage = 0
    private lateinit var progressBar: ProgressBar
    private lateinit var titleView: TextView
    private lateinit var backToTop: FloatingActionButton

    /**
     * Opens MovieDetailActivity with the clicked movie as the "movie" extra. On Lollipop and later
     * the poster animates across as the shared element named "sharedImg".
     */
    private val movieItemClickListener: MovieItemClickListener = object : MovieItemClickListener{
        override fun onMovieClick(movie: Movie, img: ImageView) {
            val intent = Intent(this@MoreActivity, MovieDetailActivity::class.java)
            intent.putExtra("movie", movie)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val options = ActivityOptions.makeSceneTransitionAnimation(this@MoreActivity,img, "sharedImg")
                this@MoreActivity.startActivity(intent, options.toBundle())
            }
            else {
                this@MoreActivity.startActivity(intent)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        contentRv = findViewById(R.id.content_rv)
        progressBar = findViewById(R.id.progressbar)
        titleView = findViewById(R.id.toolbar_title)
        backToTop = findViewById(R.id.fab)
        // Extras are read once here, and the casts throw if API or Movies is missing or has
        // another type.
        loadApi = intent.getSerializableExtra("API") as ISite
        title = intent.getStringExtra("Title")
        keyword = intent.getStringExtra("Keyword")
        url = intent.getStringExtra("URL")
        movies = intent.getSerializableExtra("Movies") as ArrayList<Movie>
        resultsPerPage = intent.getIntExtra("ResultsPerPage", 0)
        titleView.text = title
        initView()
    }

    private fun initView() {
        adapter = MovieGridRecyclerViewAdapter(this,movies, movieItemClickListener)
        mLayoutManager = GridAutoFitLayoutManager(this,resources.getDimension(R.dimen.movie_img_width))
        contentRv.adapter = adapter
        contentRv.layoutManager = mLayoutManager
        val itemAnimator = DefaultItemAnimator()
        itemAnimator.addDuration = 500;
        contentRv.itemAnimator = itemAnimator
        backToTop.setOnClickListener {
            // Jump close to the top first so the smooth scroll stays short
            val spanCount = mLayoutManager.currentSpanCount
            // For example, with 3 columns and first fully visible item 60, row 20 is past 15. The
            // list jumps to item 45, so the smooth scroll then covers only about 15 rows.
            if (mLayoutManager.findFirstCompletelyVisibleItemPosition()/spanCount > 15)
                contentRv.scrollToPosition(spanCount*15)
            // Posting delays the smooth scroll until the jump above has been applied.
            it.post(Runnable {
                contentRv.smoothScrollToPosition(0)
            })

        }
        refreshLayout = findViewById(R.id.home_swipe_refresh)
        refreshLayout.setOnRefreshListener {
            // The swipe spinner is hidden at once, and progressBar shows the reload instead.
            refreshLayout.isRefreshing = false
            // The size is taken before clearing so the removal notice covers every item that was
            // shown.
            val oldSize = adapter.itemCount
            adapter.clearAllData()
            adapter.notifyItemRangeRemoved(0, oldSize)
            // Reset to 0 for the same reason as the first load, and the last-page flag is cleared
            // so paging can start again. A load still running is cancelled, so its page is dropped
            // and the reload is not taken for busy.
            currentPage = 0
            isLastPage = false
            loadMoreTask?.cancel(true)
            loadMoreTask = null
            loadMoreData()
        }
        scrollListener = object: RecyclerViewLoadMoreScrollListener(mLayoutManager) {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val itemCount = mLayoutManager.itemCount
                val firstVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition()
                // The button hides when the list is empty or its first item is fully visible,
                // which means it is at the top.
                if (itemCount == 0 || firstVisiblePosition == 0) {
                    backToTop.hide()
                }
                else {
                    backToTop.show()
                }
            }
        }
        scrollListener.setOnLoadMoreListener(onLoadMoreListener)
        // Loading starts this many items before the end. For example, 20 results per page gives a
        // threshold of 6.
        scrollListener.setThreshold((resultsPerPage * 0.3).toInt())
        contentRv.addOnScrollListener(scrollListener)
        // The first load starts last, once the scroll listener that it reports to exists.
        if (movies.size == 0) {
            // Set to 0 because onPreExecute increments it before the fetch, so the first request
            // is for page 1.
            currentPage = 0
            loadMoreData()
        }
    }

    private val onLoadMoreListener = object : OnLoadMoreListener {
        override fun onLoadMore() {
            loadMoreData()
        }
    }

    private fun loadMoreData() {
        val count = movies.size
        // A non-empty list smaller than one page means the source had nothing more. For example,
        // 12 movies at 20 per page stops paging, while an empty list may always load.
        if (count != 0 && count < resultsPerPage) return
        if (isLastPage) return
        // A new task starts only when none is pending or running, so scroll events during a load
        // do not start duplicates.
        if (!checkTaskStatus()) {
            loadMoreTask = LoadMoreTask()
            loadMoreTask!!.execute()
        }
    }

    private fun checkTaskStatus(): Boolean {
        // True while the task is PENDING or RUNNING, and false when there is none or it has
        // FINISHED.
        return (loadMoreTask != null && loadMoreTask!!.status != AsyncTask.Status.FINISHED)
    }

    inner class LoadMoreTask: AsyncTask<Any?, Any?, Any?>() {

        /**
         * Returns the caught exception for onPostExecute to report, otherwise null. A keyword
         * takes precedence over a URL, and with neither set nothing is fetched.
         */
        override fun doInBackground(vararg params: Any?): Any? {
            var tempList: List<Movie>?
            if (keyword != null) {
                tempList = try { loadApi.getSearch(keyword!!, currentPage) } catch (e: Exception) { return e }
            }
            else if(url != null) {
                tempList = try { loadApi.getSearchWithURL(url!!, currentPage) } catch (e: Exception) { return e }
                if (tempList == null)
                    // A null from the URL search becomes an empty page. The UI step below then
                    // marks it as the last page, since 0 is below any positive resultsPerPage.
                    tempList = ArrayList()
            }
            else return null
            // A null from the keyword search ends paging without changing the list.
            if (tempList == null) {
                isLastPage = true
                return null
            }
            moreMovies = tempList as ArrayList<Movie>
            // The list, the scroll listener and the last-page flag are changed on the UI thread, as
            // RecyclerView needs, because doInBackground runs off it; a cancelled task changes none.
            // Posted straight to the main thread, so it runs before onPostExecute reads the flag.
            runOnUiThread(Runnable {
                if (isCancelled) return@Runnable
                if (moreMovies.size < resultsPerPage) {
                    isLastPage = true
                }
                adapter.addMoreData(moreMovies)
                scrollListener.setLoaded()
                // The range starts at movies.size minus the page size. For example, 40 and 20
                // report inserts at positions 20 to 39.
                adapter.notifyItemRangeInserted(movies.size - moreMovies.size, moreMovies.size)
            })
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressBar.visibility = View.VISIBLE
            // Runs on the UI thread before doInBackground, so the fetch sees the new page number.
            currentPage++
        }

        override fun onCancelled() {
            // A refresh's new task may be loading already; its progress stays shown.
            if (loadMoreTask === this) progressBar.visibility = View.INVISIBLE
            super.onCancelled()
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
            // doInBackground hands back the failure of a fetch.
            if (result is Exception) {
                Toast.makeText(applicationContext, getString(R.string.load_error, result.message), Toast.LENGTH_SHORT).show()
            }
            // Shown after every finished task once paging has ended, including the task that found
            // the end.
            if (isLastPage) {
                Toast.makeText(applicationContext, R.string.search_no_more_result, Toast.LENGTH_SHORT)
                    .show()
            }
            progressBar.visibility = View.INVISIBLE
        }

    }

    /**
     * While a task is pending or running, back only cancels it and shows a notice. Once the task
     * has finished, back leaves as usual.
     */
    override fun onBackPressedSupport() {
        if (loadMoreTask != null && checkTaskStatus()) {
            loadMoreTask!!.cancel(true)
            Toast.makeText(this, R.string.load_cancelling, Toast.LENGTH_SHORT).show()
        }
        else
            super.onBackPressedSupport()
    }
}
