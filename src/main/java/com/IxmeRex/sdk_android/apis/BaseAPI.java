/*
 * Base for the account-server requests: a subclass passes its path to the constructor and supplies
 * body, onSuccess and onError, and Request drives them in that order. Request reads the token and
 * builds the URL on the calling thread. A new thread then posts the body and parses the reply.
 * Every outcome is handed back through mainHandler, so subclass callbacks and the listeners they
 * call run on the main looper and not on the worker thread.
 */
package com.IxmeRex.sdk_android.apis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.IxmeRex.sdk_android.R;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One JSON request to the account server, whose base URL is the string resource APP_api_base_url.
 * Request() sends it on a worker thread with the stored session's access token; the answer,
 * {"code":0,"data":{...}} or {"code":N,"message":"..."}, reaches onSuccess or onError on the main
 * thread. A request that does not get through is an error with code -1.
 */
public abstract class BaseAPI {
    protected final Context context;
    private final String path;
    /**
     * Bound explicitly to the main looper, so a request object built on any thread still delivers
     * its callbacks on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected BaseAPI(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    static String getBaseUrl(Context context) {
        return context.getString(R.string.APP_api_base_url);
    }

    /**
     * user_id is required and throws JSONException when it is absent; username and email default
     * to empty strings and link_next_id to false when missing.
     */
    static UserInfo parseUser(JSONObject user) throws JSONException {
        return new UserInfo(user.getInt("user_id"), user.optString("username"), user.optString("email"),
                user.optBoolean("link_next_id"));
    }

    protected abstract JSONObject body() throws JSONException;

    protected abstract void onSuccess(JSONObject data) throws JSONException;

    protected abstract void onError(String message, int code);

    public void Request() {
        // The token and URL are captured before the thread starts, so a session change after
        // Request is called does not alter this request.
        String token = DatabaseHelper.getInstance().getAccessToken();
        String url = getBaseUrl(context) + path;
        new Thread(() -> {
            JSONObject answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // 10 s to connect and 20 s to read; a timeout throws and ends in the -1 error
                // below.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setRequestProperty("Authorization", "Bearer " + token);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body().toString().getBytes("UTF-8"));
                }
                // Status 400 and above is read from the error stream, so a server error with a
                // JSON body still reaches onError with its own code and message; a body that is
                // not JSON throws and becomes -1.
                boolean ok = connection.getResponseCode() < 400;
                answer = new JSONObject(read(ok ? connection.getInputStream() : connection.getErrorStream()));
            } catch (Exception e) {
                // Connect, write, status, read and parse failures all land here, each as code -1
                // with the exception's message.
                mainHandler.post(() -> onError("Cannot reach the account server: " + e.getMessage(), -1));
                return;
            }
            mainHandler.post(() -> {
                // A missing or non-integer code counts as -1. Example: {"code":3,"message":"x"}
                // calls onError("x", 3); {"code":0} without data throws in getJSONObject and
                // becomes onError("Malformed answer: ...", -1), as does any JSONException thrown
                // by a subclass's onSuccess.
                int code = answer.optInt("code", -1);
                try {
                    if (code == 0) {
                        onSuccess(answer.getJSONObject("data"));
                    } else {
                        onError(answer.optString("message"), code);
                    }
                } catch (JSONException e) {
                    onError("Malformed answer: " + e.getMessage(), -1);
                }
            });
        }).start();
    }

    /**
     * The stream is closed after it is read to the end, and the bytes are decoded as UTF-8 only at
     * the end, so a multibyte character split across two 4096-byte reads stays intact.
     */
    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
