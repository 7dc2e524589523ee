package com.ixneno.nfmovies

import FilmSite
import java.nio.file.Path

/** The stand-in film site, started once on a free loopback port; site.host points the app at it. */
object TestSite {
    val site: FilmSite by lazy { FilmSite(0, Path.of("stubs/site/films.txt")) }

    fun host(): String = site.host().also { System.setProperty("site.host", it) }
}
