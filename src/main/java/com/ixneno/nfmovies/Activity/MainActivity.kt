/*
 * Hosts the two top-level screens as fragments in one container and switches between them by
 * hiding and showing instead of replacing them, so each keeps its state. Both fragments are added
 * under the tags in TAGS, and show() finds them again by tag. The tab position is also the index
 * into TAGS, so the tab order and TAGS must stay in step. The companion also gives out the
 * Application object to code that has no Context.
 */
package com.ixneno.nfmovies.Activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.tabs.TabLayout
import com.ixneno.nfmovies.Fragment.SearchEntryFragment
import com.ixneno.nfmovies.Fragment.SettingFragment
import com.ixneno.nfmovies.NFMoviesApplication
import com.ixneno.nfmovies.R

/**
 * The main screen: two tabs, the category and search entry, and the settings.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        thisApplication = application as NFMoviesApplication
        setContentView(R.layout.activity_main)
        // Only on a fresh start: after recreation the fragment manager has already restored both
        // fragments under these tags.
        if (savedInstanceState == null) {
            val settings = SettingFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.main_container, SearchEntryFragment.newInstance(), TAGS[0])
                .add(R.id.main_container, settings, TAGS[1])
                .hide(settings)
                .commit()
        }
        val tabs = findViewById<TabLayout>(R.id.main_tabs)
        tabs.addTab(tabs.newTab().setText(R.string.tab_movies))
        tabs.addTab(tabs.newTab().setText(R.string.tab_settings))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /** Shows the tab's screen, back from any screen opened on top of the other one. */
    private fun show(position: Int) {
        val manager = supportFragmentManager
        // Pops every back-stack entry, so no screen opened on top of a tab stays visible when the
        // chosen tab is shown.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        val transaction = manager.beginTransaction()
        TAGS.forEachIndexed { i, tag ->
            val page: Fragment = manager.findFragmentByTag(tag)!!
            if (i == position) transaction.show(page) else transaction.hide(page)
        }
        transaction.commit()
    }

    companion object {
        private val TAGS = arrayOf("entry", "settings")
        private lateinit var thisApplication: NFMoviesApplication

        @JvmStatic
        fun getThisApplication(): NFMoviesApplication = thisApplication
    }
}
