/*
 * Tests the NfMovies client against the local test site. Before each test, TestSite.host()
 * supplies the base URL that every expected link is built from. The tests cover category paging
 * down to an empty page, the home categories, hot words and keyword search, detail parsing into
 * episode groups with play URLs, and APIError for pages of the wrong kind.
 */
package com.ixneno.nfmovies.API

import com.ixneno.nfmovies.Entity.APIError
import com.ixneno.nfmovies.Entity.Movie
import com.ixneno.nfmovies.TestSite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class NfMoviesTest {
    /**
     * One shared client serves every test; only host is set again before each one.
     */
    private val api = NfMovies.instance
    private lateinit var host: String

    @Before
    fun startSite() {
        host = TestSite.host()
    }

    @Test
    fun categoryPagesEndWithAnEmptyPage() {
        val films = api.getAllAvailCategories().first { it.title == "电影" }
        assertEquals("$host/list/1.html", films.url)
        val first = api.getSearchWithURL(films.url, 1)
        // A full first page holds exactly categoryResultsPerPage films, so this also pins the page
        // size that the site's list pages use.
        assertEquals(api.categoryResultsPerPage, first.size)
        assertEquals("星河远航", first[0].name)
        assertEquals("$host/detail/101.html", first[0].url)
        assertEquals("$host/poster/101.png", first[0].img)
        assertEquals(Site.NFMOVIES, first[0].site)
        assertEquals("冬日来信", api.getSearchWithURL(films.url, 2)[0].name)
        // Page 3 is a short page of three films, and page 4 is empty. An empty page is how the end
        // of a category shows, not an error.
        assertEquals(listOf("长夜之后", "追光", "小岛"), api.getSearchWithURL(films.url, 3).map { it.name })
        assertTrue(api.getSearchWithURL(films.url, 4).isEmpty())
    }

    @Test
    fun homeSearchAndHotWords() {
        assertEquals(listOf("星河", "长夜"), api.hotSearches)
        val home = api.getCategories()
        assertEquals(listOf("电影", "电视剧", "综艺", "动漫"), home.map { it.title })
        assertEquals(3, home[1].movies.size)
        assertEquals(listOf("星河远航", "星河往事", "星河医院"), api.getSearch("星河", 1).map { it.name })
        assertTrue(api.getSearch("没有这部片", 1).isEmpty())
        val category = api.search("长夜")
        assertEquals("长夜", category.title)
        assertEquals(3, category.movies.size)
    }

    @Test
    fun detailHasEpisodeGroupsAndPlayUrls() {
        val movie = api.getMovieDetail(Movie("长夜漫漫", "", "$host/detail/201.html", Site.NFMOVIES))
        assertEquals("2020", movie.year)
        assertEquals("悬疑", movie.type)
        assertEquals("一桩旧案重新开启。", movie.description)
        assertEquals(listOf("线路一", "线路二"), movie.episodes!!.map { it.name })
        // Index [1] is the second group and [2] its third episode, which matches the play path
        // 201-2-3 (film 201, group 2, episode 3).
        val episode = movie.episodes!![1].episodes[2]
        assertEquals("第3集", episode.name)
        // getEpisodeOfUrl finds the very episode object from its play-page URL across all groups.
        assertEquals(episode, movie.getEpisodeOfUrl("$host/play/201-2-3.html"))
        assertEquals("$host/video/201-2-3.mp4", api.getPlayURL(episode))
    }

    @Test
    fun pagesThatDoNotParseThrowApiError() {
        // Each call gets a page of another kind: a list page read as a detail, a detail page read
        // as a list, and a play page for group 9, which the film doesn't have.
        assertThrows(APIError::class.java) { api.getMovieDetail(Movie("x", "", "$host/list/1.html", Site.NFMOVIES)) }
        assertThrows(APIError::class.java) { api.getSearchWithURL("$host/detail/101.html", 1) }
        assertThrows(APIError::class.java) { api.getPlayURL(com.ixneno.nfmovies.Entity.Episode("x", "$host/play/201-9-1.html")) }
    }
}
