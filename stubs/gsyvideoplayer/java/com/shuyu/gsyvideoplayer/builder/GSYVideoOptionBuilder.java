// Stand-in for the video player library (not served by any registry): collects the options that
// this app sets and hands to the player those that the stand-in player acts on.
package com.shuyu.gsyvideoplayer.builder;

import android.graphics.drawable.Drawable;

import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoOptionBuilder {
    private boolean startAfterPrepared = true;
    private boolean touchWidget, touchWidgetFull, rotateViewAuto, showFullAnimation, cacheWithPlay;
    private boolean showDragProgressText, needShowWifiTip, onlyRotateLand;
    private Drawable bottomProgressDrawable;
    private LockClickListener lockClickListener;

    public GSYVideoOptionBuilder setStartAfterPrepared(boolean value) { startAfterPrepared = value; return this; }
    public GSYVideoOptionBuilder setIsTouchWiget(boolean value) { touchWidget = value; return this; }
    public GSYVideoOptionBuilder setIsTouchWigetFull(boolean value) { touchWidgetFull = value; return this; }
    public GSYVideoOptionBuilder setRotateViewAuto(boolean value) { rotateViewAuto = value; return this; }
    public GSYVideoOptionBuilder setShowFullAnimation(boolean value) { showFullAnimation = value; return this; }
    public GSYVideoOptionBuilder setCacheWithPlay(boolean value) { cacheWithPlay = value; return this; }
    public GSYVideoOptionBuilder setShowDragProgressTextOnSeekBar(boolean value) { showDragProgressText = value; return this; }
    public GSYVideoOptionBuilder setNeedShowWifiTip(boolean value) { needShowWifiTip = value; return this; }
    public GSYVideoOptionBuilder setOnlyRotateLand(boolean value) { onlyRotateLand = value; return this; }
    public GSYVideoOptionBuilder setBottomProgressBarDrawable(Drawable drawable) { bottomProgressDrawable = drawable; return this; }
    public GSYVideoOptionBuilder setLockClickListener(LockClickListener listener) { lockClickListener = listener; return this; }

    /**
     * Only startAfterPrepared and the lock listener reach the player here. The touch, rotation,
     * animation, cache, drag-text, wifi-tip, landscape and progress-drawable options are stored
     * but dropped, unlike the library, whose build applies its options to the player.
     */
    public void build(StandardGSYVideoPlayer player) {
        player.setStartAfterPrepared(startAfterPrepared);
        player.setLockClickListener(lockClickListener);
    }
}
