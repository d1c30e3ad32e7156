/*
 * Hosts the Cocos2d-x game: on create it lays the splash layout over the engine's view, then sets
 * up the JS bridge, the log flag, Google sign-in and AppsFlyer tracking. Activity results are
 * passed to both Google sign-in and Google Pay. The back key goes to JS instead of closing the
 * activity, and destroy releases Google Pay.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;

import org.cocos2d.demo.R;
import org.cocos2dx.javascript.bridge.BridgeMethod;
import org.cocos2dx.javascript.bridge.NativeJsBridge;
import org.cocos2dx.javascript.platform.GoogleLogin;
import org.cocos2dx.javascript.platform.GooglePay;
import org.cocos2dx.javascript.platform.LogUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏的启动页: 游戏画面上盖着闪屏, 直到 js 调用 webInit
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // addContentView stacks the splash on top of the game view, so the content frame ends up
        // with two children and the splash as the last one.
        addContentView(getLayoutInflater().inflate(R.layout.splash, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        NativeJsBridge.init(this);
        LogUtils.setTest(this);
        GoogleLogin.getInstance().init(this);
        // AppsFlyer is set up with the dev key from resources and no conversion listener, and must
        // be initialised before start is called.
        AppsFlyerLib.getInstance().init(getString(R.string.af_dev_key), null, this);
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GoogleLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        GooglePay.getInstance().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BridgeMethod.javaCallOnKeyDown();
            // Returning true consumes the key, so the default back handling never finishes the
            // activity; JS alone decides what back does.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GooglePay.getInstance().destroy();
    }
}
