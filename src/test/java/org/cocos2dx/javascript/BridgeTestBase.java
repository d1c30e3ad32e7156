/*
 * Shared Robolectric setup for bridge tests: each test gets a freshly started AppActivity, may
 * start a GameServer on the game.server port, and reads the JS the bridge sent back. awaitAnswer
 * polls the main looper and the bridge log until an answer with the given name appears.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;

import gameserver.GameServer;
import org.cocos2dx.javascript.bridge.NativeJsBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts AppActivity as the start does; the game server setting points at a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {
    static {
        // This runs once, when the class loads. Tests that never call startServer get an address
        // where nothing listens, so their posts fail.
        if (System.getProperty("game.server") == null) {
            // The socket binds port 0 on loopback to pick a free port, and try-with-resources
            // closes it at once so startServer can bind that port later.
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                System.setProperty("game.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    protected GameServer server;

    @Before
    public void startApp() {
        controller = Play.start();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected void startServer() throws IOException {
        server = new GameServer(URI.create(System.getProperty("game.server")).getPort());
    }

    protected static String call(String name, String value) {
        return NativeJsBridge.cocosCallJava(name, value);
    }

    /** Waits for the JS answer of that name and gives its message. */
    protected static JSONObject awaitAnswer(String name) throws InterruptedException, JSONException {
        // Answers look like $nativeJsdk.javaCallCocos('name', '{...}'); the head is matched, and
        // the last two characters, "')", are stripped to leave the JSON message.
        String head = "$nativeJsdk.javaCallCocos('" + name + "', '";
        // 200 tries with a 25 ms sleep give about 5 s before the test fails.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String js : Play.jsAnswers()) {
                if (js.startsWith(head)) {
                    return new JSONObject(js.substring(head.length(), js.length() - 2));
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no " + name + " among " + Play.jsAnswers());
    }
}
