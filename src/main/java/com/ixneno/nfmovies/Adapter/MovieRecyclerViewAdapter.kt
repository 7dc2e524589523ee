/*
 * Shows Movie items with a layout chosen in the constructor, so a subclass such as the grid
 * adapter reuses the binding with another layout. That layout must contain movie_img and
 * movie_name. A tap hands the film and its poster view to the MovieItemClickListener.
 */
package com.ixneno.nfmovies.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Listener.MovieItemClickListener
import com.ixneno.nfmovies.R

/**
 * Films with poster and name. Works on the very list it is given: addMoreData and clearAllData
 * change that list, and the caller notifies the changes.
 */
open class MovieRecyclerViewAdapter(
    private val context: Context,
    private val movies: ArrayList<Movie>,
    private val listener: MovieItemClickListener,
    private val layoutId: Int = R.layout.item_movie
) : RecyclerView.Adapter<MovieRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.movie_img)
        val name: TextView = view.findViewById(R.id.movie_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))

    override fun getItemCount() = movies.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val movie = movies[position]
        holder.name.text = movie.name
        // Glide loads each poster asynchronously into the recycled image view and replaces any
        // earlier request on that view.
        Glide.with(context).load(movie.img).into(holder.img)
        holder.itemView.setOnClickListener { listener.onMovieClick(movie, holder.img) }
    }

    fun addMoreData(more: List<Movie>) {
        movies.addAll(more)
    }

    fun clearAllData() {
        movies.clear()
    }
}
