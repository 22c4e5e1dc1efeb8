/*
 * Posts an empty body to coin/balance and passes the balance to the listener as a long; on error
 * the listener gets only the message, and BaseAPI's code is dropped.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.CoinResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored session's coin balance.
 */
public class GetCoinAPI extends BaseAPI {
    private CoinResponseListener listener;

    public GetCoinAPI(Context context) {
        super(context, "coin/balance");
    }

    public void setListener(CoinResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() {
        return new JSONObject();
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        // balance must be present and numeric, or BaseAPI reports the JSONException as an error.
        listener.onSuccess(data.getLong("balance"));
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
