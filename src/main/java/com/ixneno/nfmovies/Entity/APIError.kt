/*
 * An Exception subclass that carries only a message string.
 */
package com.ixneno.nfmovies.Entity

class APIError(message: String) : Exception(message) {
}
