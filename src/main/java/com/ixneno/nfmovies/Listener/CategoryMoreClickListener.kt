/*
 * Callback for a category's "more" action, given its title, URL and the movies it already holds.
 */
package com.ixneno.nfmovies.Listener

import com.ixneno.nfmovies.Entity.Movie

import java.util.ArrayList

interface CategoryMoreClickListener {
    fun onMoreClick(title: String,url: String,existingItems: ArrayList<Movie>)
}
