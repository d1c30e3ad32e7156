/*
 * Stand-in for the Cocos2d-x engine's activity, which is not served: it holds the place of the
 * game's view and runs the GL thread's work on the UI thread. No rendering, no script engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // where the engine puts its GL view
        setContentView(new FrameLayout(this));
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
