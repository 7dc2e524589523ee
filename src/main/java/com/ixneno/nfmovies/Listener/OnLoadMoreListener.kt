/*
 * Single no-argument callback that asks for more items to be loaded.
 */
package com.ixneno.nfmovies.Listener

interface OnLoadMoreListener {
    fun onLoadMore()
}
