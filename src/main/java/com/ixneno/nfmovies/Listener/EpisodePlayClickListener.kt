/*
 * Callback that receives the episode whose play action was chosen.
 */
package com.ixneno.nfmovies.Listener

import com.ixneno.nfmovies.Entity.Episode

interface EpisodePlayClickListener {
    fun onPlayClick(episode: Episode)
}
