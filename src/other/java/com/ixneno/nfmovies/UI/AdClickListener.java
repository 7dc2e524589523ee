package com.ixneno.nfmovies.ui;

import android.view.View;

import r.j;
import r.p.b.a;

public final class AdClickListener implements View.OnClickListener {
    public final int type;
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        if (i == 0) {
            ((ADImageViewer) this.target).cancelTimer();
            a<j> onFinishedListener = ((ADImageViewer) this.target).getOnFinishedListener();
            if (onFinishedListener != null) {
                onFinishedListener.invoke();
            }
        } else if (i == 1) {
            ((ADImageViewer) this.target).openClickAdLink();
        } else {
            // Any type other than 0 or 1 throws a NullPointerException.
            throw null;
        }
    }

    public AdClickListener(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }
}
