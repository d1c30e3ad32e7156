/*
 * Exercises bridge methods reached by name through NativeJsBridge.cocosCallJava. It covers the app
 * id, package and server domain, webInit hiding the splash, orientation, analytics events, opening
 * URLs, alerts, and the empty answer for an unknown name.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2d.demo.R;
import org.cocos2dx.javascript.BridgeTestBase;
import org.cocos2dx.javascript.Play;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class BridgeMethodTest extends BridgeTestBase {

    @Test
    public void appIdPackageNameAndDomain() {
        assertEquals("YOUR_APP_ID", call("getAppId", ""));
        assertEquals("org.cocos2d.demo", call("getPackageName", ""));
        // getDomain returns the game.server setting that BridgeTestBase put in place, which here
        // is the loopback address.
        assertEquals(System.getProperty("game.server"), call("getDomain", ""));
    }

    @Test
    public void webInitHidesSplash() {
        assertEquals("success", call("webInit", ""));
        assertEquals(View.GONE, activity.findViewById(R.id.splashLayoutId).getVisibility());
    }

    @Test
    public void setOrientation() {
        call("setOrientation", "{\"is_portrait\":\"1\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        call("setOrientation", "{\"is_portrait\":\"0\"}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // With no is_portrait the orientation is landscape afterwards, as the previous call left
        // it.
        call("setOrientation", "{}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void appsFlyerLibEventGoesToAppsFlyerAndFirebase() throws Exception {
        // Debug logging makes AppsFlyer log its sendTrackingWithEvent line, which the last assert
        // looks for.
        AppsFlyerLib.getInstance().setDebugLog(true);
        call("appsFlyerLibEvent", "{\"Event\":\"af_purchase\",\"Values\":{\"af_revenue\":1.99}}");
        call("appsFlyerLibEvent", "{\"Event\":\"af_login\",\"Values\":{}}");
        // This call has an empty Event name and is the one that reaches no Firebase log.
        call("appsFlyerLibEvent", "{\"Event\":\"\",\"Values\":{\"a\":1}}");
        Play.settle();
        assertEquals("purchase af_revenue=1.99", ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).get(0).msg);
        assertEquals("Faf_login", ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).get(1).msg);
        // Three calls produce only two Firebase log lines, so the empty-name call sends nothing to
        // Firebase.
        assertEquals(2, ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).size());
        // The AppsFlyer side is checked through its debug log output, searched across all tags.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("sendTrackingWithEvent: af_purchase")));
    }

    @Test
    public void openUrlAndOpenCenterViewHttpUrlsOnly() {
        call("openURL", "{\"url\":\"https://example.com/a\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
        call("doOpenCenter", "{\"url\":\"http://example.com/b\"}");
        assertEquals("http://example.com/b", shadowOf(activity).getNextStartedActivity().getDataString());
        // A market: URL and an empty URL start nothing, so only http and https URLs open anything.
        call("openURL", "{\"url\":\"market://details\"}");
        call("doOpenCenter", "{\"url\":\"\"}");
        // Null means no activity was started beyond the two already taken above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showAlertButtonSendsShowAlertResult() throws Exception {
        call("showAlert", "{\"alertMessage\":\"Hello\",\"alertButton\":\"OK\",\"callFuncId\":\"5\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        // The answer is produced only by the button click, so awaitAnswer follows it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject answer = awaitAnswer("showAlertResult");
        assertEquals("0", answer.getString("code"));
        assertEquals("success", answer.getString("msg"));
        // callFuncId comes back unchanged, so JS can match this answer to its showAlert call.
        assertEquals("5", answer.getString("callFuncId"));
    }

    @Test
    public void unknownNameGivesEmpty() {
        // An unknown name returns "" instead of throwing.
        assertEquals("", call("noSuchMethod", "{}"));
    }
}
