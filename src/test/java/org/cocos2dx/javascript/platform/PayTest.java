/*
 * Tests the two payment paths: ggPayRequest, which only pays at the store, and googlePay, which
 * also has the server confirm and keeps refused orders for repairGpOrder.
 * BillingClient.purchaseSheet decides what the store sheet answers. payAtStore swaps in a sheet
 * that returns a paid purchase, and closeStore restores the unpaid default after each test. The
 * last test checks that destroy copes with no billing client and also closes a connected one.
 */
package org.cocos2dx.javascript.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.Map;

import org.cocos2dx.javascript.BridgeTestBase;
import org.cocos2dx.javascript.Play;
import org.json.JSONException;
import org.junit.After;
import org.junit.Test;

public class PayTest extends BridgeTestBase {
    /**
     * The default sheet is saved when the test object is built, so closeStore can restore it.
     */
    private final BillingClient.PurchaseSheet unpaidSheet = BillingClient.purchaseSheet;

    @After
    public void closeStore() {
        BillingClient.purchaseSheet = unpaidSheet;
    }

    // The store's sheet answers paid: this lies among the tests alone.
    private static void payAtStore(String token) {
        BillingClient.purchaseSheet = (activity, skuDetails) -> {
            try {
                // purchaseState 1 carries the given token, and the orderId is "GPA." plus the
                // token; t2 gives GPA.t2, which the server check asserts.
                return new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"" + token + "\",\"orderId\":\"GPA." + token + "\"}");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void ggPayRequestUnpaidIsCancelled() throws Exception {
        call("ggPayRequest", "{\"product_id\":\"gem_1\",\"callFuncId\":\"3\"}");
        assertEquals(PackageInfo.CODE_CANCEL, awaitAnswer("ggPayRequestResult").getInt("code"));
    }

    @Test
    public void ggPayRequestPaidIsConsumed() throws Exception {
        payAtStore("t1");
        call("ggPayRequest", "{\"product_id\":\"gem_1\",\"callFuncId\":\"3\"}");
        assertEquals(PackageInfo.CODE_SUCCESS, awaitAnswer("ggPayRequestResult").getInt("code"));
        assertEquals("t1", GooglePay.getInstance().mLastPurchase.getPurchaseToken());
    }

    @Test
    public void googlePayUnpaidAsksNoServer() throws Exception {
        startServer();
        call("googlePay", "{\"product_id\":\"gem_1\",\"order_id\":\"A1\",\"callFuncId\":\"4\"}");
        assertEquals(PackageInfo.CODE_CANCEL, awaitAnswer("googlePayResult").getInt("code"));
        // The cancel comes back before any post, since a non-success store result returns early
        // without asking the server.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void googlePayRefusedByServerIsKeptAndRepaired() throws Exception {
        startServer();
        payAtStore("t2");
        // device_id is empty here, so getContent leaves it out of the signed text.
        call("googlePay", "{\"product_id\":\"gem_1\",\"order_id\":\"A2\",\"callFuncId\":\"4\",\"device_id\":\"\"}");
        assertEquals(PackageInfo.CODE_FAIL, awaitAnswer("googlePayResult").getInt("code"));
        Map<String, String> check = server.requests.get(0);
        assertEquals("A2", check.get("order_id"));
        assertEquals("t2", check.get("purchase_token"));
        assertEquals("GPA.t2", check.get("google_order_id"));
        SharedPreferences orders = activity.getSharedPreferences("gp_orders", Activity.MODE_PRIVATE);
        assertTrue(orders.contains("A2"));

        // From here on the server confirms, so the repair should clear the kept order.
        server.confirmPayments = true;
        call("repairGpOrder", "{\"device_id\":\"d9\"}");
        // Repair runs on its own thread and sends no JS answer, so the test polls the preferences
        // for up to about 5 s.
        for (int i = 0; i < 200 && orders.contains("A2"); i++) {
            Thread.sleep(25);
        }
        assertFalse(orders.contains("A2"));
        Map<String, String> repair = server.requests.get(1);
        assertEquals("t2", repair.get("purchase_token"));
        assertEquals("d9", repair.get("device_id"));
        // Repair's device_id "d9" overrides the stored "" and enters the signed content, so the
        // two signatures differ.
        assertFalse(repair.get("sign").equals(check.get("sign")));
    }

    @Test
    public void destroyWithAndWithoutBillingConnection() throws Exception {
        // The billing client is cleared first, so destroy has to cope with no connection.
        GooglePay.getInstance().billingClient = null;
        controller.pause().stop().destroy();

        controller = Play.start();
        // After this call the billing client is ready, so the second destroy has a live connection
        // to close.
        call("ggPayRequest", "{\"product_id\":\"gem_1\",\"callFuncId\":\"3\"}");
        assertTrue(GooglePay.getInstance().billingClient.isReady());
        controller.pause().stop().destroy();
        assertFalse(GooglePay.getInstance().billingClient.isReady());
    }
}
