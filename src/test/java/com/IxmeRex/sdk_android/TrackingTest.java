/*
 * Checks the SDK's Remote Config getters, including the top-up product list and its fallback. It
 * checks how each tracking call is routed, through the TikTok event list and the log lines from
 * GameSDK, Adjust and Facebook. It also covers the clipboard, language, GAID and FCM calls, and
 * the loading overlay on a dialog. Server-sent Remote Config values are imitated by setting
 * defaults once init has finished. The TikTok class's static lists record what was tracked or
 * identified.
 */
package com.IxmeRex.sdk_android;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.IxmeRex.sdk_android.dialogs.UserInformationDialog;
import com.IxmeRex.sdk_android.dialogs.core.CustomDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Remote Config, tracking, the small calls and the loading overlay.
 */
public class TrackingTest extends GameHost {
    /**
     * Keys the SDK owns are looked up under this prefix; the test's own keys, such as max_level,
     * are read exactly as given.
     */
    private static final String PREFIX = "com_IxmeRex_sdk_android_";

    /**
     * Stands in for values the Remote Config server would send, once init's own fetch has ended.
     */
    private void setRemoteDefaults(Map<String, Object> defaults) throws InterruptedException {
        await(() -> logged("AdjustSDK", "DISABLED"));
        Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(defaults);
        // setDefaultsAsync returns before the values apply, so the getters read the new defaults
        // only after the Task completes.
        await(set::isComplete);
    }

    private TTBaseEvent lastTikTokEvent() {
        // Casting assumes the last recorded entry is a TTBaseEvent; an EventName entry would throw
        // ClassCastException, and an empty list gives index -1.
        return (TTBaseEvent) TikTokBusinessSdk.trackedEvents.get(TikTokBusinessSdk.trackedEvents.size() - 1);
    }

    @Test
    public void topUpProductsComeFromRemoteConfigOrTheDefaults() throws Exception {
        Map<String, Object> defaults = new HashMap<>();
        // The value is a JSON array of product ids.
        defaults.put(PREFIX + "topup_product_ids", "[\"gem_10\",\"gem_50\"]");
        setRemoteDefaults(defaults);
        assertArrayEquals(new String[]{"gem_10", "gem_50"}, sdk.getTopupProductIds());

        String[] builtIn = {"coin.usd2", "coin.usd5", "coin.usd20", "coin.usd50", "coin.usd100", "coin.usd200"};
        // Both an empty array and unparsable text fall back to the six built-in ids; put
        // overwrites the key in the reused map.
        defaults.put(PREFIX + "topup_product_ids", "[]");
        setRemoteDefaults(defaults);
        assertArrayEquals(builtIn, sdk.getTopupProductIds());
        defaults.put(PREFIX + "topup_product_ids", "not json");
        setRemoteDefaults(defaults);
        assertArrayEquals(builtIn, sdk.getTopupProductIds());
    }

    @Test
    public void remoteConfigValuesAndForcedRefresh() throws Exception {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("max_level", 60L);
        defaults.put("event_on", true);
        defaults.put("banner", "spring");
        setRemoteDefaults(defaults);

        // Each getter returns the type of its default, so 60L comes back from getRemoteConfigLong.
        assertEquals(60L, sdk.getRemoteConfigLong("max_level"));
        assertTrue(sdk.getRemoteConfigBoolean("event_on"));
        assertEquals("spring", sdk.getRemoteConfigString("banner"));
        sdk.forceRefreshRemoteConfig();
        await(() -> logged("RemoteConfig", "Force refresh"));
        // This host has no network, so the forced fetch reaches its failure branch.
        assertTrue(logged("RemoteConfig", "Force refresh failed"));
    }

    @Test
    public void eventsAreRoutedToEachPlatform() throws Exception {
        await(() -> logged("AdjustSDK", "DISABLED"));
        String device = Utilities.getDeviceId(game);

        // A plain event reaches TikTok under its own name, with device_id set to
        // Utilities.getDeviceId.
        sdk.trackEvent("{\"event\":\"joined_server\"}");
        assertEquals("joined_server", lastTikTokEvent().eventName);
        assertEquals(device, lastTikTokEvent().properties.get("device_id"));
        assertTrue(logged("GameSDK", "Send Event: joined_server, Device: " + device));
        // Adjust is disabled on this host, so it only logs the skipped event.
        assertTrue(logged("AdjustSDK", "Adjust is disabled, skipping event: joined_server"));

        // Adjust-only events reach neither Firebase nor TikTok.
        int tracked = TikTokBusinessSdk.trackedEvents.size();
        // empty_event is an Adjust-only name, so TikTok's count stays the same and GameSDK logs no
        // Send Event line.
        sdk.trackEvent("{\"event\":\"empty_event\"}");
        assertEquals(tracked, TikTokBusinessSdk.trackedEvents.size());
        assertFalse(logged("GameSDK", "Send Event: empty_event"));

        sdk.trackEventRole("{\"upload_type\":\"level_achieved\",\"user_name\":\"Hero\",\"uidaccount\":\"100001\","
                + "\"area\":\"s1\",\"user_id\":\"role1\",\"level\":\"10\",\"vip\":\"2\"}");
        // level_achieved maps to TikTok ACHIEVE_LEVEL, Firebase level_up and Facebook
        // fb_mobile_level_achieved, and role_id is taken from user_id.
        assertEquals("ACHIEVE_LEVEL", lastTikTokEvent().eventName);
        assertEquals("role1", lastTikTokEvent().properties.get("role_id"));
        assertTrue(logged("GameSDK", "Original: level_achieved, Firebase: level_up, Facebook: fb_mobile_level_achieved"));

        // Registration maps to sign_up and fb_mobile_complete_registration, and it logs the login
        // type and the numeric user id.
        sdk.trackEventReg("{\"event\":\"complete_registration\"}", 100001, LoginType.GOOGLE);
        assertTrue(logged("GameSDK", "Firebase: sign_up, Facebook: fb_mobile_complete_registration"));
        assertTrue(logged("GameSDK", "user_type: GOOGLE, user_id: 100001"));

        FacebookSdk.setIsDebugEnabled(true); // Facebook logs the events it creates
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // The "4.99" and "USD" strings feed the checks below: the TikTok currency enum and
        // Facebook's _valueToSum.
        sdk.trackEventPurchase("{\"event\":\"purchase\"}", "100001", "role1", "s1", "10", "4.99", "USD", "coin.usd5", "coin", "GPA.1");
        TTBaseEvent purchase = lastTikTokEvent();
        assertTrue(purchase instanceof TTPurchaseEvent);
        // The currency string becomes the enum constant, not text.
        assertEquals(TTContentsEventConstants.Currency.USD, purchase.properties.get("currency"));
        assertTrue(logged("GameSDK", "Send Event Purchase: purchase"));
        // Facebook's purchase amount is the value given, not its float widened to a double.
        assertTrue(logged("FacebookSDK.AppEvents", "\"_valueToSum\":4.99}"));

        // TikTok stays off under the default Remote Config, so no user is identified to it.
        assertFalse(sdk.isTikTokReady());
        sdk.identifyUserToTikTok("100001", "guest", "", "");
        // identify is never reached, so identifiedUser stays null.
        assertNull(TikTokBusinessSdk.identifiedUser);
        // The log counts the map's entries, giving 1 here.
        sdk.setAdjustEventTokens(Collections.singletonMap("login", "abcdefabcdef"));
        assertTrue(logged("AdjustSDK", "Adjust event tokens configured: 1 tokens"));
    }

    @Test
    public void smallCalls() throws Exception {
        sdk.setClipboard("gift-code-42");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read back from item 0 of the primary clip.
        assertEquals("gift-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // "en" is this host's locale.
        assertEquals("en", sdk.getDeviceLanguage());

        sdk.fetchGAID();
        sdk.fetchFCMToken();
        sdk.sendFCMTokenToServer();
        // GAID and FCM answer asynchronously, so the test waits for both failure logs before
        // checking.
        await(() -> logged("PushNotificationService", "failed") && logged("GameSDK", "Fetching FCM token failed"));
        assertTrue(logged("GameSDK", "Error fetching GAID"));
        assertTrue(logged("PushNotificationService", "Fetching FCM registration token failed"));
        // Failed fetches leave GAID and FCMTOKEN null.
        assertNull(sdk.GAID);
        assertNull(sdk.FCMTOKEN);
    }

    @Test
    public void loadingOverlayShowsAndHides() {
        CustomDialog login = (CustomDialog) dialog();
        // The overlay is looked up by id in the login dialog's layout.
        View overlay = login.findViewById(R.id.loadingView);
        login.showLoadingView();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        login.hideLoadingView();
        assertEquals(View.GONE, overlay.getVisibility());

        // A layout without the overlay is left as it is.
        DatabaseHelper.getInstance().saveLogin("t", new UserInfo(7, "p", "", false), LoginType.GUEST);
        Dialog info = new UserInformationDialog(game);
        info.show();
        ((CustomDialog) info).showLoadingView();
        // The only check is that the call returned and the dialog is still showing.
        assertTrue(info.isShowing());
    }
}
