/*
 * A named group of episodes; Movie keeps a list of these.
 */
package com.ixneno.nfmovies.Entity

class Episodes(var name: String, var episodes: List<Episode>) {
}
