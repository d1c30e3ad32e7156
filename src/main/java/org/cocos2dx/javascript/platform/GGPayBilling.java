/*
 * Runs a Google Play purchase through GooglePay, then on a background thread signs the order
 * fields and asks the game server to confirm them; JS receives success or fail. Orders the server
 * does not confirm are kept in the gp_orders preferences, keyed by order id and stored as the JSON
 * of the sent fields. getRepairOrderRequest resends each kept order and removes it once it is
 * confirmed.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.bridge.BridgeMethod;
import org.cocos2dx.javascript.net.HttpRequest;
import org.cocos2dx.javascript.sign.RSASign;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google 支付: 商店付款后交给游戏服务器校验, 未确认的订单保存下来补单
 */
public class GGPayBilling {
    private static final String TAG = "GGPayBilling";
    private static final String ORDERS = "gp_orders";
    private static GGPayBilling mGGPayBilling;
    private AppActivity mActivity;

    public static GGPayBilling getInstance(AppActivity activity) {
        if (mGGPayBilling == null) {
            mGGPayBilling = new GGPayBilling();
        }
        // The activity is replaced on every call, so the singleton always uses the most recent one
        // for its preferences.
        mGGPayBilling.mActivity = activity;
        return mGGPayBilling;
    }

    public void getPayRequest(Activity activity, String productId, String callFuncId, String type, String orderId, HashMap<String, String> paramMap) {
        GooglePay.getInstance().beginpay(activity, productId, type, resultCode -> {
            if (resultCode != PackageInfo.CODE_SUCCESS) {
                BridgeMethod.javaCallGooglePayBack(resultCode, callFuncId);
                return;
            }
            // The purchase is taken from GooglePay's last-purchase field, not passed to the
            // callback.
            Purchase purchase = GooglePay.getInstance().mLastPurchase;
            // This copy keeps sendOrder's removal of callFuncId and its added sign out of the
            // caller's paramMap; order_id set next overrides any value paramMap held.
            Map<String, String> params = new HashMap<>(paramMap);
            params.put("order_id", orderId);
            params.put("purchase_token", purchase.getPurchaseToken());
            params.put("google_order_id", purchase.getOrderId());
            // The HTTP post runs on its own thread, and the JS answer is sent from that worker
            // thread.
            new Thread(() -> {
                boolean confirmed = sendOrder(params);
                if (!confirmed) {
                    // The stored JSON holds the fields as sent, including their sign and without
                    // callFuncId.
                    orders().edit().putString(orderId, new JSONObject(params).toString()).apply();
                }
                BridgeMethod.javaCallGooglePayBack(confirmed ? PackageInfo.CODE_SUCCESS : PackageInfo.CODE_FAIL, callFuncId);
            }).start();
        });
    }

    /**
     * 补单: 把服务器没有确认的订单再发一次
     */
    public void getRepairOrderRequest(Activity activity, HashMap<String, String> paramMap) {
        new Thread(() -> {
            for (Map.Entry<String, ?> order : orders().getAll().entrySet()) {
                Map<String, String> params = JsonUtils.JsonConvertToHashMapStr((String) order.getValue());
                // Repair fields override stored ones; sign is skipped by getContent and then
                // overwritten, so for example a device_id of "d9" replacing a stored "" produces a
                // new signature.
                params.putAll(paramMap);
                if (sendOrder(params)) {
                    orders().edit().remove(order.getKey()).apply();
                }
            }
        }).start();
    }

    private SharedPreferences orders() {
        return mActivity.getSharedPreferences(ORDERS, Activity.MODE_PRIVATE);
    }

    // 去掉 callFuncId, 签名后发给服务器校验, code 为 0 表示确认
    private boolean sendOrder(Map<String, String> params) {
        params.remove("callFuncId");
        params.put("sign", RSASign.sign(RSASign.getContent(params)));
        String result = HttpRequest.getInstance().googlePayRequest(params);
        LogUtils.Log(TAG, "googlePayRequest result: " + result);
        try {
            // Only a code of "0" counts as confirmed; optString also turns a numeric 0 into "0".
            // The "" returned by a failed post throws JSONException here and counts as false.
            return new JSONObject(result).optString("code").equals("0");
        } catch (JSONException e) {
            return false;
        }
    }
}
