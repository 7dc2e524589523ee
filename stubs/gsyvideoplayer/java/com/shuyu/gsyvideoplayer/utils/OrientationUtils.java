// Stand-in for the video player library (not served by any registry): would follow the device's
// rotation for the player while enabled; a device's sensor is not rebuilt here.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private boolean enable;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Stops following the rotation for good; no sensor listener is held here. */
    public void releaseListener() {
        enable = false;
    }
}
