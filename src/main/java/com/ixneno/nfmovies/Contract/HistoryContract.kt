/*
 * Names the history table and its columns, one row per watched item holding a movie URL, an
 * episode URL and a progress value.
 */
package com.ixneno.nfmovies.Contract

import android.provider.BaseColumns

object HistoryContract {
    /* Inner class that defines the table contents */
    class History : BaseColumns {
        companion object {
            const val TABLE_NAME = "history"
            const val COLUMN_ID = "id"
            const val COLUMN_NAME_MOVIE_URL = "movie_url"
            const val COLUMN_NAME_EPISODE_URL = "episode_url"
            const val COLUMN_NAME_PROGRESS = "progress"
        }
    }
}
