/*
 * Stores liked movies in the liked table of data.db, mapping Movie fields to columns and adding
 * URL-based lookup and removal on top of the generic helper.
 */
package com.ixneno.nfmovies.Helper

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.ixneno.nfmovies.API.Site
import com.ixneno.nfmovies.Entity.Movie

class LikedHelper(context: Context) : DatabaseHelper<Movie>(context, DATABASE_NAME, DATABASE_VERSION, mainTable, tableKeys) {
    companion object {
        const val DATABASE_NAME = "data.db"
        const val DATABASE_VERSION = 1
        private const val mainTable = "liked"
        private const val tableKeys = "id INTEGER PRIMARY KEY,name TEXT,url TEXT,image TEXT,site INTEGER"
        private const val primarySelection = "url = ?"
        private val primaryProjection = arrayOf("name", "image", "url", "site")
    }

    override fun itemToContentValues(item: Movie): ContentValues {
        val values = ContentValues()
        values.put("name", item.name)
        values.put("image", item.img)
        // The site is stored as its enum ordinal, so reordering the constants in Site would change
        // which site existing rows read back as.
        values.put("site", item.site?.ordinal)
        values.put("url", item.url)
        return values
    }

    override fun cursorToItem(cursor: Cursor): Movie {
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val image = cursor.getString(cursor.getColumnIndex("image"))
        val url = cursor.getString(cursor.getColumnIndex("url"))
        val site = cursor.getInt(cursor.getColumnIndex("site"))
        return Movie(name, image, url, Site.values()[site])
    }

    /**
     * Deletes every row whose url matches, because the schema does not make url unique.
     */
    fun delete(m: Movie): Long = delete(primarySelection, arrayOf(m.url))

    fun queryAll(): List<Movie> =
        queryAll(primaryProjection)

    /**
     * Returns null without touching the database when the URL is null or empty. Otherwise, "id
     * DESC" makes the most recently inserted matching row the one returned.
     */
    fun query(m: Movie): Movie? {
        if (m.url != null && m.url!!.isNotEmpty())
            return query(primaryProjection, primarySelection, arrayOf(m.url), null, "id DESC")
        return null
    }
}
