package cn.sharesdk.framework;

import android.content.Context;

/**
 * STAND-IN for ShareSDK, which no registry here serves: only the member the app calls. The
 * share itself goes to Android's own share sheet (see OnekeyShare), so there is nothing to set up.
 */
public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
