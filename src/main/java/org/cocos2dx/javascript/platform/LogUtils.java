/*
 * Sends Log.i output only while a static flag is true. The flag starts true, and setTest replaces
 * it with a string resource parsed by Boolean.parseBoolean.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.util.Log;

import org.cocos2d.demo.R;

public class LogUtils {

    public static boolean log_flag = true;

    public static void setTest (Activity activity) {
        log_flag = Boolean.parseBoolean(activity.getResources().getString(R.string.HttpKey));
    }

    public static void Log(String _tag, String _msg){
        if(log_flag) {
            Log.i(_tag, _msg);
        }
    }

}
