/*
 * Callback that receives the episode whose copy action was chosen.
 */
package com.ixneno.nfmovies.Listener

import com.ixneno.nfmovies.Entity.Episode

interface EpisodeCopyClickListener {
    fun onCopyClick(episode: Episode)
}
