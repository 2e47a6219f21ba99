/*
 * Bridges native game code and the Android side of the app through static methods. Most calls from
 * native code cast the current Cocos2dxActivity context to IJniHelper and post the matching
 * interface call onto the UI thread, so that activity must implement IJniHelper. The ad readiness
 * checks instead call it directly on the caller's thread and return its answer. The native methods
 * go the other way, letting Java report login, share, purchase and ad events back to native code.
 * init fills the shared channel and operator fields, which the getters read afterwards.
 */
package com.welnoren.jni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvatix.starskiller.MyApplication;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class JniHelper {
	/**
	 * Implemented by the activity returned by Cocos2dxActivity.getContext(); each forwarding
	 * method below casts to it, so a different activity class there makes the cast throw.
	 */
	static public interface IJniHelper {
		void exitGame();
		void moreGame();
		void share(String contentUrl, String iconUrl, boolean isTimeline);
		void buyItem(String itemId, int count, String name, String exchangeData);
		void onApplicationDidFinishLaunching(String appid);
		void setupAds(String bannerAdId, String pushInterAdId, String interAdId, String rewardAdId);
		void hideBannerAd();
		void showBannerAd();
		boolean isRewardAdReady();
		void showRewardAd();
		boolean isPushInterAdReady();
		void showPushInterAd();
		boolean isInterAdReady();
		void showInterAd();

		void shareImage(String filePath, boolean isTimeline);
		void login();
		void onLogined(String userId);
		void setTag(String tag);
		void delTag(String tag);
		void changeUser();
	}
	

	
	/**
	 * Operator codes returned by getOprFromManager and pushed to native code by init.
	 */
	static public int OPERATOR_YD = 1;									//移动分支
	static public int OPERATOR_LT = 2;									//联通分支
	static public int OPERATOR_DX = 3;									//电信分支
	/**
	 * Has no initializer, so it is 0, which is also gOpr's value until init runs and the result
	 * for an absent or unmatched SIM operator.
	 */
	static public int OPERATOR_IVALID;									//无效，无卡
	
	static public String gChanel;
	static public int  	gOpr = OPERATOR_IVALID;
	static public String gSimOperator;
	/**
	 * Stays -1 until setIsMusicEnabled stores a value; nothing in this class reads it apart from
	 * the getter.
	 */
	static public int gIsMusicEnabled = -1;
	/**
	 * Must run before getOpr, getChanel or getSimOperator return filled values; it reads the
	 * channel and operator, sends both to native code, then logs them with the raw SIM operator
	 * string and package name. It always returns true.
	 */
	public static boolean init(){
		gChanel = getChanelFromPackage();
		gOpr = getOprFromManager();
		
		OnPushChanelAndOpr(gChanel,gOpr);
		
		Log.e("cocos2d,tiaotiaole", String.format("JniHelper.init,gChanel=%s,gOpr=%s,gSimOperator=%s,package=%s",
				gChanel,gOpr,gSimOperator,getPackId()));
		
		return true;
	}
	
	public native static void OnPushChanelAndOpr(String chanel,int opr);
	
	public static void onApplicationDidFinishLaunching (final String appid){
		// The context lookup and cast run on the caller's thread, so a ClassCastException surfaces
		// there; only the interface call is deferred to the UI thread.
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.onApplicationDidFinishLaunching(appid);
			}
		});	
	}
	
	public static void setupAds(final String bannerAdId, final String pushInterAdId, final String interAdId, final String rewardAdId){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.setupAds(bannerAdId, pushInterAdId, interAdId, rewardAdId);
			}
		});	
	}
	
	public static void hideBannerAd(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			   jin.hideBannerAd();
			}
		});	
	}
	
	public static void showBannerAd(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			   jin.showBannerAd();
			}
		});	
	}
	
	public static boolean isRewardAdReady(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		// Unlike the show methods, this runs synchronously on the calling thread, because the
		// interface's boolean is returned directly instead of being posted.
		return jin.isRewardAdReady();
	}
	
	public static void showRewardAd(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			   jin.showRewardAd();
			}
		});	
	}
	
	public static boolean isPushInterAdReady(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		return jin.isPushInterAdReady();
	}
	
	public static void showPushInterAd(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			   jin.showPushInterAd();
			}
		});	
	}
	
	public static boolean isInterAdReady(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		return jin.isInterAdReady();
	}
	
	public static void showInterAd(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			   jin.showInterAd();
			}
		});	
	}
	
	
	public static String getChanelFromPackage(){
		return MyApplication.getChannel();
	}
	
	/**
	 * Reads the SIM operator string from TelephonyManager and maps exact matches to an operator
	 * code; for example "46001" gives OPERATOR_LT, which is 2. Null or any unlisted string leaves
	 * OPERATOR_IVALID.
	 */
	public static int getOprFromManager(){
		int opr = OPERATOR_IVALID;

		TelephonyManager tmServer = (TelephonyManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tmServer.getSimOperator();
		// Stored even when null or unmatched, so gSimOperator holds the last raw value read here.
		gSimOperator = simOperator;
		
		if (simOperator == null)	{
			opr = OPERATOR_IVALID;
		}else if ((simOperator.equals("46000")) ||
				(simOperator.equals("46002")) ||
				(simOperator.equals("46007"))) 		{
			opr = OPERATOR_YD;
		}else if ((simOperator.equals("46001"))) 		{
			opr = OPERATOR_LT;
		}else if ((simOperator.equals("46003")))		{
			opr = OPERATOR_DX;
		}

		return opr;
	}
	
	public static String getSystemVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * Looks up this app's own PackageInfo; if the lookup throws NameNotFoundException, the method
	 * returns "android" instead of a package name.
	 */
	public static String getPackId(){
		PackageInfo packInfo = null;
		try {
			packInfo = MyApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(MyApplication.getInstance().getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			packInfo = null;
		}
		
		if (packInfo == null){
			return "android";
		}
		
		return  packInfo.packageName;
	}
	
	/**
	 * Same lookup as getPackId, returning versionName, or "1.0.0" when the package info cannot be
	 * found.
	 */
	public static String getVersion() {
		PackageInfo packInfo = null;
		try {
			packInfo = MyApplication.getInstance().getApplicationContext().getPackageManager().getPackageInfo(MyApplication.getInstance().getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			packInfo = null;
		}
		
		if (packInfo == null){
			return "1.0.0";
		}
		
		return  packInfo.versionName;
	}
	
	
	/**
	 * Forwards all four values unchanged to IJniHelper.buyItem on the UI thread.
	 */
	public static void buyProduct(final String itemId,final int count, final  String name,final String exchangeData){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.buyItem(itemId, count, name, exchangeData);
			}
		});
	}
	
	public static void moreGame(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.moreGame();
			}
		});
	}
	
	public static void exitGame(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.exitGame();
			}
		});
	}
	
	/**
	 * Implemented in the native library, which must be loaded before any of these is called or the
	 * JVM throws UnsatisfiedLinkError.
	 */
	public native static void OnBuyProductCallBack(long price,final String uin,boolean success, int exchangeData);
	public native static void OnGetImei(String imei);
	public native static void OnGetImsi(String imsi);
	public native static void OnGameExit();
	
	public String getIMEI(){
		return "";
	}
	
	public String getIMSI(){
		return "";
	}
	
	/**
	 * Called by WXEntryActivity after a 200 ms delay on the GL thread; for a successful WeChat
	 * login, result is 0 and userId carries the auth code.
	 */
	public native static void OnLoginedCallBack(int result, String userId, String userName);
	public native static void onSharedSuccess();
	public native static void onSharedImageSuccess();

	public native static void OnVADHide();
	public native static void OnVADCompleted(String id,boolean success);
	
	public native static void LOG(String log);
	
	public native static void nativeStartSession();
	public native static void nativeStopSession();
	
	public static void login(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.login();
			}
		});
	}
	
	public static void onLogined(final String userId){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.onLogined(userId);
			}
		});
	}
	
	public static void setTag(final String tag){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.setTag(tag);
			}
		});
	}
	
	public static void delTag(final String tag){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.delTag(tag);
			}
		});
	}
	
	public static void changeUser(){
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				jin.changeUser();
			}
		});
	}
	
	/**
	 * Return the values last stored by init, getOprFromManager or setIsMusicEnabled; before init,
	 * getChanel and getSimOperator return null and getOpr returns 0.
	 */
	public static int 				getOpr			() {			return gOpr;                              }
	public static String 			getSimOperator	() {			return gSimOperator;                      }
	public static String 			getChanel		() {			return gChanel;                           }
	public static int 				getIsMusicEnabled() {			return gIsMusicEnabled;}
	public static void 				setIsMusicEnabled(int onoff) {gIsMusicEnabled = onoff;}
	
	/**
	 * Opens url with an ACTION_VIEW intent, letting the system pick the app that handles it, such
	 * as a browser for an http address.
	 */
	public static void redirectUrl(final String url) {
        final Cocos2dxActivity activity = (Cocos2dxActivity) (Cocos2dxActivity.getContext());
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (activity == null) {
					return;
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// If no installed app handles the parsed Uri, startActivity throws
				// ActivityNotFoundException on the UI thread.
				activity.startActivity(intent);
			}
		});
	}
	
	public static void setupAds() {
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			}
		});	
	}
	
	public static void setAdVisable(final int type) {
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			}
		});
	}

	
	public static void showVAD(final String id) {
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
			}
		});
	}

	public static int isVADReady(final String id) {
		final IJniHelper jin = (IJniHelper) (Cocos2dxActivity.getContext());
		return 0;
	}
	
	/**
	 * Places text on the system clipboard as plain text under the label "Label", replacing the
	 * current primary clip; the work is posted to the UI thread.
	 */
	public static void copy(final String text) {
		final IJniHelper cxt = (IJniHelper) (Cocos2dxActivity.getContext());
		final Cocos2dxActivity activity = (Cocos2dxActivity) (Cocos2dxActivity.getContext());
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) activity
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Label", text);
				clipboard.setPrimaryClip(clip);
			}

		});
	}

	/**
	 * Passes url, drawable and isTimeline unchanged to IJniHelper.share, where drawable fills the
	 * iconUrl parameter.
	 */
	public static void share(final String url, final String drawable, final boolean isTimeline) {
		final IJniHelper cxt = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				cxt.share(url, drawable, isTimeline);
			}
		});	
		
	}
	
	/**
	 * Forwards the image path and timeline flag to IJniHelper.shareImage on the UI thread;
	 * WXEntryActivity reports success through onSharedImageSuccess only when the response
	 * transaction contains "img".
	 */
	public static void shareImage(final String filePath, final boolean isTimeline) {
		final IJniHelper cxt = (IJniHelper) (Cocos2dxActivity.getContext());
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				cxt.shareImage(filePath, isTimeline);
			}
		});	
		
	}

	/**
	 * Native callbacks for interstitial and push-interstitial ad events, the counterparts of the
	 * show and ready methods above.
	 */
	public native static void onPushInterAdRecived();
	public native static void onPushInterAdDis();
	public native static void onPushInterAdSkip();

	public native static void onInterAdRecived();
	public native static void onInterAdDis();
	public native static void onInterAdSkip();

	/**
	 * Native callbacks for the rewarded video ad lifecycle, matching showRewardAd and
	 * isRewardAdReady.
	 */
	public native static void onRewardedVideoAdRecived();//广告已加载
	public native static void onRewardedVideoAdPlaying();//广告播放
	public native static void onRewardedVideoAdClosed();//广告关闭
	public native static void onRewardedVideoAdRewarded();//广告奖励
	

}
