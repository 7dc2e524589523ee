/*
 * Works only with a GridLayoutManager, which supplies the item count and the last visible position
 * on every scroll event.
 */
package com.ixneno.nfmovies.UI

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixneno.nfmovies.Listener.OnLoadMoreListener

/**
 * Asks for more once the last visible item comes within the threshold of the end, and asks again
 * only after setLoaded().
 */
open class RecyclerViewLoadMoreScrollListener(private val layoutManager: GridLayoutManager) : RecyclerView.OnScrollListener() {
    private var threshold = 0
    private var loading = false
    private var onLoadMoreListener: OnLoadMoreListener? = null

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        onLoadMoreListener = listener
    }

    fun setThreshold(threshold: Int) {
        this.threshold = threshold
    }

    fun setLoaded() {
        loading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        if (loading || itemCount == 0) return
        // With threshold 2 and 20 items, the request fires once the last visible position reaches
        // 17; with the default 0 it fires only at the last item.
        if (layoutManager.findLastVisibleItemPosition() + threshold >= itemCount - 1) {
            loading = true
            onLoadMoreListener?.onLoadMore()
        }
    }
}
