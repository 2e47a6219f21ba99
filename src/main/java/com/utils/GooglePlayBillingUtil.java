/*
 * One lazily made instance handles Play billing for the game. init keeps the key, forgets any
 * month card and connects a new BillingClient on PluginClass's main activity, with this object as
 * the purchase listener; when setup succeeds, the subscriptions Play already holds go to
 * handlePurchase. callLaunchPurchaseFlow opens Play's purchase screen only when the client is
 * ready, and Play answers through onPurchasesUpdated, which also feeds handlePurchase. That shared
 * path stores and acknowledges subscriptions, or consumes an in-app item and queues paySucc on the
 * GL thread. checkSubscribe and getPushTime read the stored subscription.
 */
package com.utils;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.ixrotra.PluginClass;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.List;

/**
 * Google Play purchases for PluginClass. A purchase counts only when its signature verifies
 * against the app's base64 RSA public key; an in-app item is then consumed and paid to the game
 * through PluginClass.paySucc, and a subscription is the month card.
 */
public class GooglePlayBillingUtil implements PurchasesUpdatedListener {
	private static final String TAG = "GooglePlayBillingUtil";
	private static GooglePlayBillingUtil instance;

	private String mPublicKey;
	private BillingClient mBillingClient;
	private Purchase mSubscription;//月卡

	public static GooglePlayBillingUtil getInstance() {
		if (instance == null) {
			instance = new GooglePlayBillingUtil();
		}
		return instance;
	}

	public void init(String key, String merchantId) {
		mPublicKey = key;
		// A second init clears the month card, which comes back only if the SUBS query after setup
		// reports it again.
		mSubscription = null;
		mBillingClient = BillingClient.newBuilder(PluginClass.getPluginClass().getMainActivity())
				.setListener(this).enablePendingPurchases().build();
		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					Log.e(TAG, "billing setup failed: " + result.getResponseCode());
					return;
				}
				// The month card is a subscription: ask Play for the ones already bought.
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (queryResult, purchases) -> {
					// Each owned subscription takes the subscription path, so when several verify,
					// the last one processed is the one kept.
					for (Purchase purchase : purchases) {
						handlePurchase(purchase, true);
					}
				});
			}

			@Override
			public void onBillingServiceDisconnected() {
				Log.e(TAG, "billing service disconnected");
			}
		});
	}

	public void onDestroy() {
		if (mBillingClient != null) {
			mBillingClient.endConnection();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing library receives the purchase flow's result itself: nothing to hand on.
	}

	public void callLaunchPurchaseFlow(String productId) {
		if (mBillingClient == null || !mBillingClient.isReady()) {
			Log.e(TAG, "billing is not ready, nothing bought: " + productId);
			return;
		}
		launchPurchaseFlow(productId, BillingClient.SkuType.INAPP);
	}

	/** Looks the product up as an in-app item, then as a subscription, and launches its flow. */
	private void launchPurchaseFlow(final String productId, final String skuType) {
		SkuDetailsParams params = SkuDetailsParams.newBuilder()
				.setSkusList(Collections.singletonList(productId)).setType(skuType).build();
		mBillingClient.querySkuDetailsAsync(params, (result, details) -> {
			if (details != null && !details.isEmpty()) {
				mBillingClient.launchBillingFlow(PluginClass.getPluginClass().getMainActivity(),
						BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
			} else if (BillingClient.SkuType.INAPP.equals(skuType)) {
				// The fallback recurses at most once: this call passes SUBS, so an unknown product
				// then ends in the log branch. For example, month_card misses as INAPP, is found
				// as SUBS, and its flow launches.
				launchPurchaseFlow(productId, BillingClient.SkuType.SUBS);
			} else {
				Log.e(TAG, "Play does not know the product: " + productId);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// A cancel or any other error code grants nothing, and neither does OK with a null list;
		// BillingTest sends USER_CANCELED with null and sees no new payment.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
			Log.e(TAG, "purchase not completed: " + result.getResponseCode());
			return;
		}
		for (Purchase purchase : purchases) {
			// Only subscriptions renew by themselves.
			handlePurchase(purchase, purchase.isAutoRenewing());
		}
	}

	private void handlePurchase(Purchase purchase, boolean subscription) {
		// Pending purchases, and any whose signature fails verify, stop here: nothing is stored,
		// acknowledged, consumed or paid.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !verify(purchase)) {
			Log.e(TAG, "purchase not granted: " + purchase.getOriginalJson());
			return;
		}
		if (subscription) {
			// Stored even when already acknowledged, so checkSubscribe turns true for any verified
			// subscription, which is never consumed or paid through paySucc.
			mSubscription = purchase;
			if (!purchase.isAcknowledged()) {
				mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken()).build(),
						ackResult -> Log.d(TAG, "acknowledged: " + ackResult.getResponseCode()));
			}
			return;
		}
		// The consume runs asynchronously and only its result code is logged; payment does not
		// wait for it. Each SKU gives one paySucc, so a gold_100 purchase yields exactly one
		// paySucc gold_100 in BillingTest.
		mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
				(consumeResult, token) -> Log.d(TAG, "consumed: " + consumeResult.getResponseCode()));
		for (final String productId : purchase.getSkus()) {
			PluginClass.getPluginClass().getMainActivity().runOnGLThread(() -> PluginClass.paySucc(productId));
		}
	}

	/** SHA1withRSA over the purchase's original JSON, against the app's public key. */
	private boolean verify(Purchase purchase) {
		try {
			Signature signature = Signature.getInstance("SHA1withRSA");
			// A key that fails to decode or parse throws into the catch, as does a purchase
			// without a signature, so nothing verifies.
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// Only the original JSON's exact UTF-8 bytes are checked, so a signature over any
			// other text, like BillingTest's tampered purchase, fails.
			signature.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "signature check failed: " + e);
			return false;
		}
	}

	public boolean checkSubscribe() {
		return mSubscription != null;
	}

	public int getPushTime() {
		// Purchase time is in milliseconds and is cut to whole seconds, so 1700000000123 becomes
		// 1700000000; with no month card the answer is 0.
		return mSubscription == null ? 0 : (int) (mSubscription.getPurchaseTime() / 1000);
	}
}
