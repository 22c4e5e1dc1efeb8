package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.net.Uri;

import com.IxmeRex.sdk_android.helpers.DatabaseHelper;

/**
 * The address of the account web page, signed in as the stored session. It makes no request.
 */
public class QuickLoginAPI {
    private final Context context;

    public QuickLoginAPI(Context context) {
        this.context = context;
    }

    public String getFullUrl() {
        return Uri.parse(BaseAPI.getBaseUrl(context)).buildUpon().appendPath("account")
                .appendQueryParameter("token", DatabaseHelper.getInstance().getAccessToken()).build().toString();
    }
}
