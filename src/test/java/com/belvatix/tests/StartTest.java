package com.belvatix.tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.fireBase;
import com.ixrotra.PluginClass;
import com.utils.LifeRegressionReceiver;
import com.utils.WeChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The start: Android launches AppActivity from the manifest, and it joins the parts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startJoinsThePartsAndLifecycleReachesThem() {
        ActivityController<AppActivity> controller = Natives.launch();
        AppActivity activity = controller.get();

        assertSame(activity, fireBase.mactivity);
        assertSame(activity, fireBase.mcontext);
        assertNotNull(fireBase.mFirebaseAnalytics);
        assertEquals("1.0.0", fireBase.getVerName());
        assertNotNull(fireBase.mInterstitialAd);
        assertNotNull(fireBase.mRewardedVideoAd);
        assertSame(activity, PluginClass.getPluginClass().getMainActivity());
        assertNotNull(WeChat.api);
        assertTrue(Natives.calls.contains("OnPushChanelAndOpr GooglePlay 0"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        assertEquals(LifeRegressionReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        controller.pause().resume().pause().stop().destroy();
        assertNull(fireBase.mInterstitialAd);
        assertNull(fireBase.mRewardedVideoAd);
    }
}
