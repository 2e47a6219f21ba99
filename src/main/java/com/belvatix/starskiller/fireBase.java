/*
 * Bridges the Cocos2d-x game to Firebase Analytics and to an interstitial and a rewarded-video ad
 * from the com.anythink SDK, all through static state. Analytics setters turn small integer codes
 * into user properties. initMobileAds creates and loads both ads; failed loads are retried on
 * one-shot timers, and closed ads are reloaded after a short delay. Ad events reach the game
 * through JniHelper and the native methods, mostly posted to the GL thread. mactivity must be
 * assigned before initMobileAds, dip2px or any show call, and mFirebaseAnalytics before the
 * analytics setters.
 */
package com.belvatix.starskiller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnoren.jni.JniHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class fireBase{
    /**
     * Written by isRewardedVideo and cleared when a rewarded video closes.
     */
    static  boolean RV_AD;
    public static Activity mactivity;
    public static Context mcontext;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static String getVerName = "";
    /**
     * Limit on consecutive failed loads that get the normal retry delay; each counter is reset by
     * a successful load or a close.
     */
    private static int MAX_NUMBER_OF_RETRIES = 3;
    private static int mRewardVideoAdTryCounter;
    private static int mInterstitialAdCounter;

    /**
     * Codes 1 to 3 become "1" to "3"; any other value, including 0, sets the property to the empty
     * string.
     */
    public static void PayingUsers(int var) {
        String level = "";
        if (var == 1) {
            level = "1";
        } else if (var == 2) {
            level = "2";
        } else if (var == 3) {
            level = "3";
        }
        mFirebaseAnalytics.setUserProperty("Paying_users", level);
    }

    /**
     * Only 1 and 2 are mapped; any other code stores the empty string.
     */
    public static void PaidDesire(int var) {
        String level = "";
        if (var == 1) {
            level = "1";
        } else if (var == 2) {
            level = "2";
        }
        mFirebaseAnalytics.setUserProperty("Paid_desire", level);
    }

    /**
     * Codes 1 to 4 map to their digit; anything else stores the empty string.
     */
    public static void UserProgress(int var) {
        String level = "";
        if (var == 1) {
            level = "1";
        } else if (var == 2) {
            level = "2";
        } else if (var == 3) {
            level = "3";
        }else if (var == 4) {
            level = "4";
        }


        mFirebaseAnalytics.setUserProperty("User_progress", level);
    }

    /**
     * Nulling the fields lets onResume, onPause, the retry timers and the reloads after a close
     * skip the released ads.
     */
    public static void onDestroy() {
        // Destroy an interstitial ad.
        if (null != mInterstitialAd) {
            mInterstitialAd.onDestory();
            mInterstitialAd = null;
        }
        // Released the same way as the interstitial, so the null checks in the listeners and
        // timers stop them from reloading a destroyed ad.
        if(null != mRewardedVideoAd){
            mRewardedVideoAd.onDestory();
            mRewardedVideoAd = null;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dip2px(float dpValue) {
        float density = mactivity.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Only the rewarded-video setup releases an earlier instance before creating a new one.
     */
    public static void initMobileAds() {
        initnterstitial();
        initRewardedVideo();
    }

    /** 广告加载 */
    /** 插屏广告*/
    public static ATInterstitial mInterstitialAd;
    /**
     * Builds the interstitial, attaches its listener, then starts the first load; the listener
     * drives all later reloads.
     */
    public static void initnterstitial() {
        mInterstitialAd = new ATInterstitial(mactivity, MyApplication.mPlacementId_interstitial);
        mInterstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {

                // A success restarts the retry budget, so the next run of failures again gets up
                // to three retries.
                mInterstitialAdCounter = 0;
                Log.e("fireBase", "Code to be executed when an ad finishes loading.");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError errorCode) {
                Log.e("InitAdLoadFail","error："+errorCode.printStackTrace());
                // The counter goes up before the check, so failures 1, 2 and 3 each schedule a
                // reload 20 s later; from the fourth, nothing is scheduled here.
                mInterstitialAdCounter = mInterstitialAdCounter + 1;
                if (mInterstitialAdCounter <= MAX_NUMBER_OF_RETRIES) {
                    // Each retry gets its own Timer, and run cancels it so its thread ends after
                    // the one shot.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            // onDestroy may have nulled the field during the 20 s wait.
                            if (mInterstitialAd != null) {
                                mInterstitialAd.load();
                            }
                        }
                    }, 20000);
                }
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo entity) {
                Log.e("fireBase", "Code to be executed when the ad is displayed.");
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo entity) {
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo entity) {
                Log.e("fireBase", "加载失败继续加载插屏广告");
                // After a 200 ms delay the work moves to the GL thread, so the game's close
                // callback, the reload and the counter reset all happen there.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // The cast requires Cocos2dxActivity.getContext() to return a
                        // Cocos2dxActivity.
                        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                        activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                JniHelper.onInterAdDis();
                                if (mInterstitialAd != null) {
                                    mInterstitialAd.load();
                                }
                                mInterstitialAdCounter = 0;
                            }
                        });
                    }
                },200);

                // Code to be executed when the interstitial ad is closed.
            }

            @Override
            public void onInterstitialAdVideoStart() {
            }

            @Override
            public void onInterstitialAdVideoEnd() {
                Log.e("fireBase", "加载失败继续加载插屏广告");
            }

            @Override
            public void onInterstitialAdVideoError(AdError errorCode) {
                Log.e("InterAdVideoError","error："+errorCode.printStackTrace());
            }
        });
        mInterstitialAd.load();
    }

    /**
     * Implemented in native code; setRewaredVideoReady tells the game whether a rewarded video can
     * be shown.
     */
    public static native void setRewaredVideoReady(boolean data);
    public static native void watchVideoSucc(int data);
    /**
     * Runs on the UI thread and needs initnterstitial to have run. If no ad is ready it only logs,
     * and no load is started here.
     */
    public static void showInterstitial() {
        fireBase.mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mInterstitialAd.isAdReady()) {
                    Log.e("fireBase", "播放 admod interstitial广告");
                    mInterstitialAd.show();
                } else {
                    Log.d("fireBase", "The interstitial wasn't loaded yet.");
                }
            }
        });
    }

    /** 视频广告 */
    public static ATRewardVideoAd mRewardedVideoAd;
    private static boolean rewardedVideoLoaded;
    /**
     * Releases any earlier instance first, then creates the ad, wires its listener and loads.
     */
    static void initRewardedVideo() {
        Log.e("fireBase", "初始化");

        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.onDestory();
            mRewardedVideoAd = null;
        }
        mRewardedVideoAd = new ATRewardVideoAd(mactivity, MyApplication.mPlacementId_rewardvideo);
        mRewardedVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                // On load the game is marked ready, the retry count restarts and JniHelper is
                // notified.
                rewardedVideoLoaded = true;
                setRewaredVideoReady(true);
                mRewardVideoAdTryCounter = 0;
                JniHelper.onRewardedVideoAdRecived();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError errorCode) {
                // Rewarded video failed to load
                Log.e("RewardedAdFailed","error："+errorCode.printStackTrace());
                // A failure that arrives after onDestroy is ignored.
                if (null == mRewardedVideoAd) {
                    return;
                }
                // Readiness is cleared only when no ad is cached, so a failed extra load does not
                // hide an ad that can still play.
                if (!mRewardedVideoAd.isAdReady()) {
                    setRewaredVideoReady(false);
                }
                // Failures 1 to 3 retry after 15 s. From the fourth, each failure retries after 30
                // s with no upper limit, until a load succeeds or a close resets the count.
                mRewardVideoAdTryCounter = mRewardVideoAdTryCounter + 1;
                if (mRewardVideoAdTryCounter <= MAX_NUMBER_OF_RETRIES) {
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            if (mRewardedVideoAd != null) {
                                mRewardedVideoAd.load();
                            }
                        }
                    }, 15000);
                }else {
                    // Same one-shot timer pattern as the short retry, only with the longer delay.
                    Timer timer2 = new Timer();
                    timer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer2.cancel();
                            if (mRewardedVideoAd != null) {
                                mRewardedVideoAd.load();
                            }
                        }
                    }, 30000);
                }

            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                // Rewarded video started playing
                JniHelper.onRewardedVideoAdPlaying();
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError errorCode, ATAdInfo entity) {
                Log.e("RewardedAdPlayFailed","error："+errorCode.printStackTrace());
                // Rewarded video failed to play
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo entity) {
                // Rewarded video ad closed
                RV_AD = false;
                rewardedVideoLoaded = false;
                setRewaredVideoReady(false);
                fireBase.onRewardedVideoAdClosed();
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                // Rewarded video is clicked
            }

            @Override
            public void onReward(ATAdInfo entity) {
                // The reward callback is queued on the GL thread by tiaoyongWatch, not run on the
                // SDK's callback thread.
                needReward = true;
                tiaoyongWatch();
            }
        });
        mRewardedVideoAd.load();
    }

    /**
     * Waits 200 ms, then on the GL thread tells the game the video closed, resets the retry count
     * and starts a fresh load.
     */
    public static void onRewardedVideoAdClosed() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        JniHelper.onRewardedVideoAdClosed();
                        mRewardVideoAdTryCounter = 0;
                        if (mRewardedVideoAd != null) {
                            mRewardedVideoAd.load();
                        }
                    }
                });
            }
        },200);
    }

    private static boolean needReward;
    /**
     * queueEvent runs the runnable on the GL thread, the same thread the other JniHelper callbacks
     * use.
     */
    static void tiaoyongWatch() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                JniHelper.onRewardedVideoAdRewarded();
            }
        });
    }

    static void tiaoyongNoWatch() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    static void tiaoyongPlayingVideo() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * false hides the banner and true shows it.
     */
    public static void showBanner(boolean b) {
        if(!b)
        {
            hideBanner();
        }
        else{
            showBanner();
        }
    }

    public static void showBanner(){

    }

    public static void hideBanner(){

    }

    private static int videoCode;

    /**
     * Runs on the UI thread. The game is told "not ready" before the check, so the flag stays
     * false even when no ad is shown, until the next load success sets it again.
     */
    public static void showRewardedVideo(int vcode) {
        fireBase.mactivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                needReward = false;
                videoCode = vcode;
                setRewaredVideoReady(false);
                // If no ad is ready nothing plays and no callback follows.
                if (null != mRewardedVideoAd && mRewardedVideoAd.isAdReady()) {
                    mRewardedVideoAd.show();
                    Log.e("fireBase", "激励广告 facebook Rewarded Video广告"+videoCode);

                }
            }
        });
    }

    /**
     * Returns the current readiness from any thread and records it in RV_AD.
     */
    public static boolean isRewardedVideo() {
        RV_AD = null != mRewardedVideoAd && mRewardedVideoAd.isAdReady();
        return RV_AD;
    }

    /**
     * Returns the static field, which stays "" unless something assigns it.
     */
    public static String getVerName(){
        return getVerName;
    }

    /**
     * Forwards lifecycle events; the null checks cover calls before initMobileAds or after
     * onDestroy.
     */
    public static void onResume() {
        if(null != mRewardedVideoAd){
            mRewardedVideoAd.onResume();
        }
        if(null != mInterstitialAd){
            mInterstitialAd.onResume();
        }
    }
    /**
     * Same null-guarded forwarding as onResume, for the pause event.
     */
    public static void onPause() {
        if(null != mRewardedVideoAd){
            mRewardedVideoAd.onPause();
        }
        if(null != mInterstitialAd){
            mInterstitialAd.onPause();
        }
    }

}
