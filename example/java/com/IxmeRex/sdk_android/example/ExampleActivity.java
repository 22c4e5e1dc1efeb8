/*
 * Hooks the game side of the SDK into one Activity. onCreate registers the AuthCallback with
 * AccountListenerService before it calls GameSDK init and login, so a login that ends quickly
 * still has a listener to report to. Every callback goes through tell, which prints the message
 * and appends it to told, the list that a test can poll. The Activity's results, resume and
 * destroy are all forwarded to the same GameSDK singleton.
 */
package com.IxmeRex.sdk_android.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.GameSDK;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.services.AccountListenerService;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part and no more: register the AuthCallback, start the SDK, log in, and forward the
 * Activity's results and lifecycle. What the SDK tells it is printed and kept in told.
 */
public class ExampleActivity extends Activity {
    public final List<String> told = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init and login below; a login reported with no listener set would not
        // reach this Activity.
        AccountListenerService.getInstance().setAuthListener(new AuthCallback() {
            @Override
            public void onLoginSuccess(UserLogin userLogin) {
                tell("onLoginSuccess " + userLogin.getUsername() + " UID " + userLogin.getUserId());
            }

            @Override
            public void onLogoutSuccess() {
                tell("onLogoutSuccess");
            }

            @Override
            public void onPaymentInit(String message) {
                tell("onPaymentInit " + message);
            }

            @Override
            public void onPaymentCompleted(String message) {
                tell("onPaymentCompleted " + message);
            }

            @Override
            public void onPaymentFail(String message) {
                tell("onPaymentFail " + message);
            }
        });
        GameSDK.getInstance().init(this);
        GameSDK.getInstance().login();
    }

    private void tell(String what) {
        System.out.println("game told: " + what);
        // told only grows; a test waits for its first entry to know that the SDK has answered.
        told.add(what);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSDK.getInstance().onResume();
    }

    @Override
    protected void onDestroy() {
        // GameSDK is told before super.onDestroy, so the SDK's cleanup runs while the Activity has
        // not yet been torn down.
        GameSDK.getInstance().onDestroy();
        super.onDestroy();
    }
}
