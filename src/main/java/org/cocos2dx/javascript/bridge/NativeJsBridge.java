/*
 * Routes calls between the Cocos JavaScript runtime and Java. cocosCallJava maps a method name to
 * its BridgeMethod handler and returns that handler's string to the caller. javaCallCocos goes the
 * other way: it builds a call to $nativeJsdk.javaCallCocos with both arguments escaped as
 * single-quoted literals and evaluates it on the GL thread. Both directions use the Activity
 * stored by init, so init must run first.
 */
package org.cocos2dx.javascript.bridge;

import android.app.Activity;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Html5通信
 */
public class NativeJsBridge {
    /**
     * Shared by every call in both directions; the cast in javaCallCocos requires it to be an
     * AppActivity.
     */
    private static Activity mActivity;

    private static final String TAG = "NativeJsBridge";

    public static void init(Activity activity) {
        mActivity = activity;
    }

    /**
     * js调用java
     */
    public static String cocosCallJava(String methodName, String methodValue) {
        LogUtils.Log(TAG, "cocosCallJava methodName = " + methodName +
                " methodValue = " + methodValue);

        String methodMessage;
        switch (methodName) {
            case "getAppId":
                methodMessage = BridgeMethod.cocosCallGetAppId(mActivity, methodValue);
                break;
            case "getPackageName":
                methodMessage = BridgeMethod.cocosCallGetPackageName(mActivity, methodValue);
                break;
            case "getDomain":
                methodMessage = BridgeMethod.cocosCallGetDomain(mActivity, methodValue);
                break;
            case "webInit":
                methodMessage = BridgeMethod.cocosCallWebInit(mActivity, methodValue);
                break;
            case "setOrientation":
                methodMessage = BridgeMethod.cocosCallSetOrientation(mActivity, methodValue);
                break;
            case "appsFlyerLibEvent":
                methodMessage = BridgeMethod.cocosCallAppsFlyerLibEvent(mActivity, methodValue);
                break;
            case "openURL":
                methodMessage = BridgeMethod.cocosCallOpenUrl(mActivity, methodValue);
                break;
            case "showAlert":
                methodMessage = BridgeMethod.cocosCallShowAlert(mActivity, methodValue);
                break;
            case "googlePay":
                methodMessage = BridgeMethod.cocosCallGooglePay(mActivity, methodValue);
                break;
            case "repairGpOrder":
                methodMessage = BridgeMethod.cocosCallPayRepair(mActivity, methodValue);
                break;
            case "exitGame":
                methodMessage = BridgeMethod.cocosCallExitGame(mActivity, methodValue);
                break;
            case "ggPayRequest":
                methodMessage = BridgeMethod.cocosCallGgPayRequest(mActivity, methodValue);
                break;
            case "googleLogin":
                methodMessage = BridgeMethod.cocosCallGgLogin(mActivity, methodValue);
                break;
            case "doOpenCenter":
                methodMessage = BridgeMethod.cocosCallOpenCenter(mActivity, methodValue);
                break;
            // Unknown names get an empty string rather than "success", which lets the script tell
            // them apart.
            default:
                LogUtils.Log(TAG, "Wrong Method Name");
                methodMessage = "";
                break;
        }
        return methodMessage;
    }

    /**
     * java主动调用js的接口，该接口没有返回值，回调参数methodMessage
     */
    public static void javaCallCocos(String methodName, String methodMessage) {
        ((AppActivity) mActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {

                String jsMethod = "$nativeJsdk.javaCallCocos('" + escapeJs(methodName) + "', '" + escapeJs(methodMessage) + "')";
                LogUtils.Log(TAG, "javaCallCocos jsMethod = " + jsMethod);

                Cocos2dxJavascriptJavaBridge.evalString(jsMethod);
            }
        });
    }

    // Escapes a value for use inside a single-quoted JS string literal
    private static String escapeJs(String value) {
        // A null becomes the text null inside the quotes, so JS receives the string 'null' rather
        // than a null value.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }
}
