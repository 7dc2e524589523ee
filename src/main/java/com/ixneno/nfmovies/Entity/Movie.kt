/*
 * Serializable movie record whose episodes are split into named groups, searched by URL through
 * getEpisodeOfUrl.
 */
package com.ixneno.nfmovies.Entity

import com.ixneno.nfmovies.API.Site

import java.io.Serializable

class Movie : Serializable {
    var name: String? = null
    var img: String? = null
    var url: String? = null
    var episodes: List<Episodes>? = null
    var site: Site? = null
    var description: String? = null
    var year: String? = null
    var type: String? = null

    constructor() {

    }

    /**
     * Trims the name and sets description, year and type to empty strings; the no-argument
     * constructor leaves all of them null.
     */
    constructor(name: String, img: String, url: String, site: Site) {
        this.name = name.trim()
        this.img = img
        this.url = url
        this.site = site
        this.description = ""
        this.year = ""
        this.type = ""
    }

    /**
     * Returns the first URL match, scanning groups in order; with no match or null episodes,
     * returns a new empty Episode, never null.
     */
    fun getEpisodeOfUrl(url: String): Episode {
        this.episodes?.forEach {ep ->
            ep.episodes.forEach({
                // Because forEach is inline, this return leaves getEpisodeOfUrl itself.
                if (it.url == url) return it
            })
        }
        return Episode()
    }
}
