package com.belvatix.tests;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvatix.starskiller.AppActivity;
import com.belvatix.starskiller.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.utils.WeChat;
import com.welnoren.jni.JniHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** WeChat login and share on the real SDK, with WeChat itself absent or recorded. */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private final List<BaseReq> sent = new ArrayList<>();
    private boolean installed;

    /** Stands in for WeChat: says whether it is installed and keeps the requests it gets. */
    private void recordWeChat() {
        WeChat.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return installed;
                        case "sendReq":
                            return sent.add((BaseReq) args[0]);
                        default:
                            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    @Test
    public void loginSendsAnAuthRequestOnlyWithWeChatInstalled() {
        Natives.launch();
        assertNotNull(WeChat.api);
        recordWeChat();
        JniHelper.login();
        assertTrue(sent.isEmpty());
        installed = true;
        JniHelper.login();
        assertEquals(1, sent.size());
        SendAuth.Req req = (SendAuth.Req) sent.get(0);
        assertEquals("snsapi_userinfo", req.scope);
        assertTrue(req.state.startsWith("com.belvatix.starskiller"));
        assertFalse(Natives.calls.toString().contains("OnLoginedCallBack"));
    }

    private static BaseResp resp(BaseResp resp, int errCode, String transaction) {
        resp.errCode = errCode;
        resp.transaction = transaction;
        return resp;
    }

    @Test
    public void responsesReachNativeAndTheGameGetsItsActivityBack() throws Exception {
        ActivityController<AppActivity> game = Natives.launch();
        game.pause();
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class).setup();
        WXEntryActivity activity = entry.get();

        SendAuth.Resp login = (SendAuth.Resp) resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_OK, "auth");
        login.code = "code-1";
        activity.onResp(login);
        assertTrue(activity.isFinishing());
        Natives.await("OnLoginedCallBack 0 code-1 null");
        activity.onResp(resp(new SendAuth.Resp(), BaseResp.ErrCode.ERR_AUTH_DENIED, "auth"));
        Natives.await("OnLoginedCallBack -4 null null");
        activity.onResp(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, "webpage1"));
        Natives.await("onSharedSuccess");
        activity.onResp(resp(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK, "img1"));
        Natives.await("onSharedImageSuccess");

        entry.pause().stop().destroy();
        game.resume();
        assertSame(game.get(), Cocos2dxActivity.getContext());
        assertTrue(JniHelper.isInterAdReady());
    }

    @Test
    public void sharesSendOneRequestEach() throws Exception {
        AppActivity activity = Natives.launch().get();
        recordWeChat();
        JniHelper.share("https://game.example/invite", "", true);
        File image = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JniHelper.shareImage(image.getPath(), false);
        WXEntryActivity.WXShareURL("https://game.example/moments");

        assertEquals(3, sent.size());
        SendMessageToWX.Req url = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, url.scene);
        assertTrue(url.transaction.startsWith("webpage"));
        assertEquals("消消乐传奇", url.message.title);
        assertEquals(100, BitmapFactory.decodeByteArray(url.message.thumbData, 0, url.message.thumbData.length).getWidth());

        SendMessageToWX.Req img = (SendMessageToWX.Req) sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, img.scene);
        assertTrue(img.transaction.startsWith("img"));
        assertTrue(((WXImageObject) img.message.mediaObject).imageData.length > 0);

        SendMessageToWX.Req moments = (SendMessageToWX.Req) sent.get(2);
        assertEquals("1", moments.transaction);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
    }
}
