/*
 * Serializable episode record; the no-argument constructor gives empty name and URL, which Movie
 * returns when nothing matches.
 */
package com.ixneno.nfmovies.Entity

import java.io.Serializable

class Episode (var name: String, var url: String, var caption: String="", var title: String="", var source: String=""): Serializable {
    constructor() : this("", "")
}
