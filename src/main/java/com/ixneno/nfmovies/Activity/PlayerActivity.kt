/*
 * Plays a full-screen video passed in by intent, first running a bundled ad clip in a second
 * player and only then starting the main stream. onCreate reads the extras, and initView applies
 * one shared option builder to both players. play() then wires the callbacks: when the ad
 * completes, the ad view is hidden, isAdPassed is set, and the main video starts with a flipped,
 * scaled watermark renderer at the saved position. Until isAdPassed is set, lifecycle and key
 * events go to the ad player; after that they drive the main player and the isPlaying flag. On
 * leaving, saveProgress hands the playback position back to the caller once, as an activity result
 * under "progress".
 */
package com.ixneno.nfmovies.Activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.ixneno.nfmovies.R
import com.ixneno.nfmovies.UI.BitmapIconEffect
import com.ixneno.nfmovies.UI.CustomGSYADVideoPlayer
import com.ixneno.nfmovies.UI.CustomGSYVideoGLViewRender
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.LockClickListener
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class PlayerActivity : AppCompatActivity() {

    /**
     * The activity's own record of whether the main video plays; switchPlayPause toggles from it,
     * and it changes only alongside calls on the main player.
     */
    private var isPlaying: Boolean = false;
    private lateinit var playerView: StandardGSYVideoPlayer
    private lateinit var orientationUtils: OrientationUtils
    private lateinit var gsyVideoOption: GSYVideoOptionBuilder

    private lateinit var adView: CustomGSYADVideoPlayer
    /**
     * Stays false until the ad's onAutoComplete runs, and picks which player onPause, onResume and
     * onKeyDown drive.
     */
    private var isAdPassed = false

    private var title: String? = null
    private var url: String? = null
    private var caption: String? = null

    private var isLive = false

    /**
     * Start position in milliseconds taken from the "progress" extra, 0 when absent, applied
     * through setSeekOnStart.
     */
    private var lastProgress = 0;

    /**
     * Keeps the result from being set twice, since the back button, quitting fullscreen and
     * onBackPressed all call saveProgress.
     */
    private var sentResult: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The same immersive flags are set again by setImmersive on every resume.
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_player)

        title = intent.getStringExtra("title")
        url = intent.getStringExtra("url")
        caption = intent.getStringExtra("caption")
        isLive = intent.getBooleanExtra("isLive", false)
        lastProgress = intent.getIntExtra("progress", 0)

        playerView = findViewById(R.id.player_view)
        adView = findViewById(R.id.player_ad_view)

        // Shared options are applied to both players here, before play() gives them sources and
        // callbacks.
        initView()
        configureSubtitleView()

        play()

    }

    /**
     * Pauses only the player currently on screen; isPlaying is touched only once the ad is over.
     */
    override fun onPause() {
        if (!isAdPassed) {
            adView.onVideoPause()
        } else {
            playerView.onVideoPause()
            isPlaying = false
        }
        super.onPause()
    }

    override fun onResume() {
        if (!isAdPassed) {
            adView.onVideoResume()
        } else {
            playerView.onVideoResume()
            isPlaying = true
        }
        super.onResume()
        setImmersive()
    }

    private fun setImmersive() {
        val decorView = window.decorView
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    private fun initView() {
        playerView.titleTextView.visibility = View.VISIBLE
        playerView.backButton.visibility = View.VISIBLE

        // While the controls are locked, automatic rotation is turned off by the lock listener
        // below, and unlocking turns it back on.
        orientationUtils = OrientationUtils(this, playerView)
        orientationUtils.isEnable = true
        // One builder configures both players, so the ad and the main video share touch, rotation
        // and caching settings.
        gsyVideoOption = GSYVideoOptionBuilder().apply {
            setStartAfterPrepared(true)
            setIsTouchWiget(true)
            setIsTouchWigetFull(true)
            setRotateViewAuto(true)

            setShowFullAnimation(true)
            setCacheWithPlay(true)
            setShowDragProgressTextOnSeekBar(true)
            setNeedShowWifiTip(true)
            setOnlyRotateLand(true)

            // A transparent drawable makes the thin bottom progress bar invisible.
            setBottomProgressBarDrawable(ColorDrawable(Color.TRANSPARENT))

            setLockClickListener(object : LockClickListener {
                override fun onClick(view: View?, lock: Boolean) {
                    orientationUtils.isEnable = !lock
                }
            })
        }

        playerView.fullscreenButton.visibility = View.GONE

        // play() later replaces this handler with one that saves progress first.
        playerView.backButton.setOnClickListener {
            finish()
        }

        gsyVideoOption.build(adView)
        gsyVideoOption.build(playerView)

    }

    /**
     * Converts dp to pixels with the display density and truncates, e.g. 16 dp at density 2.0
     * gives 32.
     */
    private fun dp2px(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    private fun play() {
        //Ad
        adView.let {
            it.skipMinTime = 5000
            it.clickAdLink = "http://ad.example/"
            it.setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    // The ad has finished: hide it and start the main video with a watermark.
                    adView.currentPlayer.release()
                    adView.onVideoReset()
                    adView.visibility = View.GONE
                    isAdPassed = true
                    var watermark = BitmapFactory.decodeResource(resources, R.drawable.watermark);
                    // Only the horizontal flip is requested, so the watermark is mirrored left to
                    // right.
                    watermark = createFlippedBitmap(watermark, true, false)
                    val customGLRenderer = CustomGSYVideoGLViewRender()
                    // The watermark is drawn at 75% of its size, e.g. a 200×80 bitmap is drawn at
                    // 150×60.
                    val watermarkScaled =
                        BitmapIconEffect(
                            watermark,
                            (watermark.width * 0.75).toInt(),
                            (watermark.height * 0.75).toInt()
                        )
                    customGLRenderer.setBitmapEffect(watermarkScaled);
                    playerView.setCustomGLRenderer(customGLRenderer);
                    playerView.setGLRenderMode(0);
                    playerView.startPlayLogic()
                    isPlaying = true;
                }
            })
            // The ad source is a raw resource URI built from its resource id.
            it.setUp("rawresource:///${R.raw.ad}", false, "")
        }

        //Main
        playerView.let {
            it.setVideoAllCallBack(object : GSYSampleCallBack() {
                // Quitting fullscreen saves progress and closes the player.
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    saveProgress()
                    finish()
                }

                // When the main video ends the activity closes without calling saveProgress.
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    finish()
                }
            })

            // Replaces the handler set in initView so progress is saved before leaving fullscreen.
            it.backButton.setOnClickListener {
                saveProgress()
                playerView.onBackFullscreen()
            }
            // Every request for the main stream carries the fixed User-Agent below.
            it.setMapHeadData(mapOf(
                "User-Agent" to UA
            ))
            it.setSeekRatio(10F)

            // The url and title come straight from the intent and may be null if those extras were
            // not supplied.
            it.setUp(
                url,
                true,
                title
            )

            it.setSeekOnStart(lastProgress.toLong());

        }

        // Only the ad is started here; the main video waits for the ad's completion callback.
        adView.startPlayLogic()
    }

    /**
     * Scales by -1 around the bitmap's centre so the flipped image keeps the same bounds, e.g. at
     * width 100 a pixel at x=10 moves to x=90; a new filtered bitmap is returned.
     */
    fun createFlippedBitmap(source: Bitmap, xFlip: Boolean, yFlip: Boolean): Bitmap {
        val matrix = Matrix()
        matrix.postScale(
            if (xFlip) -1f else 1f,
            if (yFlip) -1f else 1f,
            source.width / 2f,
            source.height / 2f
        )
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    override fun onDestroy() {
        // Both players are released, since the ad player may not have finished, and so is the
        // rotation listener.
        playerView.release()
        adView.release()
        orientationUtils.releaseListener()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Progress is saved before leaving fullscreen and closing the activity.
        saveProgress()
        playerView.onBackFullscreen()
        super.onBackPressed()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // During the ad, right tries to skip it, centre opens the ad, and media keys are swallowed
        // so the ad cannot be paused; other keys get default handling.
        if (!isAdPassed) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    adView.trySkipAd()
                    return true
                }

                KeyEvent.KEYCODE_DPAD_CENTER ->{
                    adView.clickAd()
                    return true
                }

                KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> return true

                else -> return super.onKeyDown(keyCode, event)
            }
        }
        when (keyCode) {
            // After the ad, centre, headset and play/pause keys toggle, while the dedicated play
            // and pause keys force a state.
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_DPAD_CENTER -> {
                switchPlayPause();
                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> { switchPlayPause(false); return true }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> { switchPlayPause(true); return true }

            KeyEvent.KEYCODE_DPAD_RIGHT ->{
                // Seeks 10 s from the current position, e.g. from 65000 ms right goes to 75000;
                // left from 4000 ms passes -6000 as it is.
                playerView.seekTo(playerView.currentPositionWhenPlaying + 10000)
                return true
            }

            KeyEvent.KEYCODE_DPAD_LEFT ->{
                playerView.seekTo(playerView.currentPositionWhenPlaying - 10000)
                return true
            }
        }


        return super.onKeyDown(keyCode, event)
    }

    /**
     * Worked example: with duration 600000 ms and position 595000, 5000 ms remain, so 0 is
     * returned; at position 300000, 300000 is returned.
     */
    private fun saveProgress(){
        if (!sentResult){
            // Less than 10 seconds left counts as finished, so playback restarts from the beginning.
            val progress = playerView.duration
                .minus(playerView.currentPositionWhenPlaying)
                .run {
                    if (this < 10000){
                        0
                    }else{
                        playerView.currentPositionWhenPlaying
                    }
                }
            val intent = Intent()
            intent.putExtra("progress", progress);
            setResult(Activity.RESULT_OK, intent)
            sentResult = true
        }
    }

    private fun switchPlayPause(pause: Boolean? = null) {
        // With no argument the current state is toggled: while playing it pauses, otherwise it
        // resumes. An explicit true always pauses and false always resumes. Only the main video is
        // paused or resumed; the activity's lifecycle is left alone.
        val preState: Boolean = pause ?: isPlaying;
        if (preState) {
            playerView.onVideoPause()
            isPlaying = false
        } else {
            playerView.onVideoResume()
            isPlaying = true
        }
    }

    private fun configureSubtitleView() {
    }

    companion object {
        private const val UA =
            "Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"
    }
}
