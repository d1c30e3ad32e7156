/*
 * Checks AppActivity start-up under Robolectric: the splash sits over the game view and start-up
 * clears LogUtils.log_flag. It also checks that the back key reaches JS as onKeyDownBack and that
 * the version name and code come from the manifest.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2d.demo.R;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.javascript.platform.PackageInfo;
import org.junit.Test;

public class AppActivityTest extends BridgeTestBase {

    @Test
    public void startShowsSplashOverGameAndReadsTestFlag() {
        // The flag is set to true first, so the false asserted afterwards shows that setTest in
        // onCreate cleared it.
        LogUtils.log_flag = true;
        AppActivity started = Play.start().get();
        View splash = started.findViewById(R.id.splashLayoutId);
        assertEquals(View.VISIBLE, splash.getVisibility());
        ViewGroup content = started.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        // Index 1 means the splash was added after the game's view, so it draws on top.
        assertEquals(splash, content.getChildAt(1));
        assertFalse(LogUtils.log_flag);
    }

    @Test
    public void backKeySendsOnKeyDownBack() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Play.settle();
        assertEquals("$nativeJsdk.javaCallCocos('onKeyDownBack', '')", Play.jsAnswers().get(0));
    }

    @Test
    public void versionComesFromManifest() {
        assertEquals("1.0.0", PackageInfo.getVersionName(activity));
        assertEquals("1", PackageInfo.getVersionCode(activity));
    }
}
