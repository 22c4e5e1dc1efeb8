package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the signed-in account to a new Next ID username and password. The answer is the linked
 * user, stored and handed on as UserInfoAPI does.
 */
public class LinkAccountAPI extends UserInfoAPI {
    private final String username;
    private final String password;

    public LinkAccountAPI(Context context, String username, String password) {
        super(context, "user/link");
        this.username = username;
        this.password = password;
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject().put("username", username).put("password", password);
    }
}
