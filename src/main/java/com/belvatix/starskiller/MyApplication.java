/*
 * Holds the Application in a static field set by onCreate, so the static getters can reach Android
 * services without being handed a Context. getChannel reads the CHANNEL entry of the application's
 * manifest meta-data and answers an empty string if the package lookup fails. getVerName asks
 * JniHelper, not the PackageManager. The placement ids are public and mutable, and AdsTest swaps
 * them before a launch.
 */
package com.belvatix.starskiller;

import android.app.Application;
import android.content.pm.PackageManager;

import com.welnoren.jni.JniHelper;

/**
 * The app's Application: the instance, the channel from the manifest's meta-data, the version name
 * and the ad placement ids.
 */
public class MyApplication extends Application {
    // 替换为广告平台申请到的广告位id
    public static String mPlacementId_interstitial = "YOUR_INTERSTITIAL_PLACEMENT_ID";
    public static String mPlacementId_rewardvideo = "YOUR_REWARDVIDEO_PLACEMENT_ID";

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static String getChannel() {
        try {
            return instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVerName() {
        return JniHelper.getVersion();
    }
}
