/*
 * Turns each Category into a button. A tap hands the category's title, its url and its films to
 * the CategoryMoreClickListener. setCategories swaps the whole list.
 */
package com.ixneno.nfmovies.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.ixneno.nfmovies.Entity.Category
import com.ixneno.nfmovies.Listener.CategoryMoreClickListener
import com.ixneno.nfmovies.R

/**
 * A button per category; a tap asks for the category's list with the films it already has.
 */
class CategoryButtonRecyclerViewAdapter(
    private val context: Context,
    private var categories: List<Category>,
    private val listener: CategoryMoreClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Takes the new list; the caller notifies the changes. */
    fun setCategories(categories: List<Category>) {
        this.categories = categories
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category_button, parent, false)) {}

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val category = categories[position]
        val button = holder.itemView as Button
        button.text = category.title
        // The films go out in a new ArrayList, so changes the receiver makes to that list do not
        // reach the category's own list.
        button.setOnClickListener { listener.onMoreClick(category.title, category.url, ArrayList(category.movies)) }
    }
}
