/*
 * Stand-in for the ad SDK's banner view (ad services are not rebuilt here): a blank view that
 * keeps the last request it was asked to load until it is destroyed (nothing reads its size or
 * unit id, so they are not kept). It shows no ad, but measures as a banner does: as wide as its
 * container and 50dp high (a smart banner on a phone).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdRequest adRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void destroy() {
        adRequest = null;
    }

    public AdRequest getAdRequest() {
        return adRequest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                Math.round(50 * getResources().getDisplayMetrics().density));
    }
}
