package com.ixneno.nfmovies.Activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixneno.nfmovies.Fragment.SearchEntryFragment
import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.R

/**
 * The main screen: the category and search entry.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thisApplication = application as NFMoviesApplication
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, SearchEntryFragment.newInstance())
                .commit()
        }
    }

    companion object {
        private lateinit var thisApplication: NFMoviesApplication

        @JvmStatic
        fun getThisApplication(): NFMoviesApplication = thisApplication
    }
}
