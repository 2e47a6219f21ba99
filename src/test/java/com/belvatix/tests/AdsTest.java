/*
 * Launches AppActivity through Natives.launch and drives the ad calls the game makes via
 * JniHelper. It checks the readiness answers and the order of the strings gathered in
 * Natives.calls. Natives.await blocks until a named entry arrives, so the tests can follow ads
 * that finish asynchronously. The tests destroy the activity while callbacks or retries are still
 * pending and then expect Natives.crashes to be empty, which checks that late callbacks do no
 * harm. The failure test swaps MyApplication's static placement ids and restores them in finally,
 * because every later launch in the same JVM shares them.
 */
package com.belvatix.tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.MyApplication;
import com.welnoren.jni.JniHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Interstitial and rewarded video, as the game asks for them through JniHelper. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void rewardedVideoFromFillToRewardAndReload() throws Exception {
        ActivityController<AppActivity> controller = Natives.launch();
        assertTrue(Natives.calls.contains("setRewaredVideoReady true"));
        assertTrue(Natives.calls.contains("onRewardedVideoAdRecived"));
        assertTrue(JniHelper.isRewardAdReady());

        // Clearing first makes index 0 the first entry that the show itself causes.
        Natives.calls.clear();
        JniHelper.showRewardAd();
        // Readiness drops the moment the ad is shown, before it closes.
        assertFalse(JniHelper.isRewardAdReady());
        Natives.await("onRewardedVideoAdClosed");
        Natives.await("onRewardedVideoAdRecived");

        List<String> calls = new ArrayList<>(Natives.calls);
        assertEquals("setRewaredVideoReady false", calls.get(0));
        // The chain runs playing, rewarded, closed, then ready again: the reward comes before the
        // close, and the reload after it.
        assertTrue(calls.indexOf("onRewardedVideoAdPlaying") < calls.indexOf("onRewardedVideoAdRewarded"));
        assertTrue(calls.indexOf("onRewardedVideoAdRewarded") < calls.indexOf("onRewardedVideoAdClosed"));
        assertTrue(calls.indexOf("onRewardedVideoAdClosed") < calls.indexOf("setRewaredVideoReady true"));
        // Asked from a fresh thread, readiness still answers true, so it does not depend on the
        // calling thread.
        FutureTask<Boolean> ready = new FutureTask<>(JniHelper::isRewardAdReady);
        new Thread(ready).start();
        assertTrue(ready.get());

        // Closed, then destroyed before the reload 200 ms later.
        Natives.calls.clear();
        JniHelper.showRewardAd();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        Natives.await("onRewardedVideoAdClosed");
        Thread.sleep(100);
        assertTrue(Natives.crashes.isEmpty());
    }

    @Test
    public void interstitialFromShowToCloseAndReload() throws Exception {
        Natives.launch();
        assertTrue(JniHelper.isInterAdReady());

        JniHelper.showInterAd();
        assertFalse(JniHelper.isInterAdReady());
        // A second show while nothing is loaded only logs the fireBase message.
        JniHelper.showInterAd();
        assertTrue(ShadowLog.getLogsForTag("fireBase").stream()
                .anyMatch(log -> log.msg.equals("The interstitial wasn't loaded yet.")));

        Natives.await("onInterAdDis");
        assertTrue(JniHelper.isInterAdReady());
    }

    @Test
    public void failedLoadsReportNotReady() throws Exception {
        String interstitial = MyApplication.mPlacementId_interstitial;
        String rewarded = MyApplication.mPlacementId_rewardvideo;
        MyApplication.mPlacementId_interstitial = "";
        MyApplication.mPlacementId_rewardvideo = "";
        try {
            ActivityController<AppActivity> controller = Natives.launch();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Natives.calls.contains("setRewaredVideoReady false"));
            assertFalse(Natives.calls.contains("onRewardedVideoAdRecived"));
            assertFalse(JniHelper.isRewardAdReady());
            assertFalse(JniHelper.isInterAdReady());
            // Releases the ads, so the pending retries load nothing.
            controller.pause().stop().destroy();
            // The long sleep gives any retries queued before destroy time to fire before crashes
            // is checked.
            Thread.sleep(20500);
            assertTrue(Natives.crashes.isEmpty());
        } finally {
            MyApplication.mPlacementId_interstitial = interstitial;
            MyApplication.mPlacementId_rewardvideo = rewarded;
        }
    }
}
