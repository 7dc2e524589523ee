/*
 * Callback that receives a clicked movie together with its image view.
 */
package com.ixneno.nfmovies.Listener

import android.widget.ImageView

import com.ixneno.nfmovies.Entity.Movie

interface MovieItemClickListener {
    fun onMovieClick(movie: Movie, img: ImageView)
}
