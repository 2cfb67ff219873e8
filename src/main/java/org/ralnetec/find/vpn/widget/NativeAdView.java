package org.ralnetec.find.vpn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the ad network's native ad: loadAd() shows a placeholder reading "Ad";
 * onActivityStop() pauses a shown ad (hides it) and onActivityStart() resumes it.
 */
public class NativeAdView extends FrameLayout {
    private TextView ad;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd() {
        if (ad == null) {
            ad = new TextView(getContext());
            ad.setText("Ad");
            addView(ad);
        }
        ad.setVisibility(VISIBLE);
    }

    public void onActivityStart() {
        if (ad != null) {
            ad.setVisibility(VISIBLE);
        }
    }

    public void onActivityStop() {
        if (ad != null) {
            ad.setVisibility(GONE);
        }
    }
}
