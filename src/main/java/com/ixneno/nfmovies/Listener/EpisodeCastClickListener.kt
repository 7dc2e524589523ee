/*
 * Callback that receives the episode whose cast action was chosen.
 */
package com.ixneno.nfmovies.Listener

import com.ixneno.nfmovies.Entity.Episode

interface EpisodeCastClickListener {
    fun onCastClick(episode: Episode)
}
