package com.ixneno.nfmovies.Adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixneno.nfmovies.Entity.Episode
import com.ixneno.nfmovies.Entity.Episodes
import com.ixneno.nfmovies.Listener.EpisodeCastClickListener
import com.ixneno.nfmovies.Listener.EpisodeCopyClickListener
import com.ixneno.nfmovies.Listener.EpisodePlayClickListener
import com.ixneno.nfmovies.R

/**
 * The episode groups of a film: a header row per group, then a row per episode with play, cast
 * and copy.
 */
class EpisodeRecyclerViewAdapter(
    groups: List<Episodes>,
    private val playListener: EpisodePlayClickListener,
    private val castListener: EpisodeCastClickListener,
    private val copyListener: EpisodeCopyClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** Each row: a group's name (String) or an Episode. */
    private val rows: List<Any> = groups.flatMap { listOf(it.name) + it.episodes }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = if (rows[position] is Episode) R.layout.item_episode else R.layout.item_episode_group

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        if (row !is Episode) {
            (view as TextView).text = row as String
            return
        }
        view.findViewById<TextView>(R.id.episode_name).text = row.name
        view.findViewById<View>(R.id.episode_play).setOnClickListener { playListener.onPlayClick(row) }
        view.findViewById<View>(R.id.episode_cast).setOnClickListener { castListener.onCastClick(row) }
        view.findViewById<View>(R.id.episode_copy).setOnClickListener { copyListener.onCopyClick(row) }
    }
}
