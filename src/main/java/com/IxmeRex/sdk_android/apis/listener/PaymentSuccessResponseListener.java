/*
 * Receives InAppPaySuccessAPI's server message, or the error message.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentSuccessResponseListener {
    void onSuccess(String message);

    void onError(String message);
}
