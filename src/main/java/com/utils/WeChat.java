/*
 * Wraps the WeChat OpenSDK in static methods: regToWx creates and registers the shared api field,
 * which isWXAppInstalled, getTargetScene and both share methods read, so it has to run first. The
 * share methods hop onto AppActivity's UI thread, wrap a webpage or image object in a
 * WXMediaMessage, tag a SendMessageToWX.Req with a transaction string and scene, and send it
 * through api. compressByQuality supplies the image bytes by searching for a JPEG quality that
 * fits a byte budget.
 */
package com.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.MyApplication;
import com.belvatix.starskiller.wxapi.Util;
import com.belvatix.starskiller.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChat {

  // IWXAPI 是第三方app和微信通信的openapi接口
  public static IWXAPI api;

  // APP_ID 替换为你的应用从官方网站申请到的合法appId
  private static final String APP_ID = "YOUR_WECHAT_APP_ID";

  private WeChat() {
  }

  public static void regToWx() {
    // Without AppActivity's context api stays unset, and every later reader sees null.
    if (AppActivity.getContext() == null) {
      return;
    }
    api = WXAPIFactory.createWXAPI(AppActivity.getContext(), APP_ID , true);
    if (api == null) {
      return;
    }
    api.registerApp(APP_ID);
    // Registers the app again whenever WeChat broadcasts ACTION_REFRESH_WXAPP.
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        api.registerApp(APP_ID);
      }
    };
    AppActivity.getContext().registerReceiver(receiver, new IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP));
  }

  public static boolean isWXAppInstalled() {
    // Before regToWx has created api this reports false rather than asking WeChat.
    if (api == null) {
      return false;
    }
    return api.isWXAppInstalled();
  }

  public static void sendAuthRequest() {
    WXEntryActivity.sendAuthRequest();
  }

  /**
   * Returns Timeline when api is null. Returns Session when the supported API level is below
   * Build.TIMELINE_SUPPORTED_SDK_INT, the lowest that shares to moments.
   */
  public static int getTargetScene() {
    int supportApi = 0;
    if (api == null) {
      return SendMessageToWX.Req.WXSceneTimeline;
    }
    // 判断是否支持分享到朋友圈
    supportApi = api.getWXAppSupportAPI();
    if (supportApi < Build.TIMELINE_SUPPORTED_SDK_INT)
    {
      return SendMessageToWX.Req.WXSceneSession;
    }
    return SendMessageToWX.Req.WXSceneTimeline;
  }
  
  private static String buildTransaction(final String type) {
	    // The type followed by the current milliseconds, such as "img" and the time; a null type
	    // gives the time alone.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
  /**
   * Requires AppActivity's context and does the work on its UI thread. isTimeline true shares to
   * the timeline, false to a chat session.
   */
  public static void WXShareURL(final String url,final boolean isTimeline) {
	  ((AppActivity)AppActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 try {
				      // The app's own launcher icon becomes the link thumbnail.
				      PackageManager packageManager = MyApplication.getInstance().getApplicationContext()
				        .getPackageManager();
				      String packageName = MyApplication.getInstance().getApplicationContext().getPackageName();
				      ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
				        packageName, 0);
				      Drawable appIcon = applicationInfo.loadIcon(packageManager);
				      
				      // 初始化一个WXWebpageObject对象
				      WXWebpageObject webPage = new WXWebpageObject();
				      webPage.webpageUrl = url;
				      // 用WXWebpageObject对象初始化一个WXMediaMessage对象
				      WXMediaMessage msg = new WXMediaMessage(webPage);
				      msg.title = "消消乐传奇";
				      msg.description = "快来一起玩，挑战我！";
				      // The icon is drawn at its intrinsic size into a bitmap that keeps alpha
				      // with ARGB_8888, unless the drawable reports opaque, where RGB_565
				      // suffices.
				      Bitmap thumb = Bitmap.createBitmap(appIcon.getIntrinsicWidth(),
				    		  appIcon.getIntrinsicHeight(), appIcon.getOpacity() != PixelFormat.OPAQUE?Bitmap.Config.ARGB_8888
				    	      : Bitmap.Config.RGB_565);
				      Canvas canvas = new Canvas(thumb);
				      appIcon.setBounds(0, 0, appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight());
				      appIcon.draw(canvas);

				      // Scaled to a fixed 100 × 100 thumbnail before conversion to bytes for
				      // thumbData.
				      Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
				      thumb.recycle();
				      msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
				      
				      // 构造一个Req
				      SendMessageToWX.Req req = new SendMessageToWX.Req();
				      req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
				      req.message = msg;
				      req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
				      // 调用api接口发送数据到微信
				      api.sendReq(req);
				    } catch (PackageManager.NameNotFoundException e) {
				    }
			}
			
		});
	
  }
  /**
   * Follows the same flow as WXShareURL but sends the image file at path, its pixels compressed
   * toward 450000 bytes; any exception, including a file that fails to decode, ends the run
   * without sending.
   */
  public static void WXShareImage(final String path,final boolean isTimeline)  { 
	  ((AppActivity)AppActivity.getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WXImageObject imgObj = null;
				try {
					imgObj = new WXImageObject();
					imgObj.setImagePath(path); 
					Bitmap bmp = BitmapFactory.decodeFile(path);
					Log.e("WeChat,shareImage",String.format("bmp.size=%d",bmp.getByteCount()));
					// destroy is true, so compressByQuality recycles bmp; bmp must not be used
					// after this call.
					byte[] data = compressByQuality(bmp, 450000, true);
					imgObj.imageData=data;
					WXMediaMessage msg = new WXMediaMessage(imgObj);
					msg.mediaObject = imgObj;
                    msg.title = "消消乐传奇";
                    msg.description = "开心游戏，快乐赚钱！";
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img"); 
					req.message =msg;
					req.scene = isTimeline?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
					api.sendReq(req);
				} catch (Exception e) {
					
				}
			}
		});
	  
  }
  /**
   * Quality 100 is tried first and returned if it fits in size bytes; quality 0 is tried next and
   * returned as is when even it reaches size bytes, being the smallest encoding available.
   * Otherwise a binary search over quality 0 to 100 narrows toward the highest quality that fits.
   * With destroy true the bitmap is recycled on every return path.
   */
  public static byte[] compressByQuality(Bitmap bitmap, long size, boolean destroy) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    long len = baos.size();
	    if (len <= size) {
	      byte[] bb = baos.toByteArray();
	      if (destroy && !bitmap.isRecycled()) {
	        bitmap.recycle();
	      }
	      return bb;
	    }

	    baos.reset();
	    int quality = 0;
	    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
	    len = baos.size();
	    if (len >= size) {
	      byte[] bb = baos.toByteArray();
	      if (destroy && !bitmap.isRecycled()) {
	        bitmap.recycle();
	      }
	      return bb;
	    }

	    // Trace with size 450000 where quality 50 gives 500000 bytes and 24 gives 300000: middle
	    // 50 is too big so upper becomes 49, middle 24 fits so lower becomes 25, and so on until
	    // lower passes upper; an exact hit breaks at once.
	    int lower = 0;
	    int upper = 100;
	    int middle = 0;
	    while (true) {
	      if (lower > upper) {
	        break;
	      }
	      middle = (upper + lower) / 2;
	      baos.reset();
	      bitmap.compress(Bitmap.CompressFormat.JPEG, middle, baos);
	      len = baos.size();
	      if (len == size) {
	        break;
	      } else if (len > size) {
	        upper = middle  - 1;
	      } else {
	        lower = middle   + 1;
	      }
	    }

	    // If the last attempt was too large, the buffer holds an oversize encoding, so it is
	    // re-encoded at upper, the highest quality found to fit.
	    if (upper == middle - 1) {
	      baos.reset();
	      bitmap.compress(Bitmap.CompressFormat.JPEG, upper, baos);
	    }

	    // When the last attempt fitted, the buffer already holds the encoding at middle, which
	    // equals upper at that point.
	    byte[] bb = baos.toByteArray();
	    if (destroy && !bitmap.isRecycled()) {
	      bitmap.recycle();
	    }
	    return bb;
	  }
}
