/*
 * Implements each action the JavaScript side can request through NativeJsBridge, plus a few pushes
 * from Java to JavaScript. Every handler takes the current Activity and a JSON string and returns
 * at once: the three getters return a value from PackageInfo, and the rest return "success"
 * whether or not their work succeeded. Results that come later, such as alert dismissal, purchases
 * and Google login, are sent back through NativeJsBridge.javaCallCocos under a fixed result name,
 * with the caller's callFuncId echoed so the script can match reply to request. When
 * LogUtils.log_flag is set, the payment and login handlers skip the real platform calls.
 */
package org.cocos2dx.javascript.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.cocos2d.demo.R;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.net.HttpRequest;
import org.cocos2dx.javascript.net.NormalCallBack;
import org.cocos2dx.javascript.platform.AppsflyerUtils;
import org.cocos2dx.javascript.platform.FirebaseUtils;
import org.cocos2dx.javascript.platform.GGPayBilling;
import org.cocos2dx.javascript.platform.GoogleLogin;
import org.cocos2dx.javascript.platform.GooglePay;
import org.cocos2dx.javascript.platform.JsonUtils;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.javascript.platform.PackageInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js 和 原生方法的定义
 */
public class BridgeMethod {
    private static final String Tag = "BridgeMethod";


    public static String cocosCallGetAppId(Activity activity, String methodValue) {
        return PackageInfo.getAppId();
    }

    public static String cocosCallGetPackageName(Activity activity, String methodValue) {
        return PackageInfo.getBundleName(activity);
    }

    public static String cocosCallGetDomain(Activity activity, String methodValue) {
        return PackageInfo.getBase();
    }


    /**
     * View changes must run on the UI thread, so the splash is hidden later and "success" is
     * returned before that happens.
     */
    public static String cocosCallWebInit(Activity activity, String methodValue) {
        activity.runOnUiThread(() -> {
            View splashLayout = activity.findViewById(R.id.splashLayoutId);
            splashLayout.setVisibility(View.GONE);
        });
        return "success";
    }


    public static String cocosCallSetOrientation(Activity activity, String methodValue) {
        try {
            JSONObject jsonObject = new JSONObject(methodValue);
            // A missing key makes getString throw, which is caught below and leaves the
            // orientation unchanged; any value other than "1", such as "0", selects landscape.
            String is_portrait = jsonObject.getString("is_portrait");
            if (is_portrait.equals("1")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "success";
    }


    /**
     * 重写原生弹窗
     */
    public static String cocosCallShowAlert(Activity activity, String methodValue) {
        // Both the JSON parsing and the dialog run on the UI thread, so callFuncId is read there
        // and captured for the dismiss listener.
        activity.runOnUiThread(() -> {
            String callFuncId = JsonUtils.getJsonString(methodValue,"callFuncId");
            String message = JsonUtils.getJsonString(methodValue, "alertMessage");
            String buttonText = JsonUtils.getJsonString(methodValue, "alertButton");
            AlertDialog.Builder builder = new AlertDialog.Builder(activity,com.appsflyer.R.style.Theme_AppCompat_Light_Dialog_Alert);

            // Any dismissal reports code "0" to the script as showAlertResult, so JS learns the
            // alert closed without caring how.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    NativeJsBridge.javaCallCocos("showAlertResult", JsonUtils.getCallBackJson("0", "success", callFuncId));
                }
            });

            // Non-cancelable means the back key and outside touches do not close the dialog, so
            // the button is the user's way out.
            builder.setCancelable(false).setMessage(message)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //用户按button退出关闭弹窗
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        });

        return "success";
    }

    /**
     * Same handling as openURL, registered under the separate doOpenCenter name.
     */
    public static String cocosCallOpenCenter(Activity activity, String methodValue) {
        return cocosCallOpenUrl(activity, methodValue);
    }

    public static String cocosCallOpenUrl(Activity activity, String methodValue) {
        try {
            JSONObject jsonObject = new JSONObject(methodValue);
            String methodUrl = jsonObject.optString("url");
            // Only a non-empty url beginning with "http" is opened, which also admits "https"
            // links; anything else is ignored silently.
            if (!TextUtils.isEmpty(methodUrl) && (methodUrl.startsWith("http") || methodUrl.startsWith("https"))) {
                Uri webUri = Uri.parse(methodUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, webUri);
                activity.startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "success";
    }


    public static String cocosCallAppsFlyerLibEvent(Activity activity, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String Event = jsonObject.optString("Event");
            if (!TextUtils.isEmpty(Event)) {
                String values = jsonObject.optString("Values");
                // Values is a nested JSON string converted to a map, and the same map feeds both
                // AppsFlyer and Firebase.
                Map<String, Object> eventValues = JsonUtils.JsonConvertToMapObj(values);
                AppsflyerUtils.appsflyerEvent(activity, Event, eventValues);
                //firebase 统计
                Bundle bundle = new Bundle();
                if (eventValues != null && !eventValues.isEmpty()) {
                    for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                        // Firebase gets every value as a string, so a number 9.99 is sent as
                        // "9.99".
                        bundle.putString(entry.getKey(), entry.getValue().toString());
                    }
                }
                // AppsFlyer's purchase event maps to Firebase's "purchase"; every other name gets
                // an "F" prefix, so "level_up" becomes "Flevel_up".
                if (Event.equals("af_purchase")) {
                    FirebaseUtils.uploadFirebaseEvent(activity, "purchase", bundle);
                } else {
                    FirebaseUtils.uploadFirebaseEvent(activity, "F" + Event, bundle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "success";
    }


    public static String cocosCallExitGame(Activity activity, String value) {
        // Terminates the whole process immediately, without passing through Activity shutdown.
        System.exit(0);
        return "success";
    }

    public static String cocosCallPayRepair(Activity activity, String value) {
        HashMap<String, String> paramMap = JsonUtils.JsonConvertToHashMapStr(value);
        //如果未获取到device_id,则生成一个
        if (paramMap.containsKey("device_id")) {
            if (TextUtils.isEmpty(paramMap.get("device_id"))) {
                // A random UUID's 36-character text minus its four dashes leaves a 32-character
                // lowercase hex id.
                paramMap.put("device_id", UUID.randomUUID().toString().replace("-", "").toLowerCase());
            }
        }
        if (!LogUtils.log_flag) {
            // The cast requires the bridge's Activity to be the app's AppActivity.
            AppActivity mainActivity = (AppActivity) activity;
            GGPayBilling.getInstance((AppActivity) activity).getRepairOrderRequest(mainActivity, paramMap);
        }

        return "success";
    }


    public static String cocosCallGooglePay(Activity activity, String value) {
        HashMap<String, String> paramMap = JsonUtils.JsonConvertToHashMapStr(value);

        if (!LogUtils.log_flag) {
            AppActivity mainActivity = (AppActivity) activity;
            // product_id, callFuncId and order_id are pulled from the map, and the whole map is
            // also passed along; "inapp" marks a one-time product.
            GGPayBilling.getInstance((AppActivity) activity).getPayRequest(mainActivity, paramMap.get("product_id"), paramMap.get("callFuncId"), "inapp", paramMap.get("order_id"), paramMap);
        }
        return "success";
    }

    public static String cocosCallGgPayRequest(Activity activity, String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            String productId = jsonObject.getString("product_id");
            //把获取到Google的商品id与当前BundleName的域名替换
            String gp = "ZzYzaHc4Y2J6b2Fqb295YnJ1eXVhaDEyMTkwcno0ZDdmZHI7Y29tLmh4aHoucHVyY2hhc2U=";
            // The Base64 text is decoded, split at ';', and its second part becomes the text to
            // replace; the product id must contain it for the bundle name to be substituted.
            String oldStr = new String(Base64.decode(gp, Base64.DEFAULT)).split(";")[1];
            productId = productId.replace(oldStr,PackageInfo.getBundleName(activity));
            String callFuncId = jsonObject.getString("callFuncId");
            if (!LogUtils.log_flag) {
                // The purchase result arrives later in the lambda and is returned as
                // ggPayRequestResult with the original callFuncId.
                GooglePay.getInstance().beginpay(activity, productId, "inapp", resultCode -> {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", resultCode);
                        result.put("callFuncId", callFuncId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    NativeJsBridge.javaCallCocos("ggPayRequestResult", result.toString());
                });
            } else {
                // With the flag set, no purchase is attempted and the script immediately gets code
                // 0 for this callFuncId.
                JSONObject result = new JSONObject();
                try {
                    result.put("code", 0);
                    result.put("callFuncId", callFuncId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NativeJsBridge.javaCallCocos("ggPayRequestResult", String.valueOf(result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "success";
    }

    public static String cocosCallGgLogin(Activity activity, String value) {
        String callFuncId = JsonUtils.getJsonString(value, "callFuncId");
        // Without a callFuncId no reply could be matched, so the call ends with only a log line.
        if (TextUtils.isEmpty(callFuncId)) {
            Log.e(Tag, "google login callFuncId is empty");
            return "success";
        }
        NormalCallBack googleLoginCallBack = new NormalCallBack() {
            @Override
            public void callback(String json) {
                NativeJsBridge.javaCallCocos("googleLoginResult", json);
            }
        };
        // With the flag set, the script receives a -1 failure reply at once rather than starting a
        // login.
        if (LogUtils.log_flag) {
            googleLoginCallBack.callback(JsonUtils.getCallBackJson("-1", "this is testing", callFuncId));
            return "success";
        }
        GoogleLogin.getInstance().login(new GoogleLogin.GgLoginLoginCallback() {
            @Override
            public void OnLoginResult(GoogleLogin.GgLoginUserInfo gglUserInfo, int errorCode) {
                // A nonzero error, a missing user info, or an empty userId are all reported as the
                // same -1 failure.
                if (errorCode != 0 || gglUserInfo == null || gglUserInfo.userId == null || gglUserInfo.userId.length() <= 0) {
                    googleLoginCallBack.callback(JsonUtils.getCallBackJson("-1", "google login fail", callFuncId));
                    return;
                }
                JSONObject loginJson = new JSONObject();
                try {
                    loginJson.put("third_id", gglUserInfo.userId);
                    loginJson.put("third_name", gglUserInfo.name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // HttpUtils.Post returns its response directly, so the server check runs on a new
                // thread instead of the login callback's thread.
                new Thread(() -> {
                    HttpRequest.getInstance().googleLoginClearRequest(activity, loginJson.toString(), callFuncId, googleLoginCallBack);
                }).start();
            }
        });

        return "success";
    }

    /**
     * Tells the script the back key was pressed, with an empty payload.
     */
    public static void javaCallOnKeyDown() {
        NativeJsBridge.javaCallCocos("onKeyDownBack", "");
    }

    /**
     * Sends a purchase outcome as googlePayResult with code and callFuncId; unlike
     * ggPayRequestResult this is pushed by other Java code.
     */
    public static void javaCallGooglePayBack(int code, String callFuncId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("callFuncId", callFuncId);
            NativeJsBridge.javaCallCocos("googlePayResult", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
