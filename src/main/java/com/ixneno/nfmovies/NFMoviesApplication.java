/*
 * Stores the login in a private SharedPreferences file named "login". Each getter reads the file
 * again, and each setter writes asynchronously with apply(). A missing value reads as an empty
 * string, so userSet() treats an empty user name as logged out.
 */
package com.ixneno.nfmovies;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Keeps the logged-in user and the session credential (a Cookie header value) across starts.
 */
public class NFMoviesApplication extends Application {
    private static final String PREFERENCES = "login";
    private static final String KEY_USER = "user";
    private static final String KEY_CRED = "cred";

    private SharedPreferences preferences() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getLoginUser() {
        return preferences().getString(KEY_USER, "");
    }

    public void setLoginUser(String user) {
        preferences().edit().putString(KEY_USER, user).apply();
    }

    public String getLoginCred() {
        return preferences().getString(KEY_CRED, "");
    }

    public void setLoginCred(String credential) {
        preferences().edit().putString(KEY_CRED, credential).apply();
    }

    public boolean userSet() {
        return !getLoginUser().isEmpty();
    }

    public void clearUser() {
        // Removes the user and the credential in one edit, so they are cleared together.
        preferences().edit().remove(KEY_USER).remove(KEY_CRED).apply();
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for an unknown version.
            return "";
        }
    }
}
