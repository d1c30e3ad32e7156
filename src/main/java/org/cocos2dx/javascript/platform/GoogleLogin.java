/*
 * Wraps Google Sign-In in one shared instance that asks for an ID token and the email, opens the
 * sign-in screen, and turns the returned intent into a GgLoginUserInfo for one stored callback.
 * init must run before login, because login uses the client and activity that init stores. The
 * host activity must pass its onActivityResult calls here so that RC_GET_TOKEN results reach
 * handleSignInResult. The latest outcome is kept in mLastUserInfo, which is null after a failure.
 */
package org.cocos2dx.javascript.platform;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.cocos2d.demo.R;

public class GoogleLogin {

    private static final String TAG = "GgLogin";
    private                GoogleSignInClient mGoogleSignInClient;
    private                Activity mActivity;
    private                GgLoginLoginCallback mLoginCallback;
    private static         GoogleLogin mGgLogin;
    public                 GgLoginUserInfo mLastUserInfo;

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    /**
     * Creates the instance lazily on the first call and returns that same object afterwards, so
     * all callers share one client, activity and callback.
     */
    public static GoogleLogin getInstance()
    {
        if(mGgLogin == null)
        {
            mGgLogin = new GoogleLogin();
        }
        return mGgLogin;
    }

    public void init(Activity activity)
    {
        mActivity = activity;

        // The ID token is requested for the server client id read from resources, so the token is
        // issued for that server client.
        String webClientId = mActivity.getResources().getString(R.string.server_client_id);
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    public void login(GgLoginLoginCallback callback)
    {
        // Only the latest callback is kept, so a second login before the first result arrives
        // means only the newer caller is notified.
        mLoginCallback = callback;
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, PackageInfo.RC_GET_TOKEN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results with other request codes are ignored, so the activity can pass every result
        // here.
        if(requestCode == PackageInfo.RC_GET_TOKEN)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a failed sign-in as ApiException, which jumps to the catch and
            // reports CODE_FAIL with no user info.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            mLastUserInfo = new GgLoginUserInfo();
            // A null account is still reported as success, with a user info whose three fields
            // stay null.
            if(account != null)
            {
                mLastUserInfo.name = account.getDisplayName();
                mLastUserInfo.userId = account.getId();
                mLastUserInfo.idToken = account.getIdToken();
            }

            notifyResult(mLastUserInfo, PackageInfo.CODE_SUCCESS);

        } catch (ApiException e) {
            notifyResult(null, PackageInfo.CODE_FAIL);
        }
    }

    private void notifyResult(GgLoginUserInfo userInfo, int code) {

        LogUtils.Log(TAG, "notifyResult:" + code + " user:" + userInfo);

        mLastUserInfo = userInfo;
        // A null user info is always reported as CODE_FAIL, whatever code was passed in. With no
        // callback registered, the result is only logged and stored.
        if(userInfo == null)
        {
            if(mLoginCallback != null)
            {
                LogUtils.Log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(null, PackageInfo.CODE_FAIL);
            }
            return ;
        }

        if(mLoginCallback != null)
        {
            LogUtils.Log(TAG, "Notify OnLoginCallback.onLoginResult");
            mLoginCallback.OnLoginResult(userInfo, code);
        }
    }

    public interface GgLoginLoginCallback {
        void OnLoginResult(GgLoginUserInfo  userInfo, int code);
    }

    public static class GgLoginUserInfo {
        public String name;
        public String userId;
        public String idToken;
    }
}
