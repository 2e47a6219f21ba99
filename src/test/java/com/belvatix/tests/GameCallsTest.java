/*
 * Each test launches AppActivity through Natives.launch and then calls PluginClass, fireBase or
 * JniHelper as the game would. The asserts check what Robolectric records: log lines, started
 * intents, the clipboard, shadowed network state and the SIM operator. The analytics test clears
 * the log first, so the expected list holds only the entries these calls produce, in call order.
 * The intent test reads started activities one at a time with getNextStartedActivity, so each
 * assert sees the intent of the call just before it.
 */
package com.belvatix.tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.fireBase;
import com.ixrotra.PluginClass;
import com.welnoren.jni.JniHelper;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game's calls that the start alone makes work: analytics, intents, clipboard, network, device info, exit. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    @Test
    public void analyticsReachFirebase() {
        Natives.launch();
        ShadowLog.clear();
        PluginClass.UMStartLevel("3");
        PluginClass.UMFailLevel("3");
        PluginClass.UMFinishLevel("4");
        PluginClass.UMBuy("gem", 2, 2.5);
        PluginClass.UMUse("gem", 1, 3.9);
        PluginClass.UMEvent("tap");
        // UmentEvent takes a string or a number value, and both are expected under the event name
        // as key=value.
        PluginClass.UmentEvent("shop", "item", "sword");
        PluginClass.UmentEvent("shop", "count", 5);
        fireBase.PayingUsers(3);
        fireBase.PayingUsers(4);
        fireBase.PaidDesire(2);
        fireBase.PaidDesire(3);
        fireBase.UserProgress(4);
        fireBase.UserProgress(5);
        // The expected prices are price=250 for 2.5 and price=3 for 3.9. Each user property set a
        // second time, with 4, 3 and 5, is expected with an empty value.
        assertEquals(Arrays.asList("event start_level id=3", "event end_level id=3 result=fail", "event end_level id=4 result=finish",
                "event Buy eventID=gem num=2 price=250", "event Use eventID=gem num=1 price=3", "event tap eventID=tap",
                "event shop item=sword", "event shop count=5",
                "user property Paying_users=3", "user property Paying_users=", "user property Paid_desire=2",
                "user property Paid_desire=", "user property User_progress=4", "user property User_progress="),
                ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg).collect(Collectors.toList()));
    }

    @Test
    public void storeUrlAndEmailIntents() {
        AppActivity activity = Natives.launch().get();
        PluginClass.callViewInMarket();
        // The store link is built from the package id.
        assertEquals("market://details?id=com.belvatix.starskiller", shadowOf(activity).getNextStartedActivity().getDataString());
        JniHelper.redirectUrl("https://game.example/news");
        Intent url = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://game.example/news", url.getDataString());

        PluginClass.sendEmail("Help", "Level 5 is stuck");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT, so the mail fields are read from
        // that inner intent.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[] {"support@publisher.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Level 5 is stuck", email.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("message/rfc822", email.getType());

        // With no store app to open the page, the error is caught.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities(true) makes the shadow application throw for an intent that no activity
        // handles, so moreGame's store intent starts nothing and leaves one log entry.
        JniHelper.moreGame();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowLog.getLogsForTag("callViewInMarket error").size());
    }

    @Test
    public void clipboardTakesTheText() {
        AppActivity activity = Natives.launch().get();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        PluginClass.copyToClipboard("invite 42");
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // JniHelper.copy replaces the clip that copyToClipboard set.
        JniHelper.copy("room 7");
        assertEquals("room 7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void networkCheckFollowsTheConnectedNetworks() {
        AppActivity activity = Natives.launch().get();
        assertTrue(PluginClass.isNetworkAvailable());
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            // Each network is marked available but disconnected, and that alone turns the answer
            // false, so availability without a connection does not count.
            shadowOf(connectivity).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertFalse(PluginClass.isNetworkAvailable());
    }

    @Test
    public void deviceAndAppInfo() {
        AppActivity activity = Natives.launch().get();
        assertEquals("com.belvatix.starskiller", JniHelper.getPackId());
        assertEquals("1.0.0", JniHelper.getVersion());
        assertEquals("GooglePlay", JniHelper.getChanel());

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // 46000, 46002 and 46007 map to OPERATOR_YD, 46001 to OPERATOR_LT, 46003 to OPERATOR_DX,
        // and any other code, null included, to OPERATOR_IVALID; getSimOperator returns the raw
        // code unchanged.
        String[] codes = {"46000", "46002", "46007", "46001", "46003", "31026", null};
        int[] operators = {JniHelper.OPERATOR_YD, JniHelper.OPERATOR_YD, JniHelper.OPERATOR_YD, JniHelper.OPERATOR_LT,
                JniHelper.OPERATOR_DX, JniHelper.OPERATOR_IVALID, JniHelper.OPERATOR_IVALID};
        for (int i = 0; i < codes.length; i++) {
            shadowOf(telephony).setSimOperator(codes[i]);
            // The code serves as the assert message, so a failure names the operator code that
            // broke.
            assertEquals(codes[i], operators[i], JniHelper.getOprFromManager());
            assertEquals(codes[i], JniHelper.getSimOperator());
        }
    }

    @Test
    public void exitGameFinishesTheActivity() {
        AppActivity activity = Natives.launch().get();
        JniHelper.exitGame();
        assertTrue(activity.isFinishing());
    }
}
