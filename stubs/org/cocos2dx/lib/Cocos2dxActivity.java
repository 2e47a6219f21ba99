// Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not served on any
// registry. It holds only what this project calls: the activity in front, and the GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    /** The Cocos2dxActivity in front: the last one created or resumed. */
    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
    }
}
