package com.IxmeRex.sdk_android;

import com.IxmeRex.sdk_android.models.UserLogin;

/**
 * Implemented by the game and registered with AccountListenerService before GameSDK.init.
 */
public interface AuthCallback {
    void onLoginSuccess(UserLogin userLogin);

    void onLogoutSuccess();

    void onPaymentInit(String message);

    void onPaymentCompleted(String message);

    void onPaymentFail(String message);
}
