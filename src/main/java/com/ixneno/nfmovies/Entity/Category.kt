/*
 * Holds a titled list of movies plus a URL; the full constructor trims the title.
 */
package com.ixneno.nfmovies.Entity

class Category {
    var title: String = ""
    var movies: List<Movie> = ArrayList()
    var url = ""

    constructor() {

    }

    constructor(title: String, movies: List<Movie>, url: String){
        this.title = title.trim()
        this.movies = movies
        this.url = url
    }
}
