/*
 * Posts an empty body to user/info, or to the path that a subclass gives through the protected
 * constructor. On success it parses data.user, writes it into DatabaseHelper and then hands it to
 * the listener; on error the listener gets the message only.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;

import com.IxmeRex.sdk_android.apis.listener.UserInformationResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored session's user; a successful fetch also updates the stored user.
 */
public class UserInfoAPI extends BaseAPI {
    private UserInformationResponseListener listener;

    public UserInfoAPI(Context context) {
        super(context, "user/info");
    }

    /**
     * Lets subclasses such as LinkAccountAPI reuse this answer handling, including the stored-user
     * update, on their own path.
     */
    protected UserInfoAPI(Context context, String path) {
        super(context, path);
    }

    public void setListener(UserInformationResponseListener listener) {
        this.listener = listener;
    }

    @Override
    protected JSONObject body() throws JSONException {
        return new JSONObject();
    }

    @Override
    protected void onSuccess(JSONObject data) throws JSONException {
        UserInfo userInfo = parseUser(data.getJSONObject("user"));
        // The user is stored before the listener runs, so a listener that reads DatabaseHelper
        // already sees the new user.
        DatabaseHelper.getInstance().updateUserInfo(userInfo);
        listener.onSuccess(userInfo);
    }

    @Override
    protected void onError(String message, int code) {
        listener.onError(message);
    }
}
