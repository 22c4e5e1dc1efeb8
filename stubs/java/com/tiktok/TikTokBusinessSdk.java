package com.tiktok;

import android.content.Context;

import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TikTok business SDK, which no registry here serves: only the members GameSDK
 * calls. It sends nothing anywhere; it keeps the config, the tracked events and the identified
 * user in these static fields, where a run can see them.
 */
public class TikTokBusinessSdk {
    public static TTConfig config;
    public static boolean tracking;
    public static final List<Object> trackedEvents = new ArrayList<>();
    /** userId, username, phone number, email; null when none is identified. */
    public static String[] identifiedUser;

    public interface TTInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static class TTConfig {
        public final Context context;
        public String appId;
        public String ttAppId;
        public boolean autoIapTrack;

        public TTConfig(Context context) {
            this.context = context;
        }

        public TTConfig setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public TTConfig setTTAppId(String ttAppId) {
            this.ttAppId = ttAppId;
            return this;
        }

        public TTConfig enableAutoIapTrack() {
            this.autoIapTrack = true;
            return this;
        }
    }

    public static void initializeSdk(TTConfig ttConfig, TTInitCallback callback) {
        config = ttConfig;
        callback.success();
    }

    public static void startTrack() {
        tracking = true;
    }

    public static void trackTTEvent(EventName event) {
        trackedEvents.add(event);
    }

    public static void trackTTEvent(TTBaseEvent event) {
        trackedEvents.add(event);
    }

    public static void identify(String userId, String username, String phoneNumber, String email) {
        identifiedUser = new String[]{userId, username, phoneNumber, email};
    }

    public static void logout() {
        identifiedUser = null;
    }
}
