package com.ixneno.nfmovies

import FilmSite
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.nio.file.Path
import java.time.Duration

/** The stand-in film site, started once on a free loopback port; site.host points the app at it. */
object TestSite {
    val site: FilmSite by lazy { FilmSite(0, Path.of("stubs/site/films.txt")) }

    fun host(): String = site.host().also { System.setProperty("site.host", it) }

    /** Runs the main looper, 10 ms a step, until the app's background work makes condition true. */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }
}
