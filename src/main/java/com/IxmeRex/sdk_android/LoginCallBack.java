package com.IxmeRex.sdk_android;

import com.IxmeRex.sdk_android.models.UserLogin;

/**
 * Passed to GameSDK.loginCallBack: told once whether the login succeeded or failed.
 */
public interface LoginCallBack {
    void LoginThanhCong(UserLogin userLogin);

    void LoginThatBai(String message);
}
