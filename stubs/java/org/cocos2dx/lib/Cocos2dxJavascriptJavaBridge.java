/*
 * Stand-in for the Cocos2d-x engine's JS bridge, which is not served: there is no script engine,
 * so evalString logs the JS it is given, which shows what the game's scripts would hear.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 1;
    }
}
