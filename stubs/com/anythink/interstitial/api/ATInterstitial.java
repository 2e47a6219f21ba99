// Stand-in for the AnyThink ad network's interstitial (com.anythink.interstitial.api), not served
// on any registry. A shown ad gives show, then close.
package com.anythink.interstitial.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATStubAd;
import com.anythink.core.api.AdError;

public class ATInterstitial extends ATStubAd {
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLoaded() {
        listener.onInterstitialAdLoaded();
    }

    @Override
    protected void onLoadFail(AdError error) {
        listener.onInterstitialAdLoadFail(error);
    }

    @Override
    protected void onPlay() {
        ATAdInfo info = new ATAdInfo();
        listener.onInterstitialAdShow(info);
        listener.onInterstitialAdClose(info);
    }
}
