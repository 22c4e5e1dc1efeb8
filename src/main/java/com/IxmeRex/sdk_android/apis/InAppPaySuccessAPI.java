/*
 * Posts the verify order id from InAppPayCreateAPI to inapp/success, with the Play purchase's
 * order id and purchase token and the product, role, server and username. On success the listener
 * gets the server's message; on error it gets only the message, not the code. The listener must be
 * set before Request.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.PaymentSuccessResponseListener;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a Play purchase, before it is consumed, for its order, so that the server credits its coins.
 */
public class InAppPaySuccessAPI extends BaseAPI {
    private final int verifyOrderId;
    private final String productId;
    private final Purchase purchase;
    private final String username;
    private final String roleId;
    private final String serverId;
    private PaymentSuccessResponseListener listener;

    public InAppPaySuccessAPI(Context context, int verifyOrderId, String productId, Purchase purchase, String username, String roleId, String serverId) {
        super(context, "inapp/success");
        this.verifyOrderId = verifyOrderId;
        this.productId = productId;
        this.purchase = purchase;
        this.username = username;
        this.roleId = roleId;
        this.serverId = serverId;
    }

    public void setListener(PaymentSuccessResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() throws JSONException {
        // The purchase's order id and token are read here, when BaseAPI builds the body on its
        // worker thread, and not in the constructor.
        return new JSONObject().put("verify_order_id", verifyOrderId).put("product_id", productId)
                .put("order_id", purchase.getOrderId()).put("purchase_token", purchase.getPurchaseToken())
                .put("username", username).put("role_id", roleId).put("server_id", serverId);
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        // A missing message field throws, and BaseAPI reports it as onError with code -1.
        listener.onSuccess(data.getString("message"));
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
