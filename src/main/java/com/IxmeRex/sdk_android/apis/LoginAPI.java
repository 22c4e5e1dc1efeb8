package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.models.enums.LoginType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in: GUEST with the device id, NEXT_ID with username and password, GOOGLE with the ID
 * token, FACEBOOK with the access token. The answer is a new access token and its user.
 */
public class LoginAPI extends BaseAPI {
    private final LoginType loginType;
    private final String account;
    private final String password;
    private LoginResponseListener listener;

    public LoginAPI(Context context, LoginType loginType, String account, String password) {
        super(context, "login");
        this.loginType = loginType;
        this.account = account;
        this.password = password;
    }

    public void setListener(LoginResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject().put("type", loginType.name()).put("account", account).put("password", password);
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        listener.onSuccess(data.getString("access_token"), parseUser(data.getJSONObject("user")));
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
