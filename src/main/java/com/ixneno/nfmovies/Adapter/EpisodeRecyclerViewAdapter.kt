/*
 * Binds each Episode to a row whose play, cast and copy views pass the episode to three separate
 * listeners. The adapter does nothing beyond this wiring, and it has no way to change its list
 * after construction.
 */
package com.ixneno.nfmovies.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixneno.nfmovies.Entity.Episode
import com.ixneno.nfmovies.Listener.EpisodeCastClickListener
import com.ixneno.nfmovies.Listener.EpisodeCopyClickListener
import com.ixneno.nfmovies.Listener.EpisodePlayClickListener
import com.ixneno.nfmovies.R

/**
 * The episodes of one group: a row per episode with play, cast and copy.
 */
class EpisodeRecyclerViewAdapter(
    private val episodes: List<Episode>,
    private val playListener: EpisodePlayClickListener,
    private val castListener: EpisodeCastClickListener,
    private val copyListener: EpisodeCopyClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = episodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val episode = episodes[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.episode_name).text = episode.name
        view.findViewById<View>(R.id.episode_play).setOnClickListener { playListener.onPlayClick(episode) }
        view.findViewById<View>(R.id.episode_cast).setOnClickListener { castListener.onCastClick(episode) }
        view.findViewById<View>(R.id.episode_copy).setOnClickListener { copyListener.onCopyClick(episode) }
    }
}
