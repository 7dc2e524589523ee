/*
 * Robolectric tests of the app's history and liked stores, each run against the test application's
 * context. The history store must keep one row per film URL, holding the latest episode and
 * progress, and clearMainTable must empty it. The liked store must return nothing for an unknown
 * or empty movie, answer with the row added last for a URL, and delete every row for that URL.
 */
package com.ixneno.nfmovies.Helper

import org.robolectric.RuntimeEnvironment
import com.ixneno.nfmovies.API.Site
import com.ixneno.nfmovies.Entity.Movie
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun historyKeepsOneRowPerFilmAndClears() {
        val helper = HistoryHelper(context)
        assertNull(helper.query("/film/1"))
        helper.update("/film/1", "/play/1-1", 1000)
        helper.update("/film/1", "/play/1-2", 2000)
        helper.update("/film/2", "/play/2-1", 3000)
        val row = helper.query("/film/1")!!
        assertEquals("/play/1-2", row.episodeUrl)
        assertEquals(2000, row.progress)
        // Three updates give two rows, because the second update for /film/1 replaces its row
        // instead of adding one.
        assertEquals(2, helper.queryAll(arrayOf("movie_url", "episode_url", "progress")).size)
        helper.clearMainTable()
        assertNull(helper.query("/film/2"))
        helper.close()
    }

    @Test
    fun likedGivesNewestRowAndDeletesAll() {
        val helper = LikedHelper(context)
        val movie = Movie("Old name", "/img/1.png", "/film/1", Site.NFMOVIES)
        assertNull(helper.query(movie))
        assertNull(helper.query(Movie()))
        helper.add(movie)
        helper.add(Movie("New name", "/img/1.png", "/film/1", Site.NFMOVIES))
        helper.add(Movie("Other", "/img/2.png", "/film/2", Site.NFMOVIES))
        // Two rows now share /film/1, and the query must return the one added last, so the name is
        // New name.
        val liked = helper.query(movie)!!
        assertEquals("New name", liked.name)
        assertEquals(Site.NFMOVIES, liked.site)
        helper.delete(movie)
        assertNull(helper.query(movie))
        // delete removes both /film/1 rows, so only the /film/2 row is left.
        assertEquals(listOf("/film/2"), helper.queryAll().map { it.url })
        helper.close()
    }
}
