/*
 * Shows a search button and a grid of category cards, and opens a more-results screen for a chosen
 * category. The grid is refreshed each time the fragment becomes visible: the shared API instance
 * supplies the current categories, DiffUtil compares them with the list kept from the last
 * refresh, and the adapter gets both the animated updates and the new list. onCreateView must run
 * before any refresh, since the refresh uses the adapter it builds.
 */
package com.ixneno.nfmovies.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.ixneno.nfmovies.API.NfMovies
import com.ixneno.nfmovies.Activity.MoreActivity
import com.ixneno.nfmovies.Adapter.CategoryButtonRecyclerViewAdapter
import com.ixneno.nfmovies.Entity.Category
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Listener.CategoryMoreClickListener
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.UI.GridAutoFitLayoutManager

import java.util.ArrayList

import me.yokeyword.fragmentation.ISupportFragment

class SearchEntryFragment : BaseFragment(), CategoryMoreClickListener {
    private lateinit var searchButton: TextView
    private lateinit var contentRv: RecyclerView
    private lateinit var adapter: CategoryButtonRecyclerViewAdapter
    /**
     * Starts empty, so the first refresh reports every category as an insertion.
     */
    private var existingCategories = ArrayList<Category>()

    companion object {
        fun newInstance(): SearchEntryFragment = SearchEntryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_search_entry, container, false)

        searchButton = v.findViewById(R.id.search_button)//搜索按钮
        contentRv = v.findViewById(R.id.content_rv)//分类一览

        searchButton.setOnClickListener {
            // Remove the previous instance if it exists
            val searchFragment = findFragment(SearchFragment::class.java)
            // The old SearchFragment is removed in its own transaction before the new one is
            // started.
            if (searchFragment != null) {
                fragmentManager!!.beginTransaction().remove(searchFragment).commit()
            }

            // Open the search fragment
            start(SearchFragment.newInstance(), ISupportFragment.SINGLETOP)
        }
        adapter = CategoryButtonRecyclerViewAdapter(context!!, existingCategories, this)
        contentRv.adapter = adapter
        contentRv.layoutManager = GridAutoFitLayoutManager(context!!, resources.getDimension(R.dimen.category_card_width) + resources.getDimension(R.dimen.category_card_margin))
        // Insertions, removals and changes coming from the diff all animate over 500 ms.
        contentRv.itemAnimator = DefaultItemAnimator().apply {
            addDuration = 500
            removeDuration = 500
            changeDuration = 500
        }
        return v
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        val newCategories = NfMovies.instance.getAllAvailCategories()
        // Passing true turns on move detection, so a reordered category animates as a move rather
        // than as a remove plus an insert.
        val diffResult = DiffUtil.calculateDiff(CategoryDiffCallback(existingCategories, newCategories), true)
        diffResult.dispatchUpdatesTo(adapter)
        // Requires getAllAvailCategories to return an ArrayList. Anything else throws
        // ClassCastException here. Keeping this list makes it the old side of the next diff.
        existingCategories = newCategories as ArrayList<Category>
        adapter.setCategories(newCategories)
    }

    /**
     * The API instance and the movie list go into the Intent as extras, which the putExtra
     * overloads allow only for Serializable or Parcelable values.
     */
    override fun onMoreClick(title: String, url: String, existingItems: ArrayList<Movie>) {
        val intent = Intent()
        intent.setClass(context!!, MoreActivity::class.java)
        intent.putExtra("URL", url)
        intent.putExtra("Title", title)
        intent.putExtra("API", NfMovies.instance)
        intent.putExtra("Movies", existingItems)
        intent.putExtra("ResultsPerPage", NfMovies.instance.searchResultsPerPage)
        startActivity(intent)
    }

    private class CategoryDiffCallback(
            private val oldCategories: List<Category>,
            private val newCategories: List<Category>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldCategories.size
        override fun getNewListSize(): Int = newCategories.size
        /**
         * Identity is the title alone, so a renamed category shows as one removal plus one
         * insertion.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldCategories[oldItemPosition].title == newCategories[newItemPosition].title

        /**
         * Only the url and the movie count are compared: a count going from 20 to 25 gives a
         * change event, but swapping movies at the same count gives none.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldCategories[oldItemPosition].url == newCategories[newItemPosition].url
                        && oldCategories[oldItemPosition].movies.size == newCategories[newItemPosition].movies.size
    }
}
