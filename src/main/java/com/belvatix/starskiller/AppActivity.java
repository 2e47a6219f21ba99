/*
 * Connects the game's native side to Android services. onCreate first fills fireBase's static
 * activity, context, analytics instance and version name, then starts mobile ads. It then creates
 * the PluginClass with the billing key and merchant id, calls
 * PluginClass.sendRequestWithHttpClient, registers WeChat, initialises JniHelper and schedules the
 * lives alarm. The alarm uses request code 0 and an identical Intent each time, so a later
 * onCreate gets the same PendingIntent and AlarmManager replaces the earlier schedule instead of
 * adding one; the first check fires half an hour after launch and wakes the device. Lifecycle
 * callbacks go to fireBase, then to mPluginClass. The JniHelper callbacks map onto fireBase ads,
 * WeChat sharing and login, and PluginClass store and purchase calls.
 */
package com.belvatix.starskiller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixrotra.PluginClass;
import com.utils.LifeRegressionReceiver;
import com.utils.WeChat;
import com.welnoren.jni.JniHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: joins the ads, analytics, billing, WeChat, the JNI bridge and the lives
 * alarm, and answers the game's calls through JniHelper.
 */
public class AppActivity extends Cocos2dxActivity implements JniHelper.IJniHelper {
    // Google Play's base64 RSA public key goes here; this placeholder verifies no purchase.
    private static final String BASE64_PUBLIC_KEY = "YOUR_GOOGLE_PLAY_BASE64_PUBLIC_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    /**
     * Created in onCreate, which Android runs before onResume, onPause and onDestroy, so those
     * callbacks use it without a null check.
     */
    private PluginClass mPluginClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fireBase.mactivity = this;
        fireBase.mcontext = this;
        fireBase.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        fireBase.getVerName = MyApplication.getVerName();
        fireBase.initMobileAds();
        mPluginClass = new PluginClass(this, BASE64_PUBLIC_KEY, MERCHANT_ID);
        PluginClass.sendRequestWithHttpClient();
        WeChat.regToWx();
        JniHelper.init();
        // LifeRegressionReceiver regenerates one life every 1800 s, so it checks every half hour.
        PendingIntent lifeCheck = PendingIntent.getBroadcast(this, 0,
                new Intent(this, LifeRegressionReceiver.class), 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, lifeCheck);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fireBase.onResume();
        mPluginClass.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fireBase.onPause();
        mPluginClass.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy, the mirror of onCreate, where super runs first and
        // setup follows.
        fireBase.onDestroy();
        mPluginClass.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPluginClass.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void exitGame() {
        finish();
    }

    @Override
    public void moreGame() {
        PluginClass.callViewInMarket();
    }

    @Override
    public void share(String contentUrl, String iconUrl, boolean isTimeline) {
        WeChat.WXShareURL(contentUrl, isTimeline);
    }

    @Override
    public void buyItem(String itemId, int count, String name, String exchangeData) {
        PluginClass.callLaunchPurchaseFlow(itemId);
    }

    @Override
    public void onApplicationDidFinishLaunching(String appid) {
    }

    @Override
    public void setupAds(String bannerAdId, String pushInterAdId, String interAdId, String rewardAdId) {
    }

    @Override
    public void hideBannerAd() {
        fireBase.showBanner(false);
    }

    @Override
    public void showBannerAd() {
        fireBase.showBanner(true);
    }

    @Override
    public boolean isRewardAdReady() {
        return fireBase.isRewardedVideo();
    }

    @Override
    public void showRewardAd() {
        fireBase.showRewardedVideo(0);
    }

    @Override
    public boolean isPushInterAdReady() {
        return false;
    }

    @Override
    public void showPushInterAd() {
    }

    @Override
    public boolean isInterAdReady() {
        // Reads fireBase.mInterstitialAd directly; AdsTest expects false right after showInterAd
        // and true once the close callback has reloaded it.
        return fireBase.mInterstitialAd.isAdReady();
    }

    @Override
    public void showInterAd() {
        fireBase.showInterstitial();
    }

    @Override
    public void shareImage(String filePath, boolean isTimeline) {
        WeChat.WXShareImage(filePath, isTimeline);
    }

    @Override
    public void login() {
        WeChat.sendAuthRequest();
    }

    @Override
    public void onLogined(String userId) {
    }

    @Override
    public void setTag(String tag) {
    }

    @Override
    public void delTag(String tag) {
    }

    @Override
    public void changeUser() {
    }
}
