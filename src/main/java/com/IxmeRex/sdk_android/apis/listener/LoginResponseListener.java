/*
 * Receives LoginAPI's result: the new access token and parsed user, or the error message.
 */
package com.IxmeRex.sdk_android.apis.listener;

import com.IxmeRex.sdk_android.models.UserInfo;

public interface LoginResponseListener {
    void onSuccess(String accessToken, UserInfo userInfo);

    void onError(String message);
}
