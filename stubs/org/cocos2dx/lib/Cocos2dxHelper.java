// Stand-in for the Cocos2d-x engine's helper (org.cocos2dx.lib): only openURL, which this
// project calls.
package org.cocos2dx.lib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class Cocos2dxHelper {
    public static void openURL(String url) {
        try {
            Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
