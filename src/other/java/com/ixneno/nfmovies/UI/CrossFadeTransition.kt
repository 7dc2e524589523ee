/*
 * Glide transition that fades from the view's current drawable, or from transparent if there is
 * none, to the new drawable.
 */
package com.ixneno.nfmovies.UI

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.transition.Transition

class CrossFadeTransition : Transition<Drawable> {
    override fun transition(current: Drawable?, adapter: Transition.ViewAdapter): Boolean {
        val previous = adapter.currentDrawable ?: ColorDrawable(Color.TRANSPARENT)
        // The !! makes a null new drawable throw here.
        val transitionDrawable = CrossFadeDrawable(previous, current!!)
        transitionDrawable.setCrossFadeEnabled(true)
        transitionDrawable.startTransition()
        adapter.setDrawable(transitionDrawable)
        // Returning true tells Glide that this transition has already set the drawable on the
        // view.
        return true
    }
}
