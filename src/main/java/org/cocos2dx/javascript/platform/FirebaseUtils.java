/*
 * Logs one Firebase Analytics event with the name and parameter bundle exactly as given, through
 * the instance for the activity's context.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * firebase 统计
 */
public class FirebaseUtils {

    public static void uploadFirebaseEvent(Activity activity, String eventName, Bundle bundle) {
        FirebaseAnalytics.getInstance(activity).logEvent(eventName, bundle);
    }
}
