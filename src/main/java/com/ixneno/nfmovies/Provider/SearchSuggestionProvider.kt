/*
 * Content provider that saves recent search queries as suggestions. It is set up with its
 * authority and a query-only mode when it is constructed.
 */
package com.ixneno.nfmovies.Provider

import android.content.SearchRecentSuggestionsProvider

class SearchSuggestionProvider : SearchRecentSuggestionsProvider() {
    init {
        setupSuggestions(AUTHORITY, MODE)
    }

    companion object {
        const val AUTHORITY = "com.ixneno.nfmovies.Provider.SearchSuggestionProvider"
        /**
         * Query mode records only the query text, with no second description line.
         */
        const val MODE: Int = SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES
    }
}
