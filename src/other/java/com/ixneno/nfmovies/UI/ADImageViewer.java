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

import java.util.Objects;

import r.j;
import r.p.b.a;
import r.t.i;

public final class ADImageViewer extends ConstraintLayout {
    public static final int ZERO = 0;
    public TextView skipButton;
    public TextView countDownText;
    public ImageView adView;
    public boolean skipShown;
    public int skipMinTime;
    public String adsUrl;
    public String clickAdLink;
    public CountDownTimer countDownTimer;
    public a<j> onFinishedListener;
    // Seconds already shown; -1 before the first tick
    public int elapsedSeconds;
    public int adsTotalTime;
    public Context context;

    public final void openClickAdLink() {
        // Any failure in parsing or launching, such as no app handling the link, is swallowed and
        // the click does nothing.
        try {
            String str = this.clickAdLink;
            if (str != null && !i.l(str)) {
                Context context = this.context;
                context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)), null);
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

    public ADImageViewer(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        this.elapsedSeconds = -1;
        this.adsTotalTime = 15;
        this.context = context;
        initViews();
    }

    @Override // android.view.View, android.view.ViewGroup
    public void onDetachedFromWindow() {
        // Keeps timer callbacks from reaching the views after the viewer leaves the window.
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

    public final a<j> getOnFinishedListener() {
        return this.onFinishedListener;
    }

    public final int getSkipMinTime() {
        return this.skipMinTime;
    }

    public final void setAdsTotalTime(int i) {
        this.adsTotalTime = i;
    }

    public final void setAdsUrl(String str) {
        this.adsUrl = str;
    }

    public final void setClickAdLink(String str) {
        this.clickAdLink = str;
    }

    public final void setOnFinishedListener(a<j> aVar) {
        this.onFinishedListener = aVar;
    }

    public final void setSkipMinTime(int i) {
        this.skipMinTime = i;
    }

    public final void initViews() {
        View.inflate(this.context, R.layout.ads_view, this);
        View findViewById = findViewById(R.id.skip_text);
        TextView textView = (TextView) findViewById;
        this.skipButton = textView;
        // Type 0 acts as skip and type 1 opens the ad link.
        textView.setOnClickListener(new AdClickListener(0, this));
        View findViewById2 = findViewById(R.id.countdown_text);
        this.countDownText = (TextView) findViewById2;
        View findViewById3 = findViewById(R.id.ads_image);
        ImageView imageView = (ImageView) findViewById3;
        this.adView = imageView;
        imageView.setOnClickListener(new AdClickListener(1, this));
    }

    public final void startCountdown() {
        boolean z;
        // Once shown, the skip button is left as it is across restarts until onFinish clears
        // skipShown.
        if (!this.skipShown) {
            TextView textView = this.skipButton;
            if (this.skipMinTime != ZERO) {
                z = false;
                textView.setVisibility(z ? 0 : 8);
            } else {
                z = true;
                this.skipShown = true;
                textView.setVisibility(z ? 0 : 8);
            }
        }
        // Without a URL no image is loaded, but the countdown still runs.
        if (this.adsUrl != null) {
            ImageLoader imageLoader = ImageLoader.INSTANCE;
            Context context = this.context;
            ImageView imageView = this.adView;
            // 240 leaves the trailing optional parameters at their defaults
            ImageLoader.loadImage$default(imageLoader, context, this.adsUrl, imageView, null, null, false, null, false, 240);
        }
        // Stops any earlier timer so two countdowns never update the same fields.
        cancelTimer();
        // Runs for the seconds still left. From the initial -1 with a total of 15 this is 16 ×
        // 1000 = 16000 ms, and CountDownTimer's immediate first tick lifts elapsedSeconds to 0, so
        // 15 is shown first. After cancelTimer, a restart resumes from the seconds already
        // counted.
        final long j = ((long) (this.adsTotalTime - this.elapsedSeconds)) * 1000;
        this.countDownTimer = new CountDownTimer(j, 1000L) {
            @Override // android.os.CountDownTimer
            public void onFinish() {
                ADImageViewer viewer = ADImageViewer.this;
                Objects.requireNonNull(viewer);
                int i = ADImageViewer.ZERO;
                // Resets the state so a later startCountdown runs the full length and re-evaluates
                // the skip button. The simulated skip click then cancels the timer and calls the
                // finish listener.
                ADImageViewer.this.elapsedSeconds = -1;
                ADImageViewer.this.skipShown = false;
                TextView textView = ADImageViewer.this.skipButton;
                textView.callOnClick();
            }

            @Override // android.os.CountDownTimer
            public void onTick(long millisUntilFinished) {
                boolean z;
                ADImageViewer.this.elapsedSeconds++;
                TextView textView = ADImageViewer.this.countDownText;
                textView.setText(String.valueOf(ADImageViewer.this.getAdsTotalTime() - ADImageViewer.this.elapsedSeconds));
                ADImageViewer viewer = ADImageViewer.this;
                if (!viewer.skipShown) {
                    int skipMinTime = viewer.getSkipMinTime();
                    int i = ADImageViewer.this.elapsedSeconds;
                    // Only a positive skipMinTime reveals the button here, once that many seconds
                    // have passed. Zero is handled in startCountdown, and a negative value never
                    // shows it.
                    if (1 <= skipMinTime) {
                        z = skipMinTime <= i;
                    } else {
                        z = false;
                    }
                    if (z) {
                        TextView textView2 = ADImageViewer.this.skipButton;
                        textView2.setVisibility(0);
                        ADImageViewer.this.skipShown = true;
                    }
                }
            }
        }.start();
    }

    public final void cancelTimer() {
        CountDownTimer countDownTimer2 = this.countDownTimer;
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
    }
}
