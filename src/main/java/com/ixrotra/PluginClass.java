/*
 * Bridges the Cocos2d-x game to Android services. One instance, created with the main activity,
 * registers itself as a static singleton that every static helper reaches through
 * getPluginClass(), so the constructor must run before any helper that touches the activity.
 * Purchases go to GooglePlayBillingUtil, analytics calls are forwarded to FireBaseAnalytics, and
 * UI work (store page, email, clipboard, upgrade dialog) is posted to the activity's UI thread.
 * Ad, share, VIP and rating settings live in static fields that start at built-in defaults, are
 * overwritten by sendRequestWithHttpClient on a worker thread, and are read back through static
 * getters.
 */
package com.ixrotra;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.MyApplication;
import com.utils.GooglePlayBillingUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PluginClass {
	private static final String TAG = "PluginClass";
	/**
	 * These three ad switches have no initializer, so they read 0 until a remote config sets them.
	 */
	static int IsOpenRewardVideoAds;//是否开启广告激励
	static int IsOpenBannerAds;//是否开启横幅广告
	static int IsOpenInterAds;//是否开启插屏广告
	static int ShowInterAdsBeginLevel=1;//开启插屏广告开始关卡
	static int ShowInterAdsBeginLevel2=1;//开启插屏广告开始关卡2
	static int ShowInterAdsEnterCount=1;//开启插屏广告进入游戏次数
	static int ShowInterAdsDelayTime=0;

	static int ShareRewardFirst=20;//首次分享

	static int ShareRewardClick=8;//点击分享

	static int ShareRewardDailyLimit=288;//分享上限

	static int ShareRIsOpenVip=1;//是否开启Vip
	static int ShareOpenVipLevel=6;//开启vip的关卡
	/**
	 * Target of the upgrade dialog; the remote config can replace it with its AndroidURL value.
	 */
	static String AndroidURL="https://www.publisher.example/juice/";
	/**
	 * The remote config's address; runs and tests point it at a server on this machine.
	 */
	public static String ConfigURL="https://api.publisher.example/get_config";

	Cocos2dxActivity mActivity;
	private static PluginClass pluginClass;
	public static PluginClass getPluginClass() {
		return pluginClass;
	}

	/**
	 * Stores this object as the static singleton before anything else, so helpers called
	 * afterwards find it; billing setup is skipped here when key is null.
	 */
	public PluginClass(Cocos2dxActivity mainActivity, String key, String merchantId) {		
		pluginClass = this;
	    this.mActivity = mainActivity;
		if (key != null) {
			GooglePlayBillingUtil.getInstance().init(key,merchantId);
		}
	    this.mActivity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
	}
	
	public void onDestroy() {//销毁service
		GooglePlayBillingUtil.getInstance().onDestroy();
	}
	
	/**
	 * Passes all three values on unchanged to the billing helper, without checking requestCode.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {//处理购买活动返回的消息
		GooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	public Cocos2dxActivity getMainActivity() {
		return mActivity;
	}

	public static void callViewInMarket(){//跳转至Google Play 应用详情页
		if (getPluginClass().getMainActivity() != null) {
		    getPluginClass().getMainActivity().runOnUiThread(new Runnable()
	        {  
	            @Override  
	            public void run()  
	            {  
	            	String str="market://details?id="+getPluginClass().getMainActivity().getPackageName();
	            	Intent intent = new Intent(Intent.ACTION_VIEW);
	            	intent.setData(Uri.parse(str));
                	try {
                		getPluginClass().getMainActivity().startActivity(intent);
                	} catch (ActivityNotFoundException e) {
                		Log.e("callViewInMarket error", "16842961: " + e.getMessage());
                	}
	            }  
	        });

		}
	}

	/****************************购买********************************************/

	public static void callLaunchPurchaseFlow(String productId) {//发起购买请求
		System.out.println("callLaunchPurchaseFlow:"+productId);
		GooglePlayBillingUtil.getInstance().callLaunchPurchaseFlow(productId);
	}
	public static boolean checkSubscribe() {//查询是否处于月卡激活状态
		return GooglePlayBillingUtil.getInstance().checkSubscribe();
	}
	
	public static int getSubTime() {//获得月卡时间
		return GooglePlayBillingUtil.getInstance().getPushTime();
	}
	/*********************************************************************************/
	public static int getConfinValue(String type) {//远程配置
		// Only two keys are known: "vipOpen" gives ShareRIsOpenVip (default 1) and "vipOpenLevel"
		// gives ShareOpenVipLevel (default 6). Any other key returns 0.
		if(type.equals("vipOpen")){
			return ShareRIsOpenVip;
		}else if(type.equals("vipOpenLevel")){
			return ShareOpenVipLevel;
		}
		return 0;
	}

    public static boolean isNetworkAvailable() {//有无网络
		System.out.println("isNetworkAvailable");
        Context context =   getPluginClass().getMainActivity();
        // Returns true as soon as any network reports CONNECTED; a missing service, a null array
        // or no connected entry all give false.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    
    /*************************FBAnaly log***********************************/

	//统计关卡开始事件
	public static void UMStartLevel(String s)
	{
		FireBaseAnalytics.StatusLevel(s);
	}

	//统计关卡失败事件
	public static void UMFailLevel(String s)
	{
		FireBaseAnalytics.EndLevel(s,"fail");
	}

	//统计关卡结束事件
	public static void UMFinishLevel(String s)
	{
		FireBaseAnalytics.EndLevel(s,"finish");
	}

	//统计购买物品事件，价格以分为单位上报
	public static void UMBuy(String itemId,int itemNum,double itemPrice)
	{
		// The price is reported in hundredths, rounded to the nearest: 2.5 becomes 250.
		int p=(int)Math.round(itemPrice*100);
		FireBaseAnalytics.Buy(itemId,itemNum,p);
	}

	//统计使用物品事件
	public static void UMUse(String itemId,int itemNum,double itemPrice)
	{
		// Unlike UMBuy, the price is neither scaled nor rounded: the cast truncates, so 2.9 is
		// reported as 2.
		FireBaseAnalytics.Use(itemId,itemNum,(int)itemPrice);
	}

	public static void UMEvent(String eventName)
	{
		FireBaseAnalytics.Event(eventName);
	}

	public static void UmentEvent(String eventName,String paramKey,String value) {
		FireBaseAnalytics.Event(eventName,paramKey,value);
	}

	public static void UmentEvent(String eventName,String paramKey,int value) {
		FireBaseAnalytics.Event(eventName,paramKey,value);
	}

	public static void UMBonus(double rewardAmount)
	{
	}

	public static void UMBonus2(String rewardItemId, int rewardItemNum, double rewardItemPrice)
	{
	}

	public static void  payMoney(float amount, int coin, int source)
	{
	}

	public static void UMPay(double totalAmount, double amount){
	}

	public static void UMPay2(double totalAmount, String orderId, int source, double coin){
	}

	public static void UMEvent2(String eventId, String eventLabel){
	}

	public static void UMExchange(double rewardCoin, String currencyType, double currencyAmount, int buycount, String item){
	}

	public static void UMSetPlayerLevel(int level){
	}

	public static void showLog(String s)
	{
		System.out.println("showLog "+s);
	}

	public static void sendRequestWithHttpClient() {
				// Runs the request on a new thread so the network call stays off the caller's
				// thread. Results land in the static fields whenever it finishes, so readers
				// before then see the defaults.
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpClient httpClient=new DefaultHttpClient();
						// The query carries the app's channel and version name, both taken from
						// MyApplication.
						String strURL=ConfigURL+"?msg_id=1&appid=YOUR_APP_ID&chanel="+ MyApplication.getChannel()+"&version="+ MyApplication.getVerName()+"&platform=Android&id=433443444";
						HttpGet httpGet = new HttpGet(strURL);
						try {
							HttpResponse httpResponse = httpClient.execute(httpGet);

							// Any status other than 200 leaves every setting unchanged.
							if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
								HttpEntity entity=httpResponse.getEntity();
								String sr= EntityUtils.toString(entity,"utf-8");
								System.out.println("ULR1 "+sr);
								JSONTokener jsonTokeF= new JSONTokener(sr);
								JSONObject elemberF= (JSONObject) jsonTokeF.nextValue();
								System.out.println("ULR--------- " + elemberF.getString("config"));
								// The "config" member is itself a JSON string, so it is parsed a
								// second time; if either value is not a JSON object, the cast
								// throws and the catch below ends processing.
								JSONTokener jsonTokeC= new JSONTokener(elemberF.getString("config"));

								JSONObject elemberC= (JSONObject) jsonTokeC.nextValue();

								// Each key is optional, and an absent key keeps the field's
								// current value. A present key whose value cannot be read as an
								// int throws and stops the remaining keys, while fields already
								// read keep their new values.
								if(elemberC.has("IsOpenRewardVideoAds"))
								{
									IsOpenRewardVideoAds=elemberC.getInt("IsOpenRewardVideoAds");
									System.out.println("ULR2 IsOpenRewardVideoAds"+elemberC.getInt("IsOpenRewardVideoAds"));
								}
								if(elemberC.has("IsOpenBannerAds"))
								{
									IsOpenBannerAds=elemberC.getInt("IsOpenBannerAds");
									System.out.println("ULR3 IsOpenBannerAds"+elemberC.getInt("IsOpenBannerAds"));
								}
								if(elemberC.has("IsOpenInterAds"))
								{
									IsOpenInterAds=elemberC.getInt("IsOpenInterAds");
									System.out.println("ULR4 IsOpenInterAds"+elemberC.getInt("IsOpenInterAds"));
								}
								if(elemberC.has("ShowInterAdsBeginLevel"))
								{
									ShowInterAdsBeginLevel=elemberC.getInt("ShowInterAdsBeginLevel");
									System.out.println("ULR5 ShowInterAdsBeginLevel"+elemberC.getInt("ShowInterAdsBeginLevel"));
								}

								if(elemberC.has("ShowInterAdsBeginLevel2"))
								{
									ShowInterAdsBeginLevel2=elemberC.getInt("ShowInterAdsBeginLevel2");
									System.out.println("ULR5 ShowInterAdsBeginLevel2"+elemberC.getInt("ShowInterAdsBeginLevel2"));
								}

								if(elemberC.has("ShowInterAdsEnterCount"))
								{
									ShowInterAdsEnterCount=elemberC.getInt("ShowInterAdsEnterCount");
									System.out.println("ULR6 ShowInterAdsEnterCount"+elemberC.getInt("ShowInterAdsEnterCount"));
								}

								if(elemberC.has("ShowInterAdsDelayTime"))
								{
									ShowInterAdsDelayTime=elemberC.getInt("ShowInterAdsDelayTime");
									System.out.println("ULR7 ShowInterAdsDelayTime"+elemberC.getInt("ShowInterAdsDelayTime"));
								}

								if(elemberC.has("ShareRewardFirst"))
								{
									ShareRewardFirst=elemberC.getInt("ShareRewardFirst");
									System.out.println("ULR8 ShareRewardFirst"+elemberC.getInt("ShareRewardFirst"));
								}

								if(elemberC.has("ShareRewardClick"))
								{
									ShareRewardClick=elemberC.getInt("ShareRewardClick");
									System.out.println("ULR8 ShareRewardClick"+elemberC.getInt("ShareRewardClick"));
								}

								if(elemberC.has("ShareRewardDailyLimit"))
								{
									ShareRewardDailyLimit=elemberC.getInt("ShareRewardDailyLimit");
									System.out.println("ULR8 ShareRewardDailyLimit"+elemberC.getInt("ShareRewardDailyLimit"));
								}

								// The remote keys IsOpenVip and OpenVipLevel fill ShareRIsOpenVip
								// and ShareOpenVipLevel, the values getConfinValue returns.
								if(elemberC.has("IsOpenVip"))
								{
									ShareRIsOpenVip=elemberC.getInt("IsOpenVip");
									System.out.println("ULR8 IsOpenVip"+elemberC.getInt("IsOpenVip"));
								}

								if(elemberC.has("OpenVipLevel"))
								{
									ShareOpenVipLevel=elemberC.getInt("OpenVipLevel");
									System.out.println("ULR8 OpenVipLevel"+elemberC.getInt("OpenVipLevel"));
								}

								if(elemberC.has("BeginRequestRatingLevel"))
								{
									BeginRequestRatingLevel=elemberC.getInt("BeginRequestRatingLevel");
									System.out.println("BeginRequestRatingLevel"+elemberC.getInt("BeginRequestRatingLevel"));
								}

								if(elemberC.has("RequestRatingLevelStep"))
								{
									RequestRatingLevelStep=elemberC.getInt("RequestRatingLevelStep");
									System.out.println("RequestRatingLevelStepl"+elemberC.getInt("RequestRatingLevelStep"));
								}

								// Read before MinVersion, so an upgrade prompt triggered below
								// already uses the new store link.
								if(elemberC.has("AndroidURL"))
								{
									AndroidURL=elemberC.getString("AndroidURL");
									System.out.println("ULR8 AndroidURL"+elemberC.getString("AndroidURL"));
								}

								if(elemberC.has("MinVersion"))
								{
		       						String minVersion=elemberC.getString("MinVersion");
									System.out.println("ULR8 minVersion"+minVersion);
		       						//比较版本
									if (compareVersion(MyApplication.getVerName(), minVersion)<0){
		       							showUpgradeTips();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}

	public static int getIsOpenRewardVideoAds() {
		return IsOpenRewardVideoAds;
	}
	public static int getIsOpenBannerAds() {return IsOpenBannerAds;}
	public static int getIsOpenInterAds() {return IsOpenInterAds;}
	public static int getShowInterAdsBeginLevel() {return ShowInterAdsBeginLevel;}
	public static int getShowInterAdsBeginLevel2() {return ShowInterAdsBeginLevel2;}
	public static int getShowInterAdsEnterCount() {return ShowInterAdsEnterCount;}
	public static int getShowInterAdsDelayTime() {return ShowInterAdsDelayTime;}

	public static int getShareRewardFirst() {return ShareRewardFirst;}
	public static int getShareRewardClick() {return ShareRewardClick;}
	public static int getShareRewardDailyLimit() {return ShareRewardDailyLimit;}

	/**
	 * Besides these defaults of 14 and 10, both rating fields are also set by the remote config in
	 * sendRequestWithHttpClient.
	 */
	static int BeginRequestRatingLevel=14;//请求游戏评分的游戏关卡
	public static int getBeginRequestRatingLevel() {return BeginRequestRatingLevel;}

	static int RequestRatingLevelStep=10;//请求游戏评分的关卡间隔
	public static int getRequestRatingLevelStep() {return RequestRatingLevelStep;}
	
	public void onResume(){
	}
	
	public void onPause(){


	}
	
	private static int videoCode;
	/**
	 * Builds a send intent with a fixed recipient, the caller's subject and body and the
	 * message/rfc822 type, then shows a chooser with an empty title so the user picks the mail
	 * app; everything runs on the UI thread.
	 */
	public static void sendEmail(final String stitle,final String scontxt) {
		getPluginClass().getMainActivity().runOnUiThread(new Runnable()  {
			@Override
            public void run() {
				String[] to= {"support@publisher.example"};

				Intent email = new Intent(Intent.ACTION_SEND);
				//收件人
				email.putExtra(Intent.EXTRA_EMAIL, to);

				//邮件标题
				email.putExtra(Intent.EXTRA_SUBJECT, stitle);

				//邮件内容
				email.putExtra(Intent.EXTRA_TEXT, scontxt);

				//设置类型
				email.setType("message/rfc822");

				getPluginClass().getMainActivity().startActivity(Intent.createChooser(email, ""));}
		});
	}

	/**
	 * Compares dotted versions part by part as numbers, so 1.10.0 is above 1.9.0. A missing part
	 * counts as 0.
	 */
	static int compareVersion(String version, String other) {
		// split takes a regular expression, so the dot is escaped; a part that is not a number
		// makes parseInt throw NumberFormatException.
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			// Returns the sign of the first unequal part: for 1.2 against 1.3 the second part
			// gives a negative result, and 1.2 against 1.2.0 pads the missing part with 0 and
			// returns 0.
			int c = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public static void showUpgradeTips() {
		getPluginClass().getMainActivity().runOnUiThread(new Runnable()  {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.getContext());
				builder.setTitle("New Version!");
				builder.setMessage("Need upgrade to new version now!");
				// Not cancelable, so the back key and outside touches do not close it; the OK
				// button's dismiss is the way out.
				builder.setCancelable(false);
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
				final AlertDialog dialog=builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener(){
					public void onShow(DialogInterface dialog){
					}});
				// Both the cancel and dismiss paths open AndroidURL as it reads at that moment, so
				// closing the dialog by any route leads to the store link.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						Cocos2dxHelper.openURL(AndroidURL);
					}
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Cocos2dxHelper.openURL(AndroidURL);
					}
				});
				//接下来照旧show出来即可
				dialog.show();
			}
		});
	}

	/**
	 * 将文字复制到剪贴板
	 */
	public static void copyToClipboard(final String text) {
		try {
			// Clipboard access is posted to the UI thread; the surrounding try only catches
			// failures while scheduling, not exceptions thrown later inside run.
			Runnable copyTask = new Runnable() {

				public void run() {
					ClipboardManager clip = (ClipboardManager) Cocos2dxActivity
							.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clipData = ClipData.newPlainText("Copied Text",
							text);
					clip.setPrimaryClip(clipData);
				}
			};
			PluginClass.getPluginClass().getMainActivity().runOnUiThread(copyTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	 /**
	  * Declared native, so its body comes from a native library that must be loaded before this is
	  * called.
	  */
	 public native static void paySucc(String levelNum);
	 public void googleConnet()
	 {
		 
	 }
	 
}
