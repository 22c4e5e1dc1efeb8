/*
 * Posts the product, role, server and username to inapp/create and passes the answer's
 * verify_order_id and message to the listener; an error reaches the listener as its message only.
 * The listener must be set before Request, because both callbacks call it.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.PaymentInitResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates the server order for a Play purchase; the answer is the order id to verify it with.
 */
public class InAppPayCreateAPI extends BaseAPI {
    private final String productId;
    private final String roleId;
    private final String serverId;
    private final String username;
    private PaymentInitResponseListener listener;

    public InAppPayCreateAPI(Context context, String productId, String roleId, String serverId, String username) {
        super(context, "inapp/create");
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.username = username;
    }

    public void setListener(PaymentInitResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject().put("product_id", productId).put("role_id", roleId).put("server_id", serverId)
                .put("username", username);
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        // Both fields are required; a missing one throws JSONException, which BaseAPI turns into
        // onError with code -1.
        listener.onSuccess(data.getInt("verify_order_id"), data.getString("message"));
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
