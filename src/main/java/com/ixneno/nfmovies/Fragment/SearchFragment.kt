/*
 * Runs each search on a background thread through NfMovies.search, which fetches only the first
 * page, then posts the result back through the view. Every search is saved as a recent query and
 * read back each time the fragment becomes visible. The hot words load once for each created view.
 * The current keyword and its films go to MoreActivity, which continues with the following pages.
 */
package com.ixneno.nfmovies.Fragment

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Activity.MoreActivity
import com.ixneno.nfmovies.Adapter.MovieRecyclerViewAdapter
import com.ixneno.nfmovies.Entity.Category
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Provider.SearchSuggestionProvider
import com.ixneno.nfmovies.R
import kotlin.concurrent.thread

/**
 * Search by a typed word, a hot word of the site or a recent search. The films show here in a row,
 * a tap opens a film through BaseFragment; "more" goes on with them in MoreActivity.
 */
class SearchFragment : BaseFragment() {
    private lateinit var input: EditText
    private lateinit var hotView: LinearLayout
    private lateinit var recentView: LinearLayout
    private lateinit var messageView: TextView
    private lateinit var moreButton: View
    private lateinit var adapter: MovieRecyclerViewAdapter
    /**
     * The same list the adapter displays: show() refills it and more() copies it.
     */
    private val results = ArrayList<Movie>()
    private var keyword = ""

    companion object {
        fun newInstance(): SearchFragment = SearchFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_search, container, false)
        input = v.findViewById(R.id.search_input)
        hotView = v.findViewById(R.id.search_hot)
        recentView = v.findViewById(R.id.search_recent)
        messageView = v.findViewById(R.id.search_message)
        moreButton = v.findViewById(R.id.search_more)
        moreButton.setOnClickListener { more() }
        adapter = MovieRecyclerViewAdapter(requireContext(), results, this)
        val resultsView = v.findViewById<RecyclerView>(R.id.search_results)
        resultsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        resultsView.adapter = adapter
        v.findViewById<View>(R.id.search_go).setOnClickListener { search(input.text.toString()) }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(input.text.toString())
            // Consumes only the search action, so other editor actions keep their default
            // handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // The hot words come from the site's home page, so they are fetched off the main thread.
        thread {
            // If the fetch fails, no hot words are shown and no error appears.
            val words = try { NfMovies.instance.hotSearches } catch (e: Exception) { listOf() }
            v.post { showWords(hotView, words) }
        }
        return v
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Refreshed each time the fragment becomes visible again, so searches made since the last
        // time appear.
        showWords(recentView, recentSearches())
    }

    /** The saved searches, newest first. */
    private fun recentSearches(): List<String> {
        val uri = Uri.parse("content://${SearchSuggestionProvider.AUTHORITY}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        val words = ArrayList<String>()
        // A null cursor leaves the list empty, and use closes the cursor after reading.
        requireContext().contentResolver.query(uri, null, null, arrayOf(""), null)?.use {
            val column = it.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)
            while (it.moveToNext()) words += it.getString(column)
        }
        return words
    }

    private fun showWords(container: LinearLayout, words: List<String>) {
        container.removeAllViews()
        for (word in words) {
            val item = layoutInflater.inflate(R.layout.item_search_word, container, false) as TextView
            item.text = word
            item.setOnClickListener { search(word) }
            container.addView(item)
        }
    }

    private fun search(word: String) {
        val keyword = word.trim()
        // A blank or whitespace-only word is ignored before anything is saved or fetched.
        if (keyword.isEmpty()) return
        SearchRecentSuggestions(context, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
            .saveRecentQuery(keyword, null)
        // Taken on the main thread before the work starts, and the result is posted through this
        // view.
        val v = requireView()
        thread {
            val result = runCatching { NfMovies.instance.search(keyword) }
            v.post { show(keyword, result) }
        }
    }

    /** Shows the search's films, or why there are none; a full page offers more. */
    private fun show(keyword: String, result: Result<Category>) {
        // The keyword is stored only when its result arrives, so more() continues the search that
        // is on screen.
        this.keyword = keyword
        adapter.clearAllData()
        result.onSuccess { adapter.addMoreData(it.movies) }
        adapter.notifyDataSetChanged()
        // On success the message says there are no more results, and it shows only when the list
        // is empty. On failure it carries the error's message.
        messageView.text = result.fold({ getString(R.string.search_no_more_result) }, { getString(R.string.load_error, it.message) })
        messageView.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
        // A full page may have more behind it: with searchResultsPerPage at 10, 10 results show
        // the button and 9 hide it.
        moreButton.visibility = if (results.size >= NfMovies.instance.searchResultsPerPage) View.VISIBLE else View.GONE
    }

    /** Goes on with the films shown here; MoreActivity asks the site for the next pages. */
    private fun more() {
        val intent = Intent(context, MoreActivity::class.java)
            .putExtra("Title", keyword)
            .putExtra("Keyword", keyword)
            .putExtra("API", NfMovies.instance)
            .putExtra("Movies", ArrayList(results))
            .putExtra("ResultsPerPage", NfMovies.instance.searchResultsPerPage)
        startActivity(intent)
    }
}
