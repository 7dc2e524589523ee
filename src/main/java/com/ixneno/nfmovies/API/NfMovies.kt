package com.ixneno.nfmovies.API

import com.ixneno.nfmovies.Entity.APIError
import com.ixneno.nfmovies.Entity.Category
import com.ixneno.nfmovies.Entity.Episode
import com.ixneno.nfmovies.Entity.Episodes
import com.ixneno.nfmovies.Entity.Movie
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The film site: pages fetched from [host] and parsed. Holds no state but its constants, so it
 * can travel in an intent; the HTTP client lives in the companion and is not serialized.
 */
class NfMovies private constructor() : ISite() {
    override val name = "NFMovies"
    override val site = Site.NFMOVIES
    override val categoryResultsPerPage = PAGE_SIZE
    override val searchResultsPerPage = PAGE_SIZE

    /** The site's base address: the system property site.host, by default the public site. */
    override val host: String
        get() = System.getProperty("site.host", DEFAULT_HOST)!!

    /** Every category of the site, without films: a fixed table, so no network is used. */
    override fun getAllAvailCategories(): List<Category> =
        CATEGORIES.mapTo(ArrayList()) { (title, path) -> Category(title, ArrayList(), host + path) }

    /** The home page's categories, each with its films. */
    override fun getCategories(): List<Category> =
        fetch(host + "/").select("div.category").map {
            Category(text(it, "h2"), parseMovies(it), it.selectFirst("a.more")?.absUrl("href") ?: "")
        }

    override val hotSearches: List<String>
        get() = fetch(host + "/").select("div.hot a").map { it.text() }

    override fun getSearch(keyword: String, page: Int): List<Movie> =
        parseMovies(fetch("${searchUrl(keyword)}&page=$page"))

    override fun getSearchWithURL(url: String, page: Int): List<Movie> =
        parseMovies(fetch("$url?page=$page"))

    override fun search(keyword: String): Category =
        Category(keyword, getSearch(keyword, 1), searchUrl(keyword))

    private fun searchUrl(keyword: String) = "$host/search.php?searchword=${URLEncoder.encode(keyword, "UTF-8")}"

    /** The film with its year, type, description and episode groups. */
    override fun getMovieDetail(movie: Movie): Movie {
        val doc = fetch(movie.url!!)
        val detail = doc.selectFirst("div.detail") ?: throw APIError("No film detail at ${movie.url}")
        movie.year = text(detail, ".year")
        movie.type = text(detail, ".type")
        movie.description = text(detail, ".desc")
        movie.episodes = doc.select("div.playlist").map { group ->
            Episodes(text(group, "h3"), group.select("li a").map {
                Episode(it.text(), it.absUrl("href"), title = "${movie.name} ${it.text()}", source = text(group, "h3"))
            })
        }
        return movie
    }

    /** The video address that the episode's play page holds. */
    override fun getPlayURL(episode: Episode): String {
        val player = fetch(episode.url).selectFirst("#player[data-src]") ?: throw APIError("No video at ${episode.url}")
        return player.absUrl("data-src")
    }

    private fun parseMovies(root: Element): List<Movie> {
        val list = root.selectFirst("ul.movies") ?: throw APIError("No film list at ${root.ownerDocument()?.location()}")
        return list.select("li > a").mapTo(ArrayList()) {
            Movie(text(it, ".name"), it.selectFirst("img")?.absUrl("src") ?: "", it.absUrl("href"), site)
        }
    }

    private fun text(root: Element, query: String) = root.selectFirst(query)?.text() ?: ""

    private fun fetch(url: String): Document {
        client.newCall(Request.Builder().url(url).build()).execute().use {
            if (!it.isSuccessful) throw APIError("HTTP ${it.code} at $url")
            return Jsoup.parse(it.body!!.string(), url)
        }
    }

    private fun readResolve(): Any = instance

    companion object {
        const val DEFAULT_HOST = "https://www.nfmovies.com"
        const val PAGE_SIZE = 10
        private val CATEGORIES = listOf("电影" to "/list/1.html", "电视剧" to "/list/2.html", "综艺" to "/list/3.html", "动漫" to "/list/4.html")
        private val client = OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build()

        @JvmStatic
        val instance = NfMovies()
    }
}
