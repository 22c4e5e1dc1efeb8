package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.UserInformationResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the signed-in account to a new Next ID username and password, and stores the linked user.
 */
public class LinkAccountAPI extends BaseAPI {
    private final String username;
    private final String password;
    private UserInformationResponseListener listener;

    public LinkAccountAPI(Context context, String username, String password) {
        super(context, "user/link");
        this.username = username;
        this.password = password;
    }

    public void setListener(UserInformationResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject().put("username", username).put("password", password);
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        UserInfo userInfo = parseUser(data.getJSONObject("user"));
        DatabaseHelper.getInstance().updateUserInfo(userInfo);
        listener.onSuccess(userInfo);
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
