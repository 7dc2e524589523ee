package com.ixneno.nfmovies.UI;

import android.graphics.Bitmap;

/**
 * A bitmap drawn over the video, such as a watermark, at the given size in pixels.
 */
public class BitmapIconEffect {
    private final Bitmap bitmap;

    public BitmapIconEffect(Bitmap source, int width, int height) {
        bitmap = Bitmap.createScaledBitmap(source, width, height, true);
    }
}
