/*
 * Keeps viewing history in its own database file, mapping History objects to the movie_url,
 * episode_url and progress columns. Both update overloads act as upserts: they look the movie up
 * by URL, insert a row if none exists, and otherwise overwrite the matching rows.
 */
package com.ixneno.nfmovies.Helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.ixneno.nfmovies.Entity.History

class HistoryHelper(context: Context) : DatabaseHelper<History>(context, DATABASE_NAME, DATABASE_VERSION, mainTable, tableKeys) {
    companion object {
        const val DATABASE_NAME = "history.db"
        const val DATABASE_VERSION = 1
        private const val mainTable = "history"
        private const val tableKeys = "id INTEGER PRIMARY KEY,movie_url TEXT,episode_url TEXT,progress INTEGER"
        private const val primarySelection = "movie_url = ?"
        private val primaryProjection = arrayOf("movie_url", "episode_url", "progress")
    }

    override fun itemToContentValues(item: History): ContentValues {
        val values = ContentValues()
        values.put("movie_url", item.movieUrl)
        values.put("episode_url", item.episodeUrl)
        values.put("progress", item.progress)
        return values
    }

    override fun cursorToItem(cursor: Cursor): History {
        val movieUrl = cursor.getString(cursor.getColumnIndex("movie_url"))
        val episodeUrl = cursor.getString(cursor.getColumnIndex("episode_url"))
        val progress = cursor.getInt(cursor.getColumnIndex("progress"))
        return History(movieUrl, episodeUrl, progress)
    }

    /**
     * Returns the first matching row, or null when there is no match or the connection is closed.
     */
    fun query(movieUrl: String): History? {
        return super.query(primaryProjection, primarySelection, arrayOf(movieUrl), null, "")
    }

    /**
     * The result means different things in each branch. An insert returns the new row id (for
     * example 7), an update returns the number of rows changed (for example 1), and a closed
     * connection returns -1.
     */
    fun update(movieUrl: String, episodeUrl: String, progress: Int): Long {
        val item = query(movieUrl)
        return if (item == null) {
            add(History(movieUrl, episodeUrl, progress))
        } else {
            super.update(History(movieUrl, episodeUrl, progress), primarySelection, arrayOf(movieUrl)).toLong()
        }
    }

    /**
     * Same upsert as above, but it takes a ready-made History.
     */
    fun update(history: History): Long {
        val item = query(history.movieUrl)
        return if (item == null) {
            add(history)
        } else {
            super.update(history, primarySelection, arrayOf(history.movieUrl)).toLong()
        }
    }
}
