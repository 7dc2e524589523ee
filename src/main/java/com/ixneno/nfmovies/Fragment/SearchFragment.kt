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
import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Activity.MoreActivity
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Provider.SearchSuggestionProvider
import com.ixneno.nfmovies.R
import kotlin.concurrent.thread

/**
 * Search by a typed word, a hot word of the site or a recent search; results open in MoreActivity.
 */
class SearchFragment : BaseFragment() {
    private lateinit var input: EditText
    private lateinit var hotView: LinearLayout
    private lateinit var recentView: LinearLayout

    companion object {
        fun newInstance(): SearchFragment = SearchFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_search, container, false)
        input = v.findViewById(R.id.search_input)
        hotView = v.findViewById(R.id.search_hot)
        recentView = v.findViewById(R.id.search_recent)
        v.findViewById<View>(R.id.search_go).setOnClickListener { search(input.text.toString()) }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(input.text.toString())
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        // The hot words come from the site's home page, so they are fetched off the main thread.
        thread {
            val words = try { NfMovies.instance.hotSearches } catch (e: Exception) { listOf() }
            v.post { showWords(hotView, words) }
        }
        return v
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        showWords(recentView, recentSearches())
    }

    /** The saved searches, newest first. */
    private fun recentSearches(): List<String> {
        val uri = Uri.parse("content://${SearchSuggestionProvider.AUTHORITY}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        val words = ArrayList<String>()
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
        if (keyword.isEmpty()) return
        SearchRecentSuggestions(context, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE)
            .saveRecentQuery(keyword, null)
        val intent = Intent(context, MoreActivity::class.java)
            .putExtra("Title", keyword)
            .putExtra("Keyword", keyword)
            .putExtra("API", NfMovies.instance)
            .putExtra("Movies", ArrayList<Movie>())
            .putExtra("ResultsPerPage", NfMovies.instance.searchResultsPerPage)
        startActivity(intent)
    }
}
