package com.belvatix.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.fireBase;
import com.ixrotra.PluginClass;
import com.welnoren.jni.JniHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the app's calls into the absent native library, and launches the app as Android does. */
public final class Natives {
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());

    static {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
    }

    private static void record(String call) {
        calls.add(call);
    }

    /** Waits for a native call from the timers or the GL thread, running the main looper meanwhile. */
    static void await(String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!calls.contains(call)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no native call " + call + " in " + calls);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity named by the manifest, with the config fetch aimed at this machine. */
    static ActivityController<AppActivity> launch(String configUrl) {
        PluginClass.ConfigURL = configUrl;
        calls.clear();
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppActivity.class, intent).setup();
    }

    static ActivityController<AppActivity> launch() {
        return launch("http://127.0.0.1:1/get_config");
    }

    @Implements(JniHelper.class)
    public static class ShadowJniHelper {
        @Implementation
        protected static void OnPushChanelAndOpr(String chanel, int opr) {
            record("OnPushChanelAndOpr " + chanel + " " + opr);
        }

        @Implementation
        protected static void OnLoginedCallBack(int result, String userId, String userName) {
            record("OnLoginedCallBack " + result + " " + userId + " " + userName);
        }

        @Implementation
        protected static void onSharedSuccess() {
            record("onSharedSuccess");
        }

        @Implementation
        protected static void onSharedImageSuccess() {
            record("onSharedImageSuccess");
        }

        @Implementation
        protected static void onInterAdDis() {
            record("onInterAdDis");
        }

        @Implementation
        protected static void onRewardedVideoAdRecived() {
            record("onRewardedVideoAdRecived");
        }

        @Implementation
        protected static void onRewardedVideoAdPlaying() {
            record("onRewardedVideoAdPlaying");
        }

        @Implementation
        protected static void onRewardedVideoAdClosed() {
            record("onRewardedVideoAdClosed");
        }

        @Implementation
        protected static void onRewardedVideoAdRewarded() {
            record("onRewardedVideoAdRewarded");
        }
    }

    @Implements(fireBase.class)
    public static class ShadowFireBase {
        @Implementation
        protected static void setRewaredVideoReady(boolean data) {
            record("setRewaredVideoReady " + data);
        }
    }

    @Implements(PluginClass.class)
    public static class ShadowPluginClass {
        @Implementation
        protected static void paySucc(String levelNum) {
            record("paySucc " + levelNum);
        }
    }
}
