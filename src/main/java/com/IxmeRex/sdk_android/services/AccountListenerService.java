package com.IxmeRex.sdk_android.services;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.LoginCallBack;

/**
 * Holds the game's AuthCallback and the LoginCallBack of the latest loginCallBack call, so that
 * the dialogs and the billing service can reach them.
 */
public class AccountListenerService {
    private static AccountListenerService instance;
    private AuthCallback authListener;
    private LoginCallBack loginCallBack;

    public static synchronized AccountListenerService getInstance() {
        if (instance == null) {
            instance = new AccountListenerService();
        }
        return instance;
    }

    public AuthCallback getAuthListener() {
        return authListener;
    }

    public void setAuthListener(AuthCallback authListener) {
        this.authListener = authListener;
    }

    public LoginCallBack getLoginCallBack() {
        return loginCallBack;
    }

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }
}
