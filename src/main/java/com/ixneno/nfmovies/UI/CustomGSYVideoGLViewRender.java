package com.ixneno.nfmovies.UI;

import com.shuyu.gsyvideoplayer.render.GSYVideoGLViewBaseRender;

/**
 * The player's render that adds a bitmap effect over the video.
 */
public class CustomGSYVideoGLViewRender extends GSYVideoGLViewBaseRender {
    private BitmapIconEffect bitmapEffect;

    public void setBitmapEffect(BitmapIconEffect bitmapEffect) {
        this.bitmapEffect = bitmapEffect;
    }
}
