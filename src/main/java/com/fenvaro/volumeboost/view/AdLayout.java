package com.fenvaro.volumeboost.view;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.ads.AdsHelper;

/**
 * The banner's place on a screen: loadAd shows the banner in it, removeAd clears it for good.
 */
public class AdLayout extends FrameLayout {
    private boolean removed;

    public AdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd() {
        if (!removed) {
            AdsHelper.getInstance((Application) getContext().getApplicationContext()).showBanner(getContext(), this);
        }
    }

    public void removeAd() {
        removed = true;
        removeAllViews();
    }
}
