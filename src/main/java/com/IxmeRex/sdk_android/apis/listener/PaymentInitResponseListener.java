/*
 * Receives InAppPayCreateAPI's verify order id and message, or the error message.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface PaymentInitResponseListener {
    void onSuccess(int verifyOrderId, String message);

    void onError(String message);
}
