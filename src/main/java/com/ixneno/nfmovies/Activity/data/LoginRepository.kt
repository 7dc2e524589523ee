package com.ixneno.nfmovies.Activity.data

import com.ixneno.nfmovies.Entity.LoggedInUser
import okhttp3.CookieJar

/**
 * Class that requests authentication and user information from the remote data source and
 * maintains an in-memory cache of login status and user credentials information.
 */

class LoginRepository(val dataSource: LoginDataSource) {

    // in-memory cache of the loggedInUser object
    private var user: LoggedInUser? = null

    val isLoggedIn: Boolean
        get() = user != null

    /**
     * The cache is cleared first. The data source call here is the no-argument overload, which
     * makes no request.
     */
    fun logout() {
        user = null
        dataSource.logout()
    }

    fun login(username: String, password: String, captcha: String, cookieJar: CookieJar = CookieJar.NO_COOKIES): Result<LoggedInUser> {
        val result = dataSource.login(username, password, captcha, cookieJar)

        // Only a Success replaces the cached user. A failed login leaves any earlier user cached.
        if (result is Result.Success) {
            setLoggedInUser(result.data)
        }

        return result
    }

    private fun setLoggedInUser(loggedInUser: LoggedInUser) {
        this.user = loggedInUser
    }

    fun getUser(): LoggedInUser? {
        return user
    }
}
