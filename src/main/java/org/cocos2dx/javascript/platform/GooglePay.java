/*
 * Runs one Google Play in-app purchase per call through a shared singleton. beginpay stores the
 * product id and callback, then on the UI thread connects the BillingClient (or reuses a ready
 * one), queries details for that product and launches the billing flow. Purchase updates reach
 * purchasesUpdatedListener, which consumes each purchased item and reports CODE_SUCCESS only once
 * the consume succeeds. Cancels and errors are reported as CODE_CANCEL or CODE_FAIL through the
 * same stored callback. The mode string "pay" in mIsPay decides whether a finished connection
 * continues into the product query.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GooglePay {

    private static final String TAG = "tag**";
    private static String base64EncodedPublicKey;
    private static int flag = 0;
    Activity mActivity;
    private List<SkuDetails> skuDetailsList;
    private boolean mIsSetup = false;
    private boolean mIsDestroyed = false;
    private boolean mIsProcessing = false;
    private static GooglePay mGGPay;
    private String goods_id;
    private String goods_type;
    private HashMap<String, String> people_map, repaire_people_map;
    private boolean needRemovePerfence = false;
    private String google_order_id = "";
    private static boolean beginflag = false;
    public GooglePayCallBack callBack;
    public Purchase mLastPurchase;

    public static final int RC_REQUEST = 10086;

    private boolean egServerHandled;

    /**
     * Lazily creates the single instance on first use. The callback, product id and details list
     * are shared and overwritten by each new purchase.
     */
    public static GooglePay getInstance() {
        if (mGGPay == null) {
            mGGPay = new GooglePay();
        }
        return mGGPay;
    }

    BillingClient billingClient;
    private String mIsPay;

    /**
     * The client is built from mActivity rather than the activity argument, so mActivity must
     * already be set, as beginpay does. Only one client is ever built. If it is not ready, the
     * product query starts from onBillingSetupFinished. If it is ready, the query starts here
     * directly, but only in "pay" mode.
     */
    public void initializeAndConncection(Activity activity, String is_pay) {
        mIsPay = is_pay;

        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        }
        if (!billingClient.isReady()) {
            billingClient.startConnection(billingClientStateListener);
        } else {
            switch (mIsPay) {
                case "pay":
                    checkGoodsIdToGoogle();
                    break;
                default:
                    break;
            }
        }

    }


    long beforeTime = 0;

    public void beginpay(Activity activity2, String get_goods_id, String get_goods_type, final GooglePayCallBack callBack) {
        mActivity = activity2;
        goods_id = get_goods_id;
        this.callBack = callBack;
        // A null or empty type falls back to SkuType.INAPP.
        goods_type = TextUtils.isEmpty(get_goods_type) ? SkuType.INAPP : get_goods_type;

        // When a replacement map is set, it takes the place of people_map before the entries are
        // logged.
        if (null != repaire_people_map)
            people_map = repaire_people_map;

        LogUtils.Log(TAG, "goods_id-----------" + goods_id);
        LogUtils.Log(TAG, "goods_type-----------" + goods_type);
        if (people_map != null) {
            for (String key : people_map.keySet()) {
                LogUtils.Log(TAG, key + "-----------" + people_map.get(key));
            }
        }

        // Connecting and everything after it are started on the UI thread through the singleton.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePay.getInstance().initializeAndConncection(mActivity, "pay");
            }
        });
    }

    //Find the purchase option according to the google store, and open the purchase interface
    public void checkGoodsIdToGoogle() {
        // The query carries just the one stored product id and always asks for the in-app type.
        List<String> sku = new ArrayList<>();
        sku.add(goods_id);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(sku).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                // On OK, the list is stored on the singleton and pay() runs inside this callback.
                // Any other code reports CODE_FAIL and launches nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mGGPay.skuDetailsList = list;
                    pay();
                } else {
                    callBack.payResult(PackageInfo.CODE_FAIL);
                }

            }
        });

    }

    /**
     * Checks three preconditions in turn: setup has finished, product details were returned, and
     * the client is still ready. Each failed check reports CODE_FAIL and stops.
     */
    public void pay() {
        // mIsSetup is only ever set to true, so after the first setup this check passes even after
        // a disconnect, and the isReady check below is what catches that case.
        if (!mIsSetup) {
            LogUtils.Log(TAG, "mIsSetup---not prepare--");
            callBack.payResult(PackageInfo.CODE_FAIL);
            return;
        }

        if (skuDetailsList == null || skuDetailsList.size() < 1) {
            LogUtils.Log(TAG, "skuDetailsList-----null----");
            callBack.payResult(PackageInfo.CODE_FAIL);
            return;
        }

        if (!billingClient.isReady())
        {
            LogUtils.Log(TAG, "billingClient---not ready--");
            callBack.payResult(PackageInfo.CODE_FAIL);
            return;
        }

        try {
            // The list is already known to be non-empty, so this branch runs only for exactly one
            // product. For example, size 1 uses get(0), while size 2 falls to the else branch and
            // reports CODE_FAIL.
            if (skuDetailsList != null && skuDetailsList.size() <= 1) {
                SkuDetails skuDetails = skuDetailsList.get(0);
                // A subscription also needs the device to support the subscriptions feature. If it
                // does not, a toast is shown and CODE_FAIL is reported.
                if (skuDetails.getType().equals(BillingClient.SkuType.SUBS)) {
                    BillingResult responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                    if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Toast.makeText(mActivity, "not support subs", Toast.LENGTH_SHORT).show();
                        callBack.payResult(PackageInfo.CODE_FAIL);
                        return;
                    }
                }
                final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                String errorMessage = billingResult.getDebugMessage();
                int responseCode = billingResult.getResponseCode();
                // An OK launch only means the purchase screen opened. The final outcome arrives
                // later in purchasesUpdatedListener, so no success is reported here.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    if (callBack != null) {
                        callBack.payResult(PackageInfo.CODE_FAIL);

                    }
                }
            } else {
                callBack.payResult(PackageInfo.CODE_FAIL);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Sets mIsDestroyed even when the early return is taken. The connection is ended only if a
     * client was ever built.
     */
    public void destroy() {
        mIsDestroyed = true;
        if (mIsProcessing) {
            //If the payment result is being processed, it cannot be destroyed at this time
            LogUtils.Log(TAG, "skip destroy when processing pay result");
            return;
        }

        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public interface GooglePayCallBack {
        void payResult(int resultCode);
    }

    /**
     * Always returns false; billing results reach this class through the listeners, not through
     * activity results.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Marks setup as done whatever the result code is, then continues into the product
            // query only in "pay" mode.
            mIsSetup = true;
            switch (mIsPay) {
                case "pay":
                    checkGoodsIdToGoogle();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogUtils.Log(TAG, "Problem setting up In-app Billing: ");
            // A disconnect only shows a toast in "pay" mode and sends no callback.
            if (mIsPay.equals("pay")) {
                try {
                    Toast.makeText(mActivity, "connection failure", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
        }
    };

    public PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            String debugMessage = billingResult.getDebugMessage();
            int responseCode = billingResult.getResponseCode();

            if (billingResult.getResponseCode() ==
                    BillingClient.BillingResponseCode.OK) {
                if (list != null && list.size() > 0) {
                    for (Purchase purchase : list) {
                        // Each purchased item becomes mLastPurchase and is consumed so the product
                        // can be bought again. Success is reported only from
                        // consumeResponseListener. With several purchased items, the last one
                        // stays in mLastPurchase and the callback can fire once per successful
                        // consume.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            mLastPurchase = purchase;
                            ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.consumeAsync(consumeParams, consumeResponseListener);
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            LogUtils.Log(TAG, "purchase pending, waiting for payment");
                        }
                    }
                }

            } else if (billingResult.getResponseCode() ==
                    BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // An item the user already owns is reported as a failure, and it is not consumed
                // on this path.
                if (callBack != null) {
                    callBack.payResult(PackageInfo.CODE_FAIL);
                }

            } else if (billingResult.getResponseCode() ==
                    BillingClient.BillingResponseCode.USER_CANCELED) {
                if (callBack != null) {
                    callBack.payResult(PackageInfo.CODE_CANCEL);
                }

            } else {
                if (callBack != null) {
                    callBack.payResult(PackageInfo.CODE_FAIL);
                }
            }
        }
    };

    ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {

        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            String debugMessage = billingResult.getDebugMessage();
            int responseCode = billingResult.getResponseCode();

            // Only a successful consume reports CODE_SUCCESS. A failed consume is only logged, so
            // the caller gets no result for that purchase.
            if (billingResult.getResponseCode() ==
                    BillingClient.BillingResponseCode.OK) {
                LogUtils.Log(TAG,"---->  Consumption success");

                if (callBack != null) {
                    callBack.payResult(PackageInfo.CODE_SUCCESS);
                }

            } else {
                LogUtils.Log(TAG,"Consumption fail");
            }

            LogUtils.Log(TAG,"End consumption flow.");


        }
    };

    /**
     * INAPP is the default goods_type when beginpay gets none. Both values match the type strings
     * used by BillingClient.SkuType.
     */
    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

}
