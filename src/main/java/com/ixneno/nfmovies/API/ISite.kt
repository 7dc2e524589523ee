/*
 * Declares the contract a movie source implements: category lists, paged keyword or URL searches,
 * movie detail and play-URL lookups, plus search hints, page sizes, host, name and a Site tag;
 * being Serializable, subclass instances can be stored or passed as Serializable.
 */
package com.ixneno.nfmovies.API

import com.ixneno.nfmovies.Entity.Category
import com.ixneno.nfmovies.Entity.Episode
import com.ixneno.nfmovies.Entity.Movie
import java.io.Serializable

abstract class ISite : Serializable {
    abstract fun getAllAvailCategories(): List<Category>
    abstract fun getCategories(): List<Category>
    @Throws(Exception::class)
    abstract fun getSearch(keyword: String, page: Int): List<Movie>
    @Throws(Exception::class)
    abstract fun getSearchWithURL(url: String, page: Int): List<Movie>
    @Throws(Exception::class)
    abstract fun getMovieDetail(movie: Movie): Movie
    @Throws(Exception::class)
    abstract fun getPlayURL(episode: Episode): String
    abstract val hotSearches: List<String>
    abstract val categoryResultsPerPage: Int
    abstract val searchResultsPerPage: Int
    abstract val host: String
    abstract val name: String
    abstract val site: Site
    @Throws(Exception::class)
    abstract fun search(keyword: String): Category
}
