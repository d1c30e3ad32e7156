/*
 * Drives the googleLogin bridge call through Google sign-in and the server login. The cases are a
 * signed-in account whose id reaches the server along with a sign field, a cancelled sign-in, an
 * account without a display name, no server listening, and an empty callFuncId, which starts
 * nothing.
 */
package org.cocos2dx.javascript.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.cocos2dx.javascript.BridgeTestBase;
import org.cocos2dx.javascript.Play;
import org.json.JSONObject;
import org.junit.Test;

public class GoogleLoginTest extends BridgeTestBase {

    @Test
    public void signInThenServerLoginGivesUserinfo() throws Exception {
        startServer();
        call("googleLogin", "{\"callFuncId\":\"7\"}");
        // Play.signIn answers the sign-in activity that googleLogin started, so it has to come
        // after the call.
        Play.signIn(activity, "104224", "Ann Lee");
        JSONObject answer = awaitAnswer("googleLoginResult");
        assertEquals("0", answer.getString("code"));
        assertEquals("7", answer.getString("callFuncId"));
        assertEquals("Ann Lee", answer.getString("third_name"));
        // The user id comes from the server, so the test only checks that it is there.
        assertFalse(answer.getString("user_id").isEmpty());
        assertEquals("104224", server.requests.get(0).get("third_id"));
        assertTrue(server.requests.get(0).containsKey("sign"));
    }

    @Test
    public void cancelledSignInFails() throws Exception {
        call("googleLogin", "{\"callFuncId\":\"8\"}");
        Play.answerSignIn(activity, Activity.RESULT_CANCELED, null);
        JSONObject answer = awaitAnswer("googleLoginResult");
        assertEquals("-1", answer.getString("code"));
        assertEquals("google login fail", answer.getString("msg"));
    }

    @Test
    public void accountWithoutDisplayNameIsAJsonError() throws Exception {
        startServer();
        call("googleLogin", "{\"callFuncId\":\"9\"}");
        Play.signIn(activity, "104225", null);
        assertEquals("google login clear get json error", awaitAnswer("googleLoginResult").getString("msg"));
        // A null display name fails before any post, so the server gets no request.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void noServerIsAPostResultError() throws Exception {
        // startServer is not called, so game.server points at a port with no listener, the post
        // fails, and the answer carries the post-result error.
        call("googleLogin", "{\"callFuncId\":\"10\"}");
        Play.signIn(activity, "104226", "Bo");
        JSONObject answer = awaitAnswer("googleLoginResult");
        assertEquals("-1", answer.getString("code"));
        assertEquals("GoogleLoginClear post result error", answer.getString("msg"));
    }

    @Test
    public void emptyCallFuncIdSendsNothing() throws Exception {
        call("googleLogin", "{\"callFuncId\":\"\"}");
        Play.settle();
        // An empty callFuncId starts no sign-in activity and sends no JS answer at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(Play.jsAnswers().isEmpty());
    }
}
