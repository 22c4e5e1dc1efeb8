/*
 * Receives GetCoinAPI's result: the balance, or the error message.
 */
package com.IxmeRex.sdk_android.apis.listener;

public interface CoinResponseListener {
    void onSuccess(long balance);

    void onError(String message);
}
