/*
 * Hands an event name and its value map straight to the AppsFlyer singleton's logEvent, using the
 * activity as the context.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 * AppsFlyer 统计
 */
public class AppsflyerUtils {

    public static void appsflyerEvent(Activity activity, String eventName, Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues);
    }
}
