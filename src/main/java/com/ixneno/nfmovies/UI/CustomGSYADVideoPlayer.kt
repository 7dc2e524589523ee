/*
 * Ad video player that shows a skip view either as soon as playback is prepared or, when
 * skipMinTime is positive, once playback reaches that time. Progress callbacks drive the delayed
 * reveal and set skipAllowed, which trySkipAd checks. Tapping the surface after preparation sends
 * clickAdLink in an ACTION_VIEW intent.
 */
package com.ixneno.nfmovies.UI

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.ixneno.nfmovies.R
import com.shuyu.gsyvideoplayer.video.GSYADVideoPlayer

class CustomGSYADVideoPlayer : GSYADVideoPlayer {
    /**
     * Assigned in init; reading it before init runs throws.
     */
    private lateinit var mSkipAd: View
    /**
     * Latches to true once skipMinTime is reached, so the reveal happens only once.
     */
    private var skipAllowed = false
    var skipMinTime = 0
    var clickAdLink = ""

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, fullFlag: Boolean) : super(context, fullFlag)

    override fun init(context: Context?) {
        super.init(context)
        mSkipAd = findViewById(R.id.jump_ad)
    }

    override fun touchSurfaceUp() {
        super.touchSurfaceUp()
        clickAd()
    }

    override fun onPrepared() {
        super.onPrepared()
        // With a minimum time set, the skip button stays hidden until that time is reached
        mSkipAd.visibility = if (skipMinTime == 0) View.VISIBLE else View.GONE
    }

    override fun setProgressAndTime(
        progress: Int,
        secProgress: Int,
        currentTime: Int,
        totalTime: Int,
        forceChange: Boolean
    ) {
        super.setProgressAndTime(progress, secProgress, currentTime, totalTime,  forceChange)
        // Example: with skipMinTime 5000, a currentTime of 4800 keeps the view hidden, and 5000 or
        // more shows it.
        if (skipMinTime > 0 && !skipAllowed && currentTime >= skipMinTime) {
            mSkipAd.visibility = View.VISIBLE
            skipAllowed = true
        }
    }

    fun trySkipAd() {
        // Does nothing when skipMinTime is 0, because skipAllowed is only set here for positive
        // minimums.
        if (skipAllowed) mSkipAd.callOnClick()
    }

    fun clickAd() {
        // If the link is blank or the player is not yet prepared, a tap does nothing.
        if (mHadPrepared && clickAdLink.isNotBlank())
            ContextCompat.startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(clickAdLink)), null)
    }
}
