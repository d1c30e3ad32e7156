package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import gameserver.GameServer;
import org.cocos2dx.javascript.bridge.NativeJsBridge;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs AppActivity under Robolectric as Android would and plays the game's part from a
 * file of bridge calls, one a line: the method name, then its JSON value. It prints each return
 * value and each JS answer. Lines that play the device: "@back" presses the back key,
 * "@alertButton" presses the shown alert's button, "@signIn <id> <display name>" answers the
 * pending Google sign-in with that account, "@signInCancel" closes it. '#' starts a comment.
 * Run: mvn test -Dtest=Play -Dcalls=calls.txt (not a test: a plain mvn test leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        GameServer server = null;
        if (System.getProperty("game.server") == null) {
            server = new GameServer(0);
            System.setProperty("game.server", server.address());
        }
        ActivityController<AppActivity> controller = start();
        AppActivity activity = controller.get();
        int answered = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            String[] call = line.trim().split("\\s+", 2);
            String value = call.length > 1 ? call[1] : "";
            if (call[0].isEmpty() || call[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            switch (call[0]) {
                case "@back":
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    break;
                case "@alertButton":
                    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                    break;
                case "@signIn":
                    String[] account = value.split("\\s+", 2);
                    signIn(activity, account[0], account.length > 1 ? account[1] : null);
                    break;
                case "@signInCancel":
                    answerSignIn(activity, Activity.RESULT_CANCELED, null);
                    break;
                default:
                    System.out.println("  returns: " + NativeJsBridge.cocosCallJava(call[0], value));
            }
            settle();
            List<String> answers = jsAnswers();
            for (; answered < answers.size(); answered++) {
                System.out.println("  JS: " + answers.get(answered));
            }
        }
        controller.pause().stop().destroy();
        if (server != null) {
            server.stop();
        }
    }

    /** Starts AppActivity on a device whose installer is Google Play, which AppsFlyer asks about. */
    public static ActivityController<AppActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Lets the work that a call started run: the UI thread's, and the server's answer. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The JS that the engine was given to evaluate, in order. */
    public static List<String> jsAnswers() {
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            answers.add(item.msg);
        }
        return answers;
    }

    /** The sign-in screen answers with an account of that id and display name. */
    public static void signIn(Activity activity, String id, String displayName) {
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, "token-" + id, id + "@example.com", displayName,
                displayName, null, null, Long.MAX_VALUE / 1000, id, new HashSet<>());
        answerSignIn(activity, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
    }

    public static void answerSignIn(Activity activity, int resultCode, Intent data) {
        Intent signInIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signInIntent, resultCode, data);
    }
}
