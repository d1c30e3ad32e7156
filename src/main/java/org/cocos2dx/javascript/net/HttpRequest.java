/*
 * Posts to the game server for purchase checks and for the Google login step. The server root
 * comes from the game.server system property, or otherwise from the second ';'-separated part of a
 * Base64 string, and each endpoint path is decoded the same way and appended. The login flow adds
 * fixed fields to the third-party id and name, signs them with RSASign, posts them, and turns the
 * reply into the callback JSON sent back to the script.
 */
package org.cocos2dx.javascript.net;

import android.app.Activity;
import android.util.Base64;

import java.util.Map;

import org.cocos2dx.javascript.platform.JsonUtils;
import org.cocos2dx.javascript.platform.PackageInfo;
import org.cocos2dx.javascript.sign.RSASign;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求 post
 */
public class HttpRequest {
    private static final String Tag = "HttpRequest";
    /**
     * Lazily created by getInstance with no locking.
     */
    public static HttpRequest instance;

    // 游戏服务器地址: 设置了系统属性 game.server 时用它
    public static final String base = System.getProperty("game.server", new String(Base64.decode("ZzYzaHc4Y2J6b2Fqb295YnJ1eXVhaDEyMTkwcno0ZDdmZHI7aHR0cHM6Ly9zY2hlZHVsZS5wdW5jdHVhbC53b3Jr",Base64.DEFAULT)).split(";")[1]);

    /**
     * Both endpoints are built once at class load by appending the decoded path to base.
     */
    private static final String googlePayCheckUrl = base + new String(Base64.decode("ZzYzaHc4Y2J6b2Fqb295YnJ1eXVhaDEyMTkwcno0ZDdmZHI7L2dhbWVwYXlzZGsvZ29vZ2xlcGF5",Base64.DEFAULT)).split(";")[1];
    private static final String googleLoginClear = base + new String(Base64.decode("ZzYzaHc4Y2J6b2Fqb295YnJ1eXVhaDEyMTkwcno0ZDdmZHI7L2dhbWV1c2Vyc2RrL2xvZ2luL3RoaXJkX2NsZWFy",Base64.DEFAULT)).split(";")[1];

    /**
     * 获取单例模式的实例对象
     */
    public static HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public void googleLoginClearRequest(Activity activity, String json, String callFuncId, NormalCallBack googleLoginCallBack) {
        googleLoginClearRequestPost(activity, googleLoginClear, json, callFuncId, googleLoginCallBack);
    }

    /**
     * Posts the given map unchanged to the purchase-check endpoint and returns the raw response.
     */
    public String googlePayRequest(Map<String, String> params) {
        return HttpUtils.Post(googlePayCheckUrl, params);
    }


    //谷歌登录校验数据
    public static void googleLoginClearRequestPost(Activity activity, String url, String json, String callFuncId, NormalCallBack googleLoginCallBack) {
        Map<String, String> params = JsonUtils.JsonConvertToMapStr(json);
        // Only JSON with both third_id and third_name is sent; anything else gets a -1 reply
        // without any request.
        if(params.containsKey("third_id")&&params.containsKey("third_name")){
            params.remove("callFuncId");
            params.put("third_type", "4");
            //区分平台
            params.put("client_plat", "android");
            params.put("app_channel", PackageInfo.channelId);
            params.put("device_id", "");
            params.put("app_id", PackageInfo.getAppId());
            params.put("phone_model", "");
            // The signature covers every field put so far, and sign is added only afterwards, so
            // it is not part of the signed content.
            String content = RSASign.getContent(params);
            String sign = RSASign.sign(content);
            params.put("sign", sign);
            // Posts on the caller's thread; BridgeMethod starts this from its own worker thread.
            String result = HttpUtils.Post(url, params);
            googleLoginClearResultHandle(result,callFuncId,googleLoginCallBack);
        }else{
            googleLoginCallBack.callback(JsonUtils.getCallBackJson("-1", "google login clear get json error", callFuncId));
        }
    }

    //google 登录请求返回
    private static void googleLoginClearResultHandle(String result,String callFuncId,NormalCallBack googleLoginCallBack) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            // Code "0" is success: result.userinfo is merged into the callback JSON, so the script
            // receives code, message, callFuncId and the user fields together.
            if (code.equals("0")) {
                JSONObject resultObject = jsonObject.getJSONObject("result");
                String userinfo = resultObject.getString("userinfo");
                String loginJson = JsonUtils.getCallBackJson(code, "success", callFuncId);
                loginJson = JsonUtils.JsonAddJson(loginJson, userinfo);
                googleLoginCallBack.callback(loginJson);
            } else {
                // Other codes pass the server's code and reason through, using an empty reason if
                // none was given.
                String loginJson = JsonUtils.getCallBackJson(code, jsonObject.optString("reason"), callFuncId);
                googleLoginCallBack.callback(loginJson);
            }
        } catch (JSONException e) {
            // A response that is not valid JSON, or a success missing result or userinfo, becomes
            // a -1 reply so the script still gets an answer.
            e.printStackTrace();
            String loginErrorJson = JsonUtils.getCallBackJson("-1", "GoogleLoginClear post result error", callFuncId);
            googleLoginCallBack.callback(loginErrorJson);
        }
    }

}
