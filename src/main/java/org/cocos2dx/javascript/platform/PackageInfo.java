/*
 * Holds app-wide constants and small lookups: the sign-in request code, the result codes used by
 * the login and payment callbacks, several string keys, channel and app ids, and helpers that read
 * this package's name and version from the PackageManager.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.cocos2dx.javascript.net.HttpRequest;

public class PackageInfo {

    /**
     * Shared by GoogleLogin.login and GoogleLogin.onActivityResult, so only results launched with
     * this code are parsed as sign-in results.
     */
    public static final int    RC_GET_TOKEN = 9001;// 登录后的响应码

    /**
     * Passed to GgLoginLoginCallback and GooglePayCallBack. GooglePay reports CODE_CANCEL only
     * when the user cancels and CODE_FAIL for every other error.
     */
    public static final int    CODE_SUCCESS = 0;  // 成功
    public static final int    CODE_CANCEL  = 1;  // 取消
    public static final int    CODE_FAIL    = 2;  // 失败

    public static final String get_adid_done       = "get_adid_done";          //是否获取googleid
    public static final String google_or_ios_id        = "google_or_ios_id";           //googleid
    public static final String get_install_ref_done    = "get_install_ref_done";       //是否获取安装标识
    public static final String uuid                    = "uuid";                       //uuid
    public static final String open_time               = "open_time";


    public static final String channelId = "104";                  //渠道号
    private static final String appId     = "YOUR_APP_ID";

    public static String getBase(){return HttpRequest.base;}
    public static String getBundleName(Activity mActivity) {
        return mActivity.getPackageName();
    }
    public static String getVersionName(Activity mActivity) {
        PackageManager packageManager = mActivity.getPackageManager();
        // Returns "" when the package cannot be found. A null versionName becomes the text "null"
        // through String.valueOf.
        String version = "";
        try {
            android.content.pm.PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            version = String.valueOf(packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    public static String getVersionCode(Activity mActivity) {
        PackageManager packageManager = mActivity.getPackageManager();
        // Returns "" if the lookup fails. Otherwise the int code becomes decimal text, so 12 gives
        // "12".
        String versionCode = "";
        try {
            android.content.pm.PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
            versionCode = String.valueOf(packInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppId(){
        return appId;
    }

}
