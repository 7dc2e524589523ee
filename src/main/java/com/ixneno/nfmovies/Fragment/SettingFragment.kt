/*
 * Builds the settings screen from the preferences XML and attaches click actions for account login
 * and logout, clearing history, clearing caches and an about dialog. Login state is kept on the
 * application object as loginUser and loginCred, where an empty loginUser means nobody is logged
 * in. updateLoginInfo turns that state into the account summary and runs after a logout, when the
 * login screen returns, and on every start. Logout and cache deletion run on background threads,
 * and the cache result is posted back to the main thread for its Toast.
 */
package com.ixneno.nfmovies.Fragment

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.bumptech.glide.Glide
import com.ixneno.nfmovies.Activity.MainActivity
import com.ixneno.nfmovies.Activity.data.LoginDataSource
import com.ixneno.nfmovies.Activity.ui.login.LoginActivity
import com.ixneno.nfmovies.Helper.HistoryHelper
import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.Utils.FileUtil
import kotlin.concurrent.thread

class SettingFragment : PreferenceFragmentCompat() {
    private var account: Preference? = null
    private var application: NFMoviesApplication? = null
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        val about: Preference? = preferenceScreen.findPreference("about")
        val clear_cache: Preference? = preferenceScreen.findPreference("clearCache")
        val update: Preference? = preferenceScreen.findPreference("update")
        account = preferenceScreen.findPreference("account")
        val clear_history: Preference? = preferenceScreen.findPreference("clearHistory")
        // Kept in a field because the account listener reads and clears the login values on it
        // later.
        application = activity?.application as NFMoviesApplication
        // A non-empty loginUser leads to a logout confirmation; otherwise LoginActivity opens for
        // a result with request code 0, and onActivityResult refreshes the summary whatever that
        // result is.
        account!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            if (application!!.loginUser.isNotEmpty()) {
                val builder = AlertDialog.Builder(context!!)
                builder.setMessage(R.string.logout_sure)
                    .setTitle(R.string.logout)
                builder.setPositiveButton(R.string.dialog_sure
                ) { dialog, id ->
                    // Read the credentials before they are cleared below
                    val loginUser = application!!.loginUser
                    val loginCred = application!!.loginCred
                    // The logout call runs without being awaited, so the local state below is
                    // cleared straight away even if the call fails.
                    thread {
                        val loginDataSource = LoginDataSource()
                        loginDataSource.logout(loginUser, loginCred)
                    }
                    // Empty strings are the logged-out state that both the listener above and
                    // updateLoginInfo test with isNotEmpty.
                    application!!.loginUser = ""
                    application!!.loginCred = ""
                    updateLoginInfo(account!!)
                    Toast.makeText(builder.context, R.string.logout_success, Toast.LENGTH_SHORT).show()
                }
                builder.setNegativeButton(R.string.dialog_cancel
                ) { dialog: DialogInterface?, id: Int -> }
                val dialog = builder.create()
                dialog.show()
            } else {
                val intent = Intent()
                intent.setClass(context!!, LoginActivity::class.java)
                startActivityForResult(intent, 0)
            }
            // Returning true marks the click as handled by this listener.
            true
        }
        clear_history!!.setOnPreferenceClickListener {
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(R.string.clear_history_sure)
                .setTitle(R.string.clear_history)
            builder.setPositiveButton(R.string.dialog_sure
            ) { dialog: DialogInterface?, id: Int ->
                val historyHelper = HistoryHelper(builder.context)
                historyHelper.clearMainTable()
                historyHelper.close()
                Toast.makeText(builder.context, R.string.clear_success, Toast.LENGTH_SHORT).show()
            }
            builder.setNegativeButton(R.string.dialog_cancel
            ) { dialog: DialogInterface?, id: Int -> }
            val dialog = builder.create()
            dialog.show()
            true
        }

        // This entry only shows the version name as its summary and has no click action.
        update!!.title = getString(R.string.current_version_name)
        update.summary = application!!.versionName

        clear_cache!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(R.string.clear_cache_sure)
                .setTitle(R.string.clear_cache)
            builder.setPositiveButton(R.string.dialog_sure
            ) { dialog: DialogInterface?, id: Int ->
                thread {
                    // Glide's photo cache directory is deleted first, then the activity's cache
                    // directory.
                    var cache_dir = Glide.getPhotoCacheDir(builder.context)!!
                    FileUtil.deleteDirectory(cache_dir)
                    cache_dir = activity!!.cacheDir
                    FileUtil.deleteDirectory(cache_dir)
                    // The Toast is shown on the main thread, whose Looper delivers it.
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(builder.context, R.string.clear_success, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            builder.setNegativeButton(R.string.dialog_cancel
            ) { dialog: DialogInterface?, id: Int -> }
            val dialog = builder.create()
            dialog.show()
            true
        }
        about!!.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val builder = AlertDialog.Builder(context!!)
            // A custom TextView with LinkMovementMethod makes links in the about text clickable;
            // the dialog has no buttons.
            val msgView = TextView(context)
            msgView.setText(R.string.about_string)
            msgView.movementMethod = LinkMovementMethod.getInstance()
            msgView.setBackgroundColor(Color.BLACK)
            msgView.gravity = Gravity.CENTER
            msgView.textSize = 16f
            builder.setTitle(R.string.about).setIcon(R.drawable.ic_info_white_24dp).setView(msgView)
            val dialog = builder.create()
            dialog.show()
            true
        }
    }

    /**
     * Reads the login user through MainActivity.getThisApplication(): a non-empty name yields the
     * logged-in text with that name, an empty one the not-logged-in text.
     */
    fun updateLoginInfo(account_pref: Preference) {
        account_pref.summary = if (MainActivity.getThisApplication().loginUser.isNotEmpty()) {
            getString(R.string.logged_in_as, MainActivity.getThisApplication().loginUser)
        } else {
            getString(R.string.not_logged_in)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode and resultCode are not checked, so any returning activity refreshes the
        // account summary.
        updateLoginInfo(account!!)
    }

    override fun onStart() {
        super.onStart()
        // Refreshing here keeps the summary current each time the fragment becomes visible again.
        updateLoginInfo(account!!)
        if (view != null) {
            // Focus in touch mode lets the root view take focus when the screen starts.
            view!!.isFocusableInTouchMode = true
            view!!.requestFocus()
        }
    }
}
