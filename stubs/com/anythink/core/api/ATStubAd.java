// Stand-in for what the AnyThink ad network's ad formats share (not served on any registry): a
// placement id fills or fails, a filled ad is ready until it is shown, and every callback comes
// on the main thread after the call that caused it has returned. No ad server is asked.
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class ATStubAd {
    private final String placementId;
    private boolean ready;
    private boolean destroyed;

    protected ATStubAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Fills for any non-empty placement id; an empty one fails. */
    public void load() {
        post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                onLoadFail(new AdError("4001", "placement id is empty"));
            } else {
                ready = true;
                onLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready && !destroyed;
    }

    public void show() {
        if (isAdReady()) {
            ready = false;
            post(this::onPlay);
        }
    }

    public void onDestory() {
        destroyed = true;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    private void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) {
                callback.run();
            }
        });
    }

    protected abstract void onLoaded();

    protected abstract void onLoadFail(AdError error);

    /** Plays a shown ad to its end, giving the listener each step in order. */
    protected abstract void onPlay();
}
