package com.ixneno.nfmovies.Activity.data

/**
 * A generic class that holds either a value or an error.
 */
sealed class Result<out T : Any> {

    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Error(val exception: Exception) : Result<Nothing>()
    /**
     * error is a string resource id, such as R.string.login_error_captcha, for a localized
     * message.
     */
    data class ErrorInt(val error: Int) : Result<Nothing>()

    /**
     * Both error kinds print as "Error[...]". Only the field name tells them apart.
     */
    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorInt -> "Error[error=$error]"
        }
    }

}
