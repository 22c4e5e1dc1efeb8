/*
 * Every button leads to the private login method with a LoginType and an account string: the typed
 * username and password for NEXT_ID, the device id for GUEST, the ID token for GOOGLE and the
 * Facebook access token for FACEBOOK. Google and Facebook first open their own screens from the
 * host Activity, and their results return through onActivityResult, which GameSDK forwards here.
 * login shows the loading view and posts LoginAPI. On success it stores the session, tells the
 * game and closes; every failure goes through fail.
 */
package com.IxmeRex.sdk_android.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.LoginCallBack;
import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.apis.LoginAPI;
import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;

import java.util.Arrays;

/**
 * Signs in as a guest, with a Next ID, with Google or with Facebook. Each way ends in a session
 * from the account server, saved in DatabaseHelper and reported to the game.
 */
public class LoginDialog extends CustomDialog {
    /**
     * Request code of the Google sign-in screen; every other result goes to Facebook's
     * CallbackManager.
     */
    public static final int RC_GOOGLE_SIGN_IN = 9001;

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // With the dialog not cancelable, the back key and outside touches leave it open, and the
        // successful login's dismiss is the way out that this class provides.
        setCancelable(false);

        EditText usernameInput = findViewById(R.id.username_input);
        EditText passwordInput = findViewById(R.id.password_input);
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            String error = validate(getContext(), username, password);
            if (error != null) {
                CustomToast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                return;
            }
            login(LoginType.NEXT_ID, username, password);
        });

        // A guest login sends the device id as the account with an empty password, and validate is
        // skipped.
        findViewById(R.id.guest_login_btn).setOnClickListener(v ->
                login(LoginType.GUEST, Utilities.getDeviceId(getContext()), ""));

        // The Google client, LoginManager and CallbackManager are fields of the shared GameSDK, so
        // they must be set on it before this dialog is created.
        GameSDK sdk = GameSDK.getInstance();
        // Started from the Activity rather than the dialog, so the result arrives in the
        // Activity's onActivityResult with RC_GOOGLE_SIGN_IN.
        findViewById(R.id.google_login_btn).setOnClickListener(v -> Utilities.getActivity(getContext())
                .startActivityForResult(sdk.mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN));

        // The callback reaches this dialog through the shared CallbackManager, which is fed only
        // by onActivityResult below.
        sdk.mLoginManager.registerCallback(sdk.mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The Facebook access token string becomes the account, with an empty password.
                login(LoginType.FACEBOOK, result.getAccessToken().getToken(), "");
            }

            @Override
            public void onCancel() {
                // The dialog stays open for another try.
            }

            @Override
            public void onError(FacebookException error) {
                // A Facebook error shows a toast and calls LoginThatBai; the dialog stays open.
                fail(error.getMessage());
            }
        });
        findViewById(R.id.facebook_login_btn).setOnClickListener(v -> sdk.mLoginManager
                .logInWithReadPermissions(Utilities.getActivity(getContext()), Arrays.asList("public_profile", "email")));
    }

    /**
     * GameSDK forwards the Activity's results here: those of the Google and Facebook sign-in
     * screens.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: any request code other than 9001, such as that of Facebook's login screen, goes
        // to the CallbackManager, which then calls the FacebookCallback registered in onCreate.
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            GameSDK.getInstance().mCallbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        try {
            // getResult throws ApiException when the sign-in did not succeed, and its status code
            // goes into the failure message.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            login(LoginType.GOOGLE, account.getIdToken(), "");
        } catch (ApiException e) {
            fail("Google sign-in failed: " + e.getStatusCode());
        }
    }

    /**
     * The message of the first rule that the Next ID username or password breaks, or null.
     */
    static String validate(Context context, String username, String password) {
        // Checked first: one or more ASCII letters, digits or underscores, so an empty username or
        // one with a space fails here before the password is looked at. Example: "ab-c" returns
        // the special-characters message.
        if (!username.matches("[A-Za-z0-9_]+")) {
            return context.getString(R.string.VALIDATE_username_non_special_characters);
        }
        // Length 8 to 16 inclusive, counted in Java chars: 7 and 17 fail, 8 and 16 pass.
        if (password.length() < 8 || password.length() > 16) {
            return context.getString(R.string.VALIDATE_password_must_8_16_characters);
        }
        return null;
    }

    private void login(LoginType loginType, String account, String password) {
        // Shown before the request and hidden in both callbacks, which BaseAPI runs on the main
        // thread.
        showLoadingView();
        LoginAPI api = new LoginAPI(getContext(), loginType, account, password);
        api.setListener(new LoginResponseListener() {
            @Override
            public void onSuccess(String accessToken, UserInfo userInfo) {
                hideLoadingView();
                // The session is saved before the game is told, so code in onLoginSuccess that
                // reads DatabaseHelper sees the new token and user.
                DatabaseHelper.getInstance().saveLogin(accessToken, userInfo, loginType);
                UserLogin userLogin = new UserLogin(userInfo.getUserId(), accessToken, userInfo.getUsername());
                // Both listeners are optional; the AuthCallback is told first, then the
                // LoginCallBack, then the tracking event is sent, and only after that does the
                // dialog close.
                AuthCallback authCallback = AccountListenerService.getInstance().getAuthListener();
                if (authCallback != null) {
                    authCallback.onLoginSuccess(userLogin);
                }
                LoginCallBack loginCallBack = AccountListenerService.getInstance().getLoginCallBack();
                if (loginCallBack != null) {
                    loginCallBack.LoginThanhCong(userLogin);
                }
                GameSDK.getInstance().trackEventReg("{\"event\":\"login\"}", userInfo.getUserId(), loginType);
                dismiss();
            }

            @Override
            public void onError(String message) {
                hideLoadingView();
                // The dialog stays open, so the player can try again with the same or another way.
                fail(message);
            }
        });
        api.Request();
    }

    /**
     * Shared by server errors, Facebook errors and Google failures: a toast, plus LoginThatBai
     * when a LoginCallBack is set; the AuthCallback is not told of failures.
     */
    private void fail(String message) {
        CustomToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        LoginCallBack loginCallBack = AccountListenerService.getInstance().getLoginCallBack();
        if (loginCallBack != null) {
            loginCallBack.LoginThatBai(message);
        }
    }
}
