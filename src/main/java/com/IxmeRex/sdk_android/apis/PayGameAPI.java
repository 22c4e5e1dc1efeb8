/*
 * Posts the recharge, role, server, tracking data and aff to pay/game and gives the listener the
 * transaction_id. Unlike the other requests here, it passes the error code on as well, so a caller
 * can tell -1 (no usable answer) from a code that the server sent.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a recharge of the game from the session's coins; the answer is the transaction id.
 */
public class PayGameAPI extends BaseAPI {
    private final String rechargeId;
    private final String roleId;
    private final String serverId;
    private final String trackingData;
    private final String aff;
    private PaymentResponseListener listener;

    public PayGameAPI(Context context, String rechargeId, String roleId, String serverId, String trackingData, String aff) {
        super(context, "pay/game");
        this.rechargeId = rechargeId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.trackingData = trackingData;
        this.aff = aff;
    }

    public void setListener(PaymentResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() throws JSONException {
        // JSONObject.put with a null value removes the key, so a null trackingData or aff is left
        // out of the body instead of being sent as null.
        return new JSONObject().put("recharge_id", rechargeId).put("role_id", roleId).put("server_id", serverId)
                .put("tracking_data", trackingData).put("aff", aff);
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        listener.onSuccess(data.getString("transaction_id"));
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message, code);
    }
}
