package com.ixneno.nfmovies.Adapter

import android.content.Context
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Listener.MovieItemClickListener
import com.ixneno.nfmovies.R

/**
 * Films as grid cells that fill their column.
 */
class MovieGridRecyclerViewAdapter(context: Context, movies: ArrayList<Movie>, listener: MovieItemClickListener) :
    MovieRecyclerViewAdapter(context, movies, listener, R.layout.item_movie_grid)
