/*
 * Base fragment that opens a movie's detail screen when an item is clicked and, unless turned off,
 * gives its view focus each time it becomes visible.
 */
package com.ixneno.nfmovies.Fragment

import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.widget.ImageView

import com.ixneno.nfmovies.Activity.MovieDetailActivity
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.Listener.MovieItemClickListener

import me.yokeyword.fragmentation.SupportFragment

open class BaseFragment : SupportFragment(), MovieItemClickListener {
    /**
     * Defaults to true, so every subclass asks for focus on becoming visible until
     * setDoNeedFocus(false) is called.
     */
    private var needFocus = true
    fun setDoNeedFocus(value: Boolean) {
        needFocus = value
    }

    override fun onMovieClick(movie: Movie, img: ImageView) {
        val intent = Intent(context, MovieDetailActivity::class.java)
        intent.putExtra("movie", movie)
        // Scene transition animations need Lollipop or newer, so older devices start the detail
        // screen without the poster animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shared element transition of the poster into the detail screen
            startActivity(
                intent,
                ActivityOptions.makeSceneTransitionAnimation(
                    activity, img, "sharedImg"
                ).toBundle()
            )
        } else {
            startActivity(intent)
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (!needFocus) return
        // Runs on every visibility change, and is skipped while the fragment has no view yet.
        if(view != null) view!!.requestFocus()
    }

}
