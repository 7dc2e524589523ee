/*
 * Glide transition factory that cross-fades images from every source except the memory cache;
 * those appear at once with no transition.
 */
package com.ixneno.nfmovies.UI

import android.graphics.drawable.Drawable

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

class CrossFadeFactory : TransitionFactory<Drawable> {
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
        return if (dataSource == DataSource.MEMORY_CACHE) NoTransition.get() else CrossFadeTransition()
    }
}
