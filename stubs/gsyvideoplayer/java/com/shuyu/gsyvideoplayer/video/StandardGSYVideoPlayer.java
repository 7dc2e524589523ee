// Stand-in for the video player library (not served by any registry): only the members that this
// app calls. Playback is handed on to android.media.MediaPlayer; no video renderer is rebuilt.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.R;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.render.GSYVideoGLViewBaseRender;

import java.util.HashMap;
import java.util.Map;

public class StandardGSYVideoPlayer extends FrameLayout {
    /** setUp's address for a raw resource of the app: rawresource:///RESOURCE_ID */
    private static final String RAW_RESOURCE = "rawresource:///";

    protected MediaPlayer mMediaPlayer;
    protected boolean mHadPrepared;
    protected String mUrl;
    protected String mTitle;
    protected Map<String, String> mMapHeadData = new HashMap<>();
    protected long mSeekOnStart;
    protected boolean mStartAfterPrepared = true;
    protected GSYSampleCallBack mVideoAllCallBack;
    protected LockClickListener mLockClickListener;
    protected GSYVideoGLViewBaseRender mRenderer;
    protected int mGLRenderMode;
    protected float mSeekRatio = 1;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || !mHadPrepared) return;
            int position = mMediaPlayer.getCurrentPosition();
            int duration = mMediaPlayer.getDuration();
            setProgressAndTime(duration > 0 ? (int) (position * 100L / duration) : 0, 0, position, duration, false);
            postDelayed(this, 1000);
        }
    };

    public StandardGSYVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The fullFlag argument is ignored in this stub, while the library uses it to mark the
     * full-screen instance of a player.
     */
    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public int getLayoutId() {
        return R.layout.video_layout_standard;
    }

    protected void init(Context context) {
        View.inflate(context, getLayoutId(), this);
        mTitleTextView = findViewById(R.id.title);
        mBackButton = findViewById(R.id.back);
        mFullscreenButton = findViewById(R.id.fullscreen);
        findViewById(R.id.surface_container).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) touchSurfaceUp();
            return true;
        });
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getBackButton() {
        return mBackButton;
    }

    public ImageView getFullscreenButton() {
        return mFullscreenButton;
    }

    /**
     * This stub always returns this, unlike the library, which returns the full-screen player
     * while one is shown.
     */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    /**
     * This stub ignores cacheWithPlay and only stores the address and title, unlike the library,
     * which caches the video while playing when the flag is true.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mUrl = url;
        mTitle = title;
        mTitleTextView.setText(title);
        return true;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setMapHeadData(Map<String, String> headers) {
        mMapHeadData = headers;
    }

    /**
     * The ratio is stored but never read here, while the library scales drag-to-seek by it.
     */
    public void setSeekRatio(float seekRatio) {
        mSeekRatio = seekRatio;
    }

    public void setSeekOnStart(long seekOnStart) {
        mSeekOnStart = seekOnStart;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        mStartAfterPrepared = startAfterPrepared;
    }

    public void setLockClickListener(LockClickListener listener) {
        mLockClickListener = listener;
    }

    public void setCustomGLRenderer(GSYVideoGLViewBaseRender renderer) {
        mRenderer = renderer;
    }

    public void setGLRenderMode(int mode) {
        mGLRenderMode = mode;
    }

    /** Opens the address given to setUp and plays it once prepared. */
    public void startPlayLogic() {
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mMediaPlayer.setOnCompletionListener(mp -> onAutoCompletion());
        try {
            if (mUrl.startsWith(RAW_RESOURCE)) {
                String id = mUrl.substring(RAW_RESOURCE.length());
                mMediaPlayer.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + id));
            } else {
                mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mMapHeadData);
            }
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e("GSYVideoPlayer", "cannot play " + mUrl, e);
        }
    }

    public void onPrepared() {
        mHadPrepared = true;
        if (mSeekOnStart > 0) {
            mMediaPlayer.seekTo((int) mSeekOnStart);
            mSeekOnStart = 0;
        }
        if (mStartAfterPrepared) mMediaPlayer.start();
        post(progressTask);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle);
    }

    protected void onAutoCompletion() {
        removeCallbacks(progressTask);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle);
    }

    /** Called about once a second while playing; progress is in percent, times in ms. */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime, boolean forceChange) {
    }

    /** A tap on the video area was released. */
    protected void touchSurfaceUp() {
    }

    public void onVideoPause() {
        if (mMediaPlayer != null && mHadPrepared && mMediaPlayer.isPlaying()) mMediaPlayer.pause();
    }

    public void onVideoResume() {
        if (mMediaPlayer != null && mHadPrepared && !mMediaPlayer.isPlaying()) mMediaPlayer.start();
    }

    public void seekTo(int position) {
        if (mMediaPlayer != null && mHadPrepared) mMediaPlayer.seekTo(Math.max(0, position));
    }

    public int getCurrentPositionWhenPlaying() {
        return mMediaPlayer != null && mHadPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return mMediaPlayer != null && mHadPrepared ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * This stand-in's player always fills its window, so leaving full screen leaves the player:
     * the callback hears onQuitFullscreen.
     */
    public boolean onBackFullscreen() {
        if (mVideoAllCallBack != null) mVideoAllCallBack.onQuitFullscreen(mUrl, mTitle);
        return true;
    }

    public void onVideoReset() {
        release();
    }

    public void release() {
        removeCallbacks(progressTask);
        if (mMediaPlayer != null) mMediaPlayer.release();
        mMediaPlayer = null;
        mHadPrepared = false;
    }
}
