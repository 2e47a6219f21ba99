/*
 * Each test launches the game and re-initialises the billing singleton with a freshly generated
 * RSA key, which also clears any month card left by an earlier test. Robolectric has no Play
 * Store, so the client never gets ready and the tests feed purchases straight into
 * onPurchasesUpdated. purchase builds Play-style JSON and signs it, or signs other text to forge a
 * mismatch. update delivers purchases with an OK result, then waits on a latch queued on the GL
 * view, giving the paySucc work queued on the GL thread time to run before the asserts.
 */
package com.belvatix.tests;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.ixrotra.PluginClass;
import com.utils.GooglePlayBillingUtil;
import com.welnoren.jni.JniHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Purchases: without the Play Store nothing is bought; a purchase counts only when its signature verifies. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private KeyPair keys;

    @Before
    public void launchWithTestKey() throws Exception {
        Natives.launch();
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The public key goes in as NO_WRAP base64, which verify decodes with Base64.DEFAULT.
        GooglePlayBillingUtil.getInstance().init(Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), null);
    }

    private Purchase purchase(String productId, boolean subscription, String signedJson) throws Exception {
        // purchaseState 0 is read as purchased, autoRenewing picks the subscription path in
        // onPurchasesUpdated, and purchaseTime 1700000000123 ms is what the month card test
        // expects back as 1700000000 seconds.
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.belvatix.starskiller\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000123,\"purchaseState\":0,\"purchaseToken\":\"token-" + productId
                + "\",\"autoRenewing\":" + subscription + ",\"acknowledged\":false}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // With signedJson given, the signature covers that text while the Purchase carries json,
        // so verify rejects it.
        signer.update((signedJson == null ? json : signedJson).getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
    }

    private static void update(Purchase... purchases) throws InterruptedException {
        GooglePlayBillingUtil.getInstance().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(purchases));
        CountDownLatch glDone = new CountDownLatch(1);
        Cocos2dxGLSurfaceView.getInstance().queueEvent(glDone::countDown);
        assertTrue(glDone.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void withoutPlayNothingIsBought() {
        JniHelper.buyProduct("gold_100", 1, "Gold", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("GooglePlayBillingUtil").stream()
                .anyMatch(log -> log.msg.equals("billing is not ready, nothing bought: gold_100")));
        assertFalse(PluginClass.checkSubscribe());
        assertEquals(0, PluginClass.getSubTime());
    }

    @Test
    public void onlyVerifiedInAppPurchasesArePaid() throws Exception {
        Natives.calls.clear();
        // The tampered purchase claims gold_9999 but is signed over other text; only the genuine
        // gold_100 purchase is paid, and exactly once.
        Purchase tampered = purchase("gold_9999", false, "{\"productId\":\"gold_100\"}");
        update(tampered, purchase("gold_100", false, null));
        assertEquals(Collections.singletonList("paySucc gold_100"), Natives.calls);

        GooglePlayBillingUtil.getInstance().onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertEquals(1, Natives.calls.size());
        assertFalse(PluginClass.checkSubscribe());
    }

    @Test
    public void signedSubscriptionIsTheMonthCard() throws Exception {
        Natives.calls.clear();
        // autoRenewing true sends it down the subscription path: stored as the month card, never
        // paid, so no call is recorded.
        update(purchase("month_card", true, null));
        assertTrue(PluginClass.checkSubscribe());
        assertEquals(1700000000, PluginClass.getSubTime());
        assertTrue(Natives.calls.isEmpty());
    }
}
