/*
 * One history entry: movie URL, episode URL and integer progress.
 */
package com.ixneno.nfmovies.Entity

class History(var movieUrl: String, var episodeUrl: String, var progress: Int) {
}
