/*
 * Receives PayGameAPI's transaction id, or the error message with its code.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentResponseListener {
    void onSuccess(String transactionId);

    void onError(String message, int errorCode);
}
