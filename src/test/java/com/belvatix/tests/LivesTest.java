/*
 * Drives LifeRegressionReceiver.checkLifeFull against the game's Cocos2dxPrefsFile preferences,
 * rewriting them for each case, plus one full run of the alarm AppActivity schedules. The receiver
 * refuses at night, so each test first moves the default time zone until the local hour is noon,
 * and @After restores the JVM-wide default. The rules covered are: no push without the not-playing
 * flag, none while an infinite life runs, none before lives are full, and each push makes the next
 * wait longer, up to a cap.
 */
package com.belvatix.tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.belvatix.starskiller.AppActivity;
import com.utils.LifeRegressionReceiver;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "Life is Full" notification and the rules that decide it. */
@RunWith(RobolectricTestRunner.class)
public class LivesTest {
    private final TimeZone zone = TimeZone.getDefault();
    private SharedPreferences prefs;
    private long now;

    /** Sets the default time zone so that the local hour is the given one now, whatever the hour in UTC. */
    private static void localHour(int hour) {
        int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
        // Adding 36 keeps the sum positive before the modulo, and the result lies in -12 to 11.
        // For noon with UTC at 03, (12 - 3 + 36) % 24 - 12 gives 9, so GMT+09:00.
        int offset = (hour - utcHour + 36) % 24 - 12;
        // %+03d always writes a sign and two digits, such as +09 or -05.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Before
    public void daytime() {
        localHour(12);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
        now = System.currentTimeMillis() / 1000;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void alarmPostsLifeIsFullWhichOpensTheGame() throws Exception {
        AppActivity activity = Natives.launch().get();
        prefs.edit().putBoolean("ISPLAINGGAME", false).putInt("KUserHeart", 6).commit();
        // Sending the scheduled alarm's PendingIntent and idling the main looper delivers the
        // broadcast to LifeRegressionReceiver as the real alarm would.
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(LifeRegressionReceiver.NOTIFICATION_ID);
        assertEquals("Life is Full", shadowOf(notification).getContentTitle().toString());
        assertEquals(AppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private boolean check(Object... keysAndValues) {
        // Clearing first means each case sees only the keys it lists; LASTPUSHTIME goes in as a
        // String because it is stored and read back as one.
        SharedPreferences.Editor editor = prefs.edit().clear();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else {
                editor.putInt(key, ((Number) value).intValue());
            }
        }
        editor.commit();
        return new LifeRegressionReceiver().checkLifeFull(prefs);
    }

    @Test
    public void pushRules() {
        assertFalse("the game has not written its flag", check("KUserHeart", 6));
        assertFalse("playing", check("ISPLAINGGAME", true, "KUserHeart", 6));
        assertFalse("infinite life left", check("ISPLAINGGAME", false, "KUserHeart", 6,
                "TotalInfiniteLife", 3600, "LastBuyFullLifeTime", now - 100));
        // 3500 s since the last life added counts for one more life, reaching 5; 3700 s counts for
        // two, reaching 6.
        assertFalse("5 lives", check("ISPLAINGGAME", false, "KUserHeart", 4, "LAST_LIFE_ADD_TIME", now - 3500));
        assertTrue("4 lives and two regenerated", check("ISPLAINGGAME", false, "KUserHeart", 4, "LAST_LIFE_ADD_TIME", now - 3700));

        assertTrue(check("ISPLAINGGAME", false, "KUserHeart", 6));
        long saved = Long.parseLong(prefs.getString("LASTPUSHTIME", "0"));
        assertTrue(saved >= now && saved <= now + 5);
        assertEquals(1, prefs.getInt("PUSHMUCHTIMES", 0));
        // The push just made stored PUSHMUCHTIMES 1 and LASTPUSHTIME as now, so an immediate
        // recheck has to wait out the hour.
        assertFalse("one push waits an hour", new LifeRegressionReceiver().checkLifeFull(prefs));

        // With two pushes, 7100 s is too soon and 7300 s is enough, which puts the limit between
        // them, as a two-hour wait of 7200 s would.
        assertFalse("two pushes wait two hours", check("ISPLAINGGAME", false, "KUserHeart", 6,
                "PUSHMUCHTIMES", 2, "LASTPUSHTIME", Long.toString(now - 7100)));
        assertTrue(check("ISPLAINGGAME", false, "KUserHeart", 6, "PUSHMUCHTIMES", 2, "LASTPUSHTIME", Long.toString(now - 7300)));
        // With ten pushes the growing wait is held at the cap, so 89700 s is too soon and 89800 s
        // is enough.
        assertFalse("the wait is capped at 89760 s", check("ISPLAINGGAME", false, "KUserHeart", 6,
                "PUSHMUCHTIMES", 10, "LASTPUSHTIME", Long.toString(now - 89700)));
        assertTrue(check("ISPLAINGGAME", false, "KUserHeart", 6, "PUSHMUCHTIMES", 10, "LASTPUSHTIME", Long.toString(now - 89800)));

        localHour(23);
        assertFalse("no push at night", check("ISPLAINGGAME", false, "KUserHeart", 6));
    }
}
