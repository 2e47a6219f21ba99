package com.belvatix.tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.belvatix.starskiller.AppActivity;
import com.ixrotra.PluginClass;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The remote config, fetched at the start from the stand-in config server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Path config;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        config = Files.createTempFile("config", ".json");
        server = ConfigServer.start(0, config);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get_config";
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        Files.deleteIfExists(config);
    }

    /** Runs the action and waits for the fetch threads that it starts. */
    private static void fetch(Runnable action) throws InterruptedException {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] settings() {
        return new int[] {PluginClass.getIsOpenRewardVideoAds(), PluginClass.getIsOpenBannerAds(), PluginClass.getIsOpenInterAds(),
                PluginClass.getShowInterAdsBeginLevel(), PluginClass.getShareRewardFirst(), PluginClass.getShareRewardClick(),
                PluginClass.getBeginRequestRatingLevel(), PluginClass.getRequestRatingLevelStep(),
                PluginClass.getConfinValue("vipOpen"), PluginClass.getConfinValue("vipOpenLevel")};
    }

    @Test
    public void startFetchFillsTheSettings() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.belvatix.starskiller").versionName = "1.10.0";
        Files.write(config, ("{\"MinVersion\":\"1.9.0\",\"IsOpenRewardVideoAds\":1,\"IsOpenInterAds\":1,\"ShowInterAdsBeginLevel\":5,"
                + "\"ShareRewardFirst\":30,\"BeginRequestRatingLevel\":20,\"IsOpenVip\":0,\"OpenVipLevel\":9}").getBytes(StandardCharsets.UTF_8));
        fetch(() -> Natives.launch(url));
        // Absent keys keep their defaults: banner 0, share click 8, rating step 10.
        assertEquals("[1, 0, 1, 5, 30, 8, 20, 10, 0, 9]", Arrays.toString(settings()));
        assertEquals(0, PluginClass.getConfinValue("other"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void badBodyOrStatusLeavesTheSettings() throws Exception {
        Natives.launch(url);
        String before = Arrays.toString(settings());
        Files.write(config, "{\"IsOpenBannerAds\":7,".getBytes(StandardCharsets.UTF_8));
        fetch(PluginClass::sendRequestWithHttpClient);
        Files.delete(config);
        fetch(PluginClass::sendRequestWithHttpClient);
        assertEquals(before, Arrays.toString(settings()));
    }

    @Test
    public void newerMinVersionShowsUpgradeDialogWhoseOkOpensTheStore() throws Exception {
        Files.write(config, "{\"MinVersion\":\"9.0.0\",\"AndroidURL\":\"https://store.example/starskiller\"}".getBytes(StandardCharsets.UTF_8));
        AppActivity[] activity = new AppActivity[1];
        fetch(() -> activity[0] = Natives.launch(url).get());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Version!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/starskiller", opened.getDataString());
    }
}
