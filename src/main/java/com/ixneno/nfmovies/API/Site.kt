/*
 * Enumerates the sites an ISite can report; NFMOVIES is the only one.
 */
package com.ixneno.nfmovies.API

enum class Site {
    NFMOVIES
}
