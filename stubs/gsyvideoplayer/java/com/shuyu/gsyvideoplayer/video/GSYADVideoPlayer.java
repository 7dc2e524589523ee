// Stand-in for the video player library's ad player (not served by any registry): its layout adds
// the skip button jump_ad, whose click ends the ad as its completion does.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.R;

public class GSYADVideoPlayer extends StandardGSYVideoPlayer {

    public GSYADVideoPlayer(Context context) {
        super(context);
    }

    public GSYADVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYADVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_layout_ad;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        findViewById(R.id.jump_ad).setOnClickListener(v -> {
            if (mMediaPlayer != null) mMediaPlayer.stop();
            onAutoCompletion();
        });
    }
}
