/*
 * Carries WeChat SDK login and webpage-share requests out, and carries their results back to
 * native game code. sendAuthRequest and WXShareURL send requests through WeChat.api. The answer
 * arrives as an intent that opens this activity, onCreate hands that intent to the SDK, and the
 * SDK calls onResp. onResp picks a native callback by error code and request type, schedules it
 * 200 ms later on the GL thread, and then finishes the activity.
 */
package com.belvatix.starskiller.wxapi;

import android.os.Bundle;

import com.belvatix.starskiller.AppActivity;
import com.welnoren.jni.JniHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.utils.WeChat;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;

public class WXEntryActivity extends Cocos2dxActivity implements IWXAPIEventHandler{
	private final static int RETURN_MSG_TYPE_LOGIN = 1; //  登陆
	private final static int RETURN_MSG_TYPE_SHARE = 2; // 分享

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("微信 微信传回的数据 :");
		System.out
				.println("微信 WXEntryActivityWXEntryActivityWXEntryActivityWXEntryActivity");
		// Relies on WeChat.api already being set up, because the SDK calls onReq or onResp on this
		// instance.
		WeChat.api.handleIntent(getIntent(), this);
	}

    public static void sendAuthRequest(){
    	System.out.println("微信微信微信微信登陆登陆登陆登陆");
        String state = AppActivity.getContext().getPackageName() + String.valueOf(System.currentTimeMillis());
        // Without WeChat installed it returns before sending and never calls onLoginAfter, so
        // native code gets no login callback in that case.
        if(!WeChat.isWXAppInstalled()){
            System.out.print("微信 您还未安装微信客户端");
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        WeChat.api.sendReq(req);
    }
    
    public static void WXShareURL(String shareUrl){
    	WXWebpageObject wxWebpageObject = new WXWebpageObject();
    	wxWebpageObject.webpageUrl = shareUrl;
    	
    	final WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
    	msg.title = "迷你消消乐";
    	msg.description = "快来一起玩，挑战我！";
    	final SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.message = msg;
    	req.scene = SendMessageToWX.Req.WXSceneTimeline;
    	// Transaction "1" contains no "img", so a successful response to this share takes the
    	// onSharedSuccess branch in onResp.
    	req.transaction = "1";
    	WeChat.api.sendReq(req);
    }

	@Override
	public void onReq(BaseReq req) {
		System.out.println("微信 微信传回的数据 :");
	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("微信 微信传回的数据 :"+resp.errCode);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_BAN:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
				// Ban, unsupported and communication errors reach native code only for login
				// responses; share responses with these codes just close the activity.
				if(resp.getType() == RETURN_MSG_TYPE_LOGIN) {
					onLoginAfter(resp.errCode, null, null);
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if(RETURN_MSG_TYPE_SHARE == resp.getType()) {
                	System.out.println("微信 分享失败");
				}else {
                	System.out.println("微信 登录失败");
                	onLoginAfter(resp.errCode, null, null);
				}
				break;
			case BaseResp.ErrCode.ERR_COMM:
				if(resp.getType() == RETURN_MSG_TYPE_LOGIN) {
					onLoginAfter(resp.errCode, null, null);
				}
				break;
			case BaseResp.ErrCode.ERR_OK:
				int type = resp.getType();
				switch (type) {
					case RETURN_MSG_TYPE_LOGIN:
						// The cast holds because only login responses reach this case; result 0
						// and the auth code, sent in the userId slot, go to native code.
						String code = ((SendAuth.Resp) resp).code;
						System.out.println("微信 code = "+code);
						onLoginAfter(0, code, null);
						break;
					case RETURN_MSG_TYPE_SHARE:
	                	System.out.println("微信 微信分享成功");
	                	// A transaction containing "img" marks an image share and gets
	                	// onSharedImageSuccess; any other transaction gets onSharedSuccess.
	                	if(resp.transaction.contains("img")){
	                		// 分享图片
		                	Timer timer = new Timer();
		                	timer.schedule(new TimerTask() {
		                	    public void run() {
		                	    	timer.cancel();
		                	    	((Cocos2dxActivity) (Cocos2dxActivity.getContext())).runOnGLThread(new Runnable() {
		                		    	@Override
		                		    	public void run() {
		                		    		JniHelper.onSharedImageSuccess();
		                		    	}
		                		    });
		                	    }
		                	 },200);

	                	}else{
		                	Timer timer = new Timer();
		                	timer.schedule(new TimerTask() {
		                	    public void run() {
		                	    	timer.cancel();
		                	    	((Cocos2dxActivity) (Cocos2dxActivity.getContext())).runOnGLThread(new Runnable() {
		                		    	@Override
		                		    	public void run() {
		                		    		JniHelper.onSharedSuccess();
		                		    	}
		                		    });
		                	    }
		                	 },200);
	                	}
	                	
						break;
				}
				break;
		}
		// Runs after every response, whether or not a callback was scheduled, so the activity
		// never stays open.
		finish();

	}

	/**
	 * Waits 200 ms on a timer thread, then moves the native login callback onto the GL thread;
	 * cancelling the timer inside its own task ends that timer thread after the single run.
	 */
	public static void onLoginAfter(final int result,final String userId, final String userName) {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
		    public void run() {
		    	timer.cancel();
		    	((Cocos2dxActivity) (Cocos2dxActivity.getContext())).runOnGLThread(new Runnable() {
			    	@Override
			    	public void run() {
			    		JniHelper.OnLoginedCallBack(result, userId, userName);
			    	}
			    });
		    }
		 },200);
	}
}
