/*
 * Shows an inflated ad layout with an image, a seconds countdown and a skip control, driven by a
 * one-second CountDownTimer. Callers set the image URL, click link, total and minimum-skip seconds
 * and a finish listener, then call startCountdown, which loads the image and starts the timer.
 * Each tick advances elapsedSeconds, updates the countdown and reveals skip once skipMinTime is
 * reached. At the end the state is reset and the skip control's click handler is invoked. The
 * timer is cancelled when the view leaves its window.
 */
package com.ixneno.nfmovies.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixneno.nfmovies.R;

import shared.app.core.image.ImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ADImageViewer extends ConstraintLayout {
    public static final int ZERO = 0;
    public TextView skipButton;
    public TextView countDownText;
    public ImageView adView;
    /**
     * True once the skip control has been made visible in the current run; onFinish clears it.
     */
    public boolean skipShown;
    /**
     * Seconds before skip appears. 0 shows it at once, and a negative value keeps it hidden for
     * the whole countdown.
     */
    public int skipMinTime;
    public String adsUrl;
    public String clickAdLink;
    public CountDownTimer countDownTimer;
    public Function0<Unit> onFinishedListener;
    // Seconds already shown; -1 before the first tick
    public int elapsedSeconds;
    /**
     * Countdown length in seconds, 15 unless set.
     */
    public int adsTotalTime;
    public Context context;

    /**
     * Opens the link with whatever app handles ACTION_VIEW. A null or blank link does nothing, and
     * any exception from startActivity, such as no matching app, is swallowed.
     */
    public final void openClickAdLink() {
        try {
            if (this.clickAdLink != null && !StringsKt.isBlank(this.clickAdLink)) {
                this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.clickAdLink)), null);
            }
        } catch (Exception unused) {
        }
    }

    public ADImageViewer(Context context) {
        super(context);
        this.elapsedSeconds = -1;
        this.adsTotalTime = 15;
        this.context = context;
        initViews();
    }

    public ADImageViewer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.elapsedSeconds = -1;
        this.adsTotalTime = 15;
        this.context = context;
        initViews();
    }

    public ADImageViewer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.elapsedSeconds = -1;
        this.adsTotalTime = 15;
        this.context = context;
        initViews();
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling here stops ticks from updating views after the view leaves its window.
        cancelTimer();
        super.onDetachedFromWindow();
    }

    public final int getAdsTotalTime() {
        return this.adsTotalTime;
    }

    public final String getAdsUrl() {
        return this.adsUrl;
    }

    public final String getClickAdLink() {
        return this.clickAdLink;
    }

    public final Function0<Unit> getOnFinishedListener() {
        return this.onFinishedListener;
    }

    public final int getSkipMinTime() {
        return this.skipMinTime;
    }

    public final void setAdsTotalTime(int adsTotalTime) {
        this.adsTotalTime = adsTotalTime;
    }

    public final void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public final void setClickAdLink(String clickAdLink) {
        this.clickAdLink = clickAdLink;
    }

    public final void setOnFinishedListener(Function0<Unit> onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    public final void setSkipMinTime(int skipMinTime) {
        this.skipMinTime = skipMinTime;
    }

    public final void initViews() {
        // Inflates ads_view into this layout, so the ids looked up below must exist in it. The
        // skip text and the image each get an AdClickListener, told apart by 0 and 1.
        View.inflate(this.context, R.layout.ads_view, this);
        this.skipButton = findViewById(R.id.skip_text);
        this.skipButton.setOnClickListener(new AdClickListener(0, this));
        this.countDownText = findViewById(R.id.countdown_text);
        this.adView = findViewById(R.id.ads_image);
        this.adView.setOnClickListener(new AdClickListener(1, this));
    }

    public final void startCountdown() {
        // Initial visibility is only decided while skip is not already showing, so a restart keeps
        // a visible skip visible.
        if (!this.skipShown) {
            if (this.skipMinTime != ZERO) {
                this.skipButton.setVisibility(View.GONE);
            } else {
                this.skipShown = true;
                this.skipButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.adsUrl != null) {
            // 240 leaves the trailing optional parameters at their defaults
            ImageLoader.loadImage$default(ImageLoader.INSTANCE, this.context, this.adsUrl, this.adView, null, null, false, null, false, 240);
        }
        // Cancelling first keeps two timers from both incrementing elapsedSeconds.
        cancelTimer();
        // Counts the seconds still to go from elapsedSeconds. With the defaults, (15 - (-1)) *
        // 1000 = 16000 ms, which leaves room for the first tick that brings elapsedSeconds to 0
        // and shows 15.
        final long millisInFuture = ((long) (this.adsTotalTime - this.elapsedSeconds)) * 1000;
        this.countDownTimer = new CountDownTimer(millisInFuture, 1000L) {
            @Override
            public void onFinish() {
                // Resetting makes the next startCountdown run full length with skip hidden again.
                // callOnClick then runs the skip control's listener as if it were pressed.
                ADImageViewer.this.elapsedSeconds = -1;
                ADImageViewer.this.skipShown = false;
                ADImageViewer.this.skipButton.callOnClick();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ADImageViewer.this.elapsedSeconds++;
                ADImageViewer.this.countDownText.setText(String.valueOf(ADImageViewer.this.getAdsTotalTime() - ADImageViewer.this.elapsedSeconds));
                if (!ADImageViewer.this.skipShown) {
                    int skipMinTime = ADImageViewer.this.getSkipMinTime();
                    // For example, skipMinTime 5 reveals skip on the tick where elapsedSeconds
                    // reaches 5, which shows 10 with the default total.
                    if (1 <= skipMinTime && skipMinTime <= ADImageViewer.this.elapsedSeconds) {
                        ADImageViewer.this.skipButton.setVisibility(View.VISIBLE);
                        ADImageViewer.this.skipShown = true;
                    }
                }
            }
        }.start();
    }

    public final void cancelTimer() {
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
    }
}
