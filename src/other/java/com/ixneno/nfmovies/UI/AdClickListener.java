/*
 * Dispatches clicks for ADImageViewer by type code: 0 stops the countdown and runs the finish
 * listener, 1 opens the ad link. The target is cast to ADImageViewer on each click.
 */
package com.ixneno.nfmovies.ui;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    @Override
    public final void onClick(View view) {
        if (this.type == 0) {
            ((ADImageViewer) this.target).cancelTimer();
            // Read at click time, so a listener set after construction applies; null skips it.
            Function0<Unit> onFinishedListener = ((ADImageViewer) this.target).getOnFinishedListener();
            if (onFinishedListener != null) {
                onFinishedListener.invoke();
            }
        } else if (this.type == 1) {
            ((ADImageViewer) this.target).openClickAdLink();
        } else {
            // Any type other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }

    public AdClickListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }
}
