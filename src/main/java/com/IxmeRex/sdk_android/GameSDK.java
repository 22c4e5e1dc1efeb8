/*
 * Serves as one process-wide entry point through which a game handles login, logout, account info,
 * purchases and analytics. init must run first with the host Activity: it sets up Firebase,
 * Facebook, Google sign-in and billing, then fetches Remote Config, whose per-package flags decide
 * asynchronously whether TikTok and Adjust start. Each tracking call parses a small JSON string
 * for the event name, then sends the event to Firebase plus Facebook and, depending on the method,
 * to TikTok and Adjust, each with its own name mapping and parameters. Login paths check the
 * stored access token, validate it with the server, and report to a listener or callback before
 * offering to link the account. The host Activity must forward onResume, onDestroy and
 * onActivityResult so billing, Adjust and the login dialog keep working.
 */
package com.IxmeRex.sdk_android;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.IxmeRex.sdk_android.apis.GetCoinAPI;
import com.IxmeRex.sdk_android.apis.PayGameAPI;
import com.IxmeRex.sdk_android.apis.UserInfoAPI;
import com.IxmeRex.sdk_android.apis.listener.CoinResponseListener;
import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;
import com.IxmeRex.sdk_android.apis.listener.UserInformationResponseListener;
import com.IxmeRex.sdk_android.dialogs.LinkAccountWithNextIdDialog;
import com.IxmeRex.sdk_android.dialogs.LoadingDialog;
import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.dialogs.UserInformationDialog;
import com.IxmeRex.sdk_android.helpers.CustomToast;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.tiktok.TikTokBusinessSdk;
import com.tiktok.appevents.base.EventName;
import com.tiktok.appevents.base.TTBaseEvent;
import com.tiktok.appevents.contents.TTContentParams;
import com.tiktok.appevents.contents.TTContentsEventConstants;
import com.tiktok.appevents.contents.TTPurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through getInstance, so every caller shares the same fields: the Activity, the SDK
 * clients, the asynchronously fetched IDs and the Remote Config state.
 */
public class GameSDK {
    /**
     * Volatile so that the double-checked locking in getInstance never hands a thread a reference
     * to a partly built object.
     */
    private static volatile GameSDK instance;
    private static final String TAG = "GameSDK";
    
    // Default topup product IDs as fallback
    private static final String[] DEFAULT_TOPUP_PRODUCT_IDS = {
        "coin.usd2",
        "coin.usd5", 
        "coin.usd20",
        "coin.usd50",
        "coin.usd100",
        "coin.usd200"
    };

    /**
     * Holds the Activity from the latest init call, not an application context.
     * Utilities.getActivity, runOnUiThread and the dialog constructors all rely on that.
     */
    private Context appContext;
    private AuthCallback authCallback;
    private GooglePlayBillingService billingInApp;
    LoadingDialog loadingDialog;
    public GoogleSignInClient mGoogleSignInClient;
    public FirebaseAuth mAuth;
    public CallbackManager mCallbackManager;
    public LoginManager mLoginManager;
    private AppEventsLogger fbLogger;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set from a background thread by fetchGAID and null until that finishes. Every send method
     * falls back to Utilities.getDeviceId while it is null.
     */
    public String GAID;
    /**
     * Null until fetchFCMToken succeeds. A failed fetch keeps the earlier value.
     */
    public String FCMTOKEN;
    /**
     * Filled by GetID once Firebase Analytics returns the app instance ID, and null before that.
     */
    public String FirebaseID;
    /**
     * Lives as long as the singleton, so the notification prompt is requested at most once per
     * process, even if init runs again for a new Activity.
     */
    private boolean hasRequestedNotificationPermission = false;
    /**
     * Holds the most recently created dialog. onActivityResult forwards results only while this is
     * a LoginDialog, so creating another dialog here stops that forwarding.
     */
    private Dialog dialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance. Work
     * posted through it by GetID, sendFCMTokenToServer and fetchGAID runs on that thread, which
     * must already have a Looper.
     */
    private final Handler handler = new Handler();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Checked before the built-in fallback table in getAdjustEventToken. Its contents come from
     * Remote Config or from setAdjustEventTokens, and each call to either replaces the whole map.
     */
    private Map<String, String> adjustEventTokens = new HashMap<>(); // Configurable event tokens
    /**
     * Written only by initAdjustSdk after Remote Config completes, so it stays false until then.
     * It gates every Adjust send and the Adjust calls in onResume and onDestroy.
     */
    private boolean isAdjustEnabled = false; // Adjust enable/disable flag from Remote Config
    /**
     * Set true only in the TikTok init success callback and never reset in this class. login and
     * identifyUserToTikTok check it, while the sendEventToTikTok methods call the TikTok SDK
     * without checking.
     */
    private boolean isTikTokReady = false;

    /**
     * Double-checked locking: the unsynchronized null test avoids taking the lock once the
     * instance exists. The second test inside the lock stops two racing threads from each creating
     * one.
     */
    public static GameSDK getInstance() {
        if (instance == null) {
            synchronized (GameSDK.class) {
                if (instance == null) {
                    instance = new GameSDK();
                }
            }
        }
        return instance;
    }

    public boolean isTikTokReady() {
        return isTikTokReady;
    }


    public void init(Activity app) {

        // The latest Activity passed to init is kept for dialogs, API calls and lookups, so a new
        // Activity replaces a finished one. loadingDialog below is rebuilt from it each time.
        // The dialogs rely on this field holding an Activity.
        this.appContext = app;

        // The flag is set right after the request is issued, whatever the user answers, so later
        // init calls never ask again.
        if (!hasRequestedNotificationPermission) {
            requestNotificationPermission(app);
            hasRequestedNotificationPermission = true;
        }

        // Rebuilt on every init so it is attached to the current Activity rather than one that may
        // have finished.
        loadingDialog = new LoadingDialog(app);

        Utilities.setLocal(this.appContext, Utilities.getLanguageCode());
        // Must precede the FirebaseAuth, Analytics, Remote Config and Messaging calls below, since
        // those read the default FirebaseApp.
        FirebaseApp.initializeApp(appContext);

        // Passes in the context once. Every later DatabaseHelper call in this class uses the
        // no-argument getInstance.
        DatabaseHelper.getInstance(this.appContext);

        mAuth = FirebaseAuth.getInstance();
        mLoginManager = LoginManager.getInstance();

        // Read once per init, so login and logout report to whatever auth listener was registered
        // when init last ran.
        authCallback = AccountListenerService.getInstance().getAuthListener();

        billingInApp = new GooglePlayBillingService(this.appContext);
        // Must run before handleDynamicLinkIntent and GetID, because their callbacks use
        // mFirebaseAnalytics.
        initTrackingFirebase(this.appContext);
        handleDynamicLinkIntent(app);
        // Creates fbLogger, which every Firebase/Facebook send method uses, so no tracking call
        // can come before init.
        initTrackingFacebookEvent(this.appContext);
        // Returns before the fetch completes. TikTok and Adjust start later, from the fetch
        // callback, so events tracked right after init can skip Adjust because isAdjustEnabled is
        // still false.
        initRemoteConfig(this.appContext);
        googleInitialize(this.appContext);
        facebookInitialize(this.appContext);
        sendFCMTokenToServer();
        // GetID, fetchGAID and fetchFCMToken all finish asynchronously, so FirebaseID, GAID and
        // FCMTOKEN are still null when init returns.
        GetID();
        fetchGAID();
        fetchFCMToken();
    }
    
    /**
     * Generate a valid Firebase Remote Config key from package name and key
     * Firebase Remote Config keys must only contain letters, numbers, and underscores
     */
    private String getValidRemoteConfigKey(String packageName, String key) {
        // Replace all invalid characters with underscores
        String validPackageName = packageName.replaceAll("[^A-Za-z0-9_]", "_");
        // Keys are scoped per app. For example, package "com.example.game" with key
        // "tiktok_enabled" becomes "com_example_game_tiktok_enabled", because each dot is replaced
        // by an underscore.
        return validPackageName + "_" + key;
    }

    /**
     * Installs the fetch settings and per-package defaults, then starts the first fetch. Neither
     * the settings task nor the defaults task is awaited before fetchRemoteConfig runs.
     */
    private void initRemoteConfig(Context context){
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // With a 3600-second minimum interval, a fetchAndActivate within an hour of the last
        // successful fetch uses the cached values instead of contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Set default values - TikTok và Adjust disabled by default
        String appId = context.getPackageName();
        Map<String, Object> defaults = new HashMap<>();
        // Both enable flags default to false, so TikTok and Adjust stay off unless a fetched or
        // cached config turns them on. With the flag off, the placeholder app ID and token below
        // are never read.
        defaults.put(getValidRemoteConfigKey(appId, "tiktok_enabled"), false);
        defaults.put(getValidRemoteConfigKey(appId, "tiktok_app_id"), "YOUR_TIKTOK_APP_ID");
        defaults.put(getValidRemoteConfigKey(appId, "adjust_enabled"), false);
        defaults.put(getValidRemoteConfigKey(appId, "adjust_app_token"), "YOUR_ADJUST_APP_TOKEN");
        defaults.put(getValidRemoteConfigKey(appId, "adjust_environment"), "sandbox");
        // "{}" parses to an empty token map. Loading it leaves getAdjustEventToken relying
        // entirely on its built-in fallback table.
        defaults.put(getValidRemoteConfigKey(appId, "adjust_event_tokens"), "{}");
        // Holds the same six IDs as DEFAULT_TOPUP_PRODUCT_IDS, so getTopupProductIds returns the
        // same list whether it reads this default or falls back to the array.
        defaults.put(getValidRemoteConfigKey(appId, "topup_product_ids"), "[\"coin.usd2\",\"coin.usd5\",\"coin.usd20\",\"coin.usd50\",\"coin.usd100\",\"coin.usd200\"]");
        mFirebaseRemoteConfig.setDefaultsAsync(defaults);

        fetchRemoteConfig();
    }

    /**
     * TikTok and Adjust are started in both branches. On a failed fetch they read the last
     * activated values, or the defaults if nothing has ever been activated.
     */
    private void fetchRemoteConfig(){
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        Log.d("RemoteConfig", "Config params updated: " + updated);
                        initTrackingTikTokSdk(appContext);
                        initAdjustSdk(appContext);
                    } else {
                        Log.e("RemoteConfig", "Fetch failed");
                        initTrackingTikTokSdk(appContext);
                        initAdjustSdk(appContext);
                    }
                });
    }

    /**
     * Reads the per-package flag and, only when it is true, starts the TikTok SDK with the remote
     * app ID. This runs from the Remote Config callback, not directly from init.
     */
    private void initTrackingTikTokSdk(Context context){
        // Get app-specific remote config values
        String appId = context.getPackageName();

        // Get remote config values with app-specific keys
        boolean tikTokEnabled = mFirebaseRemoteConfig.getBoolean(getValidRemoteConfigKey(appId, "tiktok_enabled"));

        // Chỉ khởi tạo TikTok SDK nếu enabled
        if (!tikTokEnabled) {
            Log.d("TikTokSDK", "TikTok SDK is DISABLED via Remote Config");
            return;
        }

        String tikTokAppID = mFirebaseRemoteConfig.getString(getValidRemoteConfigKey(appId, "tiktok_app_id"));

        Log.d("TikTokSDK", "Initializing TikTok SDK with App ID: " + tikTokAppID);

        // setAppId gets the Android package name, while setTTAppId gets the app ID from Remote
        // Config. enableAutoIapTrack lets the TikTok SDK record in-app purchases by itself, in
        // addition to sendEventToTikTokPurchase.
        TikTokBusinessSdk.TTConfig config = new TikTokBusinessSdk.TTConfig(context).setAppId(context.getPackageName()).setTTAppId(tikTokAppID).enableAutoIapTrack();
        TikTokBusinessSdk.initializeSdk(config, new TikTokBusinessSdk.TTInitCallback() {
            @Override
            public void success() {
                Log.d("TikTokSDK", "TikTok Business SDK initialized successfully");
                // Tracking starts and the ready flag is set only after the SDK reports success. On
                // failure the flag stays false, so login and identifyUserToTikTok skip TikTok.
                TikTokBusinessSdk.startTrack();
                isTikTokReady = true;
            }

            @Override
            public void fail(int code, String msg) {
                Log.e("TikTokSDK", "TikTok Business SDK initialization failed: " + msg);
            }
        });
    }

    /**
     * Records the Remote Config flag in isAdjustEnabled before deciding, so a disabled flag also
     * turns off every Adjust send. When enabled, it starts the SDK and then loads the event token
     * map.
     */
    private void initAdjustSdk(Context context){
        // Get app-specific remote config values
        String appId = context.getPackageName();
        
        // Get remote config values with app-specific keys
        boolean adjustEnabled = mFirebaseRemoteConfig.getBoolean(getValidRemoteConfigKey(appId, "adjust_enabled"));
        // Assigned before the early return so that the disabled case leaves the field false.
        this.isAdjustEnabled = adjustEnabled;
        
        // Chỉ khởi tạo Adjust SDK nếu enabled
        if (!adjustEnabled) {
            Log.d("AdjustSDK", "Adjust SDK is DISABLED via Remote Config");
            return;
        }
        
        String adjustAppToken = mFirebaseRemoteConfig.getString(getValidRemoteConfigKey(appId, "adjust_app_token"));
        String adjustEnvironment = mFirebaseRemoteConfig.getString(getValidRemoteConfigKey(appId, "adjust_environment"));
        
        // Anything other than "production" falls back to sandbox
        String environment = "production";
        // The comparison is exact and case-sensitive. For example, "production" selects
        // production, while "Production", "prod" or an empty string all select sandbox.
        if (!"production".equals(adjustEnvironment)) {
            environment = "sandbox";
        }
        
        Log.d("AdjustSDK", "Initializing Adjust SDK with token: " + adjustAppToken + ", environment: " + adjustEnvironment);
        
        AdjustConfig config = new AdjustConfig(context, adjustAppToken, environment);
        config.setLogLevel(LogLevel.WARN);
        
        // Add Facebook App ID for better attribution
        try {
            // A missing or unreadable resource is only logged, and Adjust still starts without the
            // Facebook app ID.
            String facebookAppId = context.getString(R.string.APP_facebook_id);
            config.setFbAppId(facebookAppId);
            Log.d("AdjustSDK", "Setting Facebook App ID: " + facebookAppId);
        } catch (Exception e) {
            Log.e("AdjustSDK", "Error getting Facebook App ID: " + e.getMessage());
        }
        
        // Token loading comes after initSdk, so the map is filled before any send method can see
        // isAdjustEnabled as true.
        Adjust.initSdk(config);

        // Load event tokens from Remote Config
        loadAdjustEventTokensFromRemoteConfig();
        Log.d("AdjustSDK", "Adjust SDK initialized successfully");
    }
    
    /**
     * Set Adjust event tokens configuration
     */
    public void setAdjustEventTokens(Map<String, String> eventTokens) {
        this.adjustEventTokens.clear();
        this.adjustEventTokens.putAll(eventTokens);
        Log.d("AdjustSDK", "Adjust event tokens configured: " + eventTokens.size() + " tokens");
    }
    
    /**
     * Load Adjust event tokens from Firebase Remote Config
     */
    private void loadAdjustEventTokensFromRemoteConfig() {
        try {
            String appId = appContext.getPackageName();
            String eventTokensJson = mFirebaseRemoteConfig.getString(getValidRemoteConfigKey(appId, "adjust_event_tokens"));
            
            // Skipping the empty case keeps any tokens already set through setAdjustEventTokens.
            if (!eventTokensJson.isEmpty()) {
                JSONObject tokensObj = new JSONObject(eventTokensJson);
                Map<String, String> eventTokens = new HashMap<>();
                
                Iterator<String> keys = tokensObj.keys();
                while (keys.hasNext()) {
                    String eventName = keys.next();
                    String token = tokensObj.getString(eventName);
                    eventTokens.put(eventName, token);
                }
                
                setAdjustEventTokens(eventTokens);
                Log.d("AdjustSDK", "Successfully loaded " + eventTokens.size() + " event tokens from Remote Config");
            }
        } catch (JSONException e) {
            Log.e("AdjustSDK", "Error parsing event tokens JSON from Remote Config: " + e.getMessage());
        }
    }

    /**
     * POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older devices
     * skip the request. The result, with request code 1, goes to the Activity's
     * onRequestPermissionsResult and is not handled here.
     */
    private void requestNotificationPermission(Activity app) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(app, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(app, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }
    }

    /**
     * Saves the token to FCMTOKEN when the task succeeds. Failures are only logged.
     */
    public void fetchFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> {
                    this.FCMTOKEN = token;
                    Log.d(TAG, "FCM Token: " + token);
                })
                .addOnFailureListener(e -> {
                    Log.w(TAG, "Fetching FCM token failed", e);
                });
    }

    /**
     * Runs on a new thread because AdvertisingIdClient.getAdvertisingIdInfo must not be called on
     * the main thread. The handler post only repeats the log on the handler's thread.
     */
    public void fetchGAID() {
                Runnable fetchGAIDTask = () -> {
                    try {
                        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                        // A null Info gives a null GAID, so the send methods keep using
                        // Utilities.getDeviceId.
                        String id = (adInfo != null) ? adInfo.getId() : null;
                        GAID = id;
                        Log.d(TAG, "GAID: " + id);
                        handler.post(() -> {
                                Log.d(TAG + " UI Thread", "GAID: " + id);
                        });
                    } catch (Exception e) {
                        Log.e(TAG, "Error fetching GAID", e);
                    }
                };
                new Thread(fetchGAIDTask).start();
    }

    /**
     * Reads any Firebase Dynamic Link carried by the Activity's launch intent and turns its UTM
     * parameters into two Analytics events.
     */
    private void handleDynamicLinkIntent(Activity app) {

        // Listeners are scoped to the given Activity and are removed when it stops.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(app.getIntent())
                .addOnSuccessListener(app, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {

                        // The result is null when the intent carries no dynamic link, and then
                        // nothing is logged.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            String source = deepLink.getQueryParameter("utm_source");
                            String medium = deepLink.getQueryParameter("utm_medium");
                            String campaign = deepLink.getQueryParameter("utm_campaign");

                            // All three UTM parameters must be present. For example,
                            // ?utm_source=a&utm_medium=b&utm_campaign=c logs both events with
                            // source a, medium b and campaign c, while a link missing utm_campaign
                            // logs nothing.
                            if (source != null && medium != null && campaign != null) {

                                Bundle bundle = new Bundle();
                                bundle.putString("source", source);
                                bundle.putString("medium", medium);
                                bundle.putString("campaign", campaign);

                                mFirebaseAnalytics.logEvent("campaign_details", bundle);
                                mFirebaseAnalytics.logEvent("app_open", bundle);
                            }
                        }
                    }
                })

                .addOnFailureListener(app, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });

    }

    private void initTrackingFirebase(Context app) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
    }

    /**
     * Turns on Facebook auto-logging and advertiser ID collection, initializes the SDK fully, and
     * logs the activation event. Because init calls this every time, each init logs one more
     * activation event.
     */
    private void initTrackingFacebookEvent(Context app) {
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        fbLogger = AppEventsLogger.newLogger(app);
        fbLogger.logEvent("fb_mobile_activate_app");
    }

    /**
     * The built client asks for an ID token issued for the web client ID in resources, plus the
     * email. mGoogleSignInClient is public so sign-in code outside this class can launch it, and
     * logout signs out through it.
     */
    private void googleInitialize(Context app) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(app.getString(R.string.APP_default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(app, gso);
    }

    private void facebookInitialize(Context app) {
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * Fetches the FCM token on the handler's thread and only logs it. FCMTOKEN is set by
     * fetchFCMToken, not here.
     */
    public void sendFCMTokenToServer() {
        handler.post(() -> {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("PushNotificationService", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        String token = task.getResult();
                        Log.d("PushNotificationService SDK", "Token: " + token);
                    });
        });
    }

    /**
     * Posted to the handler, so it runs after init has set mFirebaseAnalytics. FirebaseID stays
     * null if the task fails.
     */
    public void GetID() {
        handler.post(() -> {
            mFirebaseAnalytics.getAppInstanceId().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w("FirebaseAnalytics", "Fetching app instance id failed", task.getException());
                    return;

                }
                this.FirebaseID = task.getResult();
                Log.d("App Instance", "ID: " + this.FirebaseID);
            });
        });
    }

    /**
     * Switches to the Activity's UI thread. With no stored access token it shows the login dialog.
     * Otherwise it asks the server for the user's info to check the token and, on success, reports
     * a UserLogin built from the server's user data and the stored token.
     */
    public void login() {

        Utilities.getActivity(appContext).runOnUiThread(() -> {
            String token = DatabaseHelper.getInstance().getAccessToken();
            // An empty token means no saved session. The dialog is kept in the dialog field so
            // that onActivityResult can forward sign-in results to it.
            if (token.isEmpty()) {
                dialog = new LoginDialog(appContext);
                dialog.show();
                return;
            }

            UserInfoAPI accountAPI = new UserInfoAPI(appContext);
            accountAPI.setListener(new UserInformationResponseListener() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    UserLogin userLogin = new UserLogin(userInfo.getUserId(), token, userInfo.getUsername());
                    // The welcome toast, the link prompt and all tracking run only when an auth
                    // listener was registered at init. Without one, a successful check does
                    // nothing visible.
                    if (authCallback != null) {
                        authCallback.onLoginSuccess(userLogin);
                        String message;
                        try {
                            message = String.format(appContext.getString(R.string.APP_welcome_user_messages), userInfo.getUsername());
                        } catch (Exception e) {
                            // Fallback if resource not found
                            message = "Welcome " + userInfo.getUsername();
                            Log.e(TAG, "Error getting welcome message resource: " + e.getMessage());
                        }
                        CustomToast.makeText(appContext, message, 3).show();

                        handleAskLinkAccountWithNextId(userInfo);
                        // Always tracked with LoginType.NEXT_ID, whatever login type is stored.
                        // Because "login" is not an Adjust-only event, it reaches Firebase,
                        // Facebook and Adjust.
                        GameSDK.getInstance().trackEventReg("{\"event\":\"login\"}", userInfo.getUserId(), LoginType.NEXT_ID);
                        if (GameSDK.this.isTikTokReady()) {
                            TikTokBusinessSdk.trackTTEvent(EventName.LOGIN);
                        }
                        // The phone number is always an empty string here. identifyUserToTikTok
                        // does nothing until TikTok is ready.
                        identifyUserToTikTok(String.valueOf(userInfo.getUserId()), userInfo.getUsername(), "", userInfo.getEmail());
                    }
                }

                @Override
                public void onError(String message) {
                    // Any failure of the user-info request, such as a rejected token or a network
                    // error, falls back to the login dialog without clearing the stored token.
                    dialog = new LoginDialog(appContext);
                    dialog.show();
                }
            });
            accountAPI.Request();
        });

    }

    /**
     * Registers the callback with AccountListenerService before anything else, then runs the same
     * token check as login. Results go to this callback instead of the auth listener. Unlike
     * login, it sends no login tracking event or TikTok LOGIN event, and the welcome string has no
     * fallback.
     */
    public void loginCallBack(LoginCallBack loginc) {
        AccountListenerService.getInstance().setLoginCallBack(loginc);

        Utilities.getActivity(appContext).runOnUiThread(() -> {
            String token = DatabaseHelper.getInstance().getAccessToken();
            if (token.isEmpty()) {
                dialog = new LoginDialog(appContext);
                dialog.show();
                return;
            }

            UserInfoAPI accountAPI = new UserInfoAPI(appContext);
            accountAPI.setListener(new UserInformationResponseListener() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    UserLogin userLogin = new UserLogin(userInfo.getUserId(), token, userInfo.getUsername());
                    if (loginc != null) {
                        loginc.LoginThanhCong(userLogin);
                        String message = String.format(appContext.getString(R.string.APP_welcome_user_messages), userInfo.getUsername());
                        CustomToast.makeText(appContext, message, 3).show();
                        handleAskLinkAccountWithNextId(userInfo);
                        identifyUserToTikTok(String.valueOf(userInfo.getUserId()), userInfo.getUsername(), "", userInfo.getEmail());
                    }
                }

                @Override
                public void onError(String message) {
                    if (loginc != null) {
                        // The callback hears the failure before the login dialog opens.
                        loginc.LoginThatBai(message);
                    }
                    dialog = new LoginDialog(appContext);
                    dialog.show();
                }
            });
            accountAPI.Request();
        });
    }

    /**
     * Main trackEvent method that parses JSON and sends to Firebase, TikTok, and Adjust
     * @param eventJson JSON string containing event information
     */
    public void trackEvent(String eventJson) {
        try {
            JSONObject json = new JSONObject(eventJson);
            String eventName = json.optString("event");
            
            // Check if this is an Adjust-only event
            if (isAdjustOnlyEvent(eventName)) {
                sendEventToAdjust(eventName);
            } else {
                // Send to Firebase for analytics
                sendEventToFirebase(eventName);
                
                // Send to TikTok for marketing
                sendEventToTikTok(eventName);
                
                // Send to Adjust for attribution
                sendEventToAdjust(eventName);
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    /**
     * Maps the game's role payload onto tracking fields: upload_type gives the event, user_name
     * the role name, uidaccount the user ID, area the server and user_id the role ID. The JSON key
     * user_id therefore ends up as role_id in every destination. Missing keys become empty
     * strings.
     */
    public void trackEventRole(String eventJson) {

        try {
            JSONObject json = new JSONObject(eventJson);
            String event = json.optString("upload_type");
            String roleName = json.optString("user_name");
            String userId = json.optString("uidaccount"); // RF USER ID
            String serverId = json.optString("area"); // Server name
            String roleId = json.optString("user_id"); // Game character ID
            String level = json.optString("level");
            String vip = json.optString("vip");
            
            // Check if this is an Adjust-only event
            if (isAdjustOnlyEvent(event)) {
                sendEventToAdjustRole(event, roleName, userId, serverId, roleId, level, vip);
            } else {
                // Send to Firebase for analytics
                sendEventToFirebaseRole(event, roleName, userId, serverId, roleId, level, vip);
                
                // Send to TikTok for marketing
                sendEventToTikTokRole(event, roleName, userId, serverId, roleId, level, vip);
                
                // Send to Adjust for attribution
                sendEventToAdjustRole(event, roleName, userId, serverId, roleId, level, vip);
            }
            
        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }

    }

    /**
     * Sends the role event to Firebase and Facebook with device, country, user, role and server
     * parameters. The level and vip arguments are not included here, although the TikTok and
     * Adjust role paths send them.
     */
    private void sendEventToFirebaseRole(String event, String roleName, String userId, String serverId, String roleId, String level, String vip) {

        // Get device info locally
        String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
        String countryCode = getCountryCode();

        Bundle params = new Bundle();
        params.putString("country_type", countryCode);
        params.putString("device_id", deviceId);
        params.putString("user_id", userId);
        params.putString("role_id", roleId);
        params.putString("role_name", roleName);
        params.putString("server_id", serverId);
        
        // Event name mapping for different platforms
        String firebaseEventName = event;
        String facebookEventName = event;
        
        // Special mapping for level_achieved event
        if ("level_achieved".equals(event)) {
            firebaseEventName = "level_up";
            facebookEventName = "fb_mobile_level_achieved";
        }
        
        Log.d(TAG, "Send Event Role - Original: " + event + 
                ", Firebase: " + firebaseEventName + 
                ", Facebook: " + facebookEventName + 
                ", Device: " + deviceId + 
                ", Country: " + countryCode + 
                ", user_id: " + userId + 
                ", role_id: " + roleId + 
                ", role_name: " + roleName + 
                ", server_id: " + serverId
                );

        mFirebaseAnalytics.logEvent(firebaseEventName, params);
        fbLogger.logEvent(facebookEventName, params);
    }

    /**
     * Sends to Firebase/Facebook and Adjust only, never TikTok. login uses it to report each
     * validated login.
     */
    public void trackEventReg(String eventJson, int userId, LoginType loginType) {

        try {
            JSONObject json = new JSONObject(eventJson);
            String event = json.optString("event");

            // Check if this is an Adjust-only event
            if (isAdjustOnlyEvent(event)) {
                sendEventToAdjustReg(event, userId,loginType);
            } else {
                // Send to Firebase for analytics
                sendEventToFirebaseReg(event,userId,loginType);
                // Send to Adjust for attribution
                sendEventToAdjustReg(event,userId,loginType);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }

    }

    /**
     * Parses the amount string as a float, then sends the purchase to Firebase/Facebook, TikTok
     * and Adjust whatever the event name, with no Adjust-only check. For example, value "4.99"
     * with currency "USD" reaches all three as 4.99 USD.
     */
    public void trackEventPurchase(String eventJson, String userId, String roleId, String serverId, String level, String value, String currency, String id_product, String id_category, String orderId) {

        try {
            JSONObject json = new JSONObject(eventJson);
            String eventName = json.optString("event");
            float revenueValue = Float.parseFloat(value);

            // Always send to all tracking platforms including Adjust for revenue tracking
            sendEventToFirebasePurchase(eventName,userId,roleId,serverId,level, revenueValue, currency, id_product, id_category, orderId);

            // Send to TikTok for marketing
            sendEventToTikTokPurchase(eventName,userId,roleId,serverId,level, revenueValue, currency, id_product, id_category, orderId);

            // Send to Adjust for attribution
            sendEventToAdjustPurchase(eventName,userId,roleId,serverId,level, revenueValue, currency, id_product, id_category, orderId);

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON in trackEvent: " + e.getMessage());
        }
    }

    /**
     * The Facebook purchase is logged first, with the same bundle that the Firebase event gets.
     */
    private void sendEventToFirebasePurchase(String event, String userId, String roleId, String serverId, String level, Float value, String currency, String id_product, String id_category, String orderId) {

        // Get device info locally
        String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
        String countryCode = getCountryCode();

        Bundle params = new Bundle();
        params.putString("country_type", countryCode);
        params.putString("device_id", deviceId);
        params.putString("user_id", userId);
        params.putString("role_id", roleId);
        params.putString("server_id", serverId);
        params.putString("level", level);
        params.putFloat("value", value);
        params.putString("currency", currency);
        params.putString("item_id", id_product);
        params.putString("item_category", id_category);
        params.putString("orderId", orderId);
        params.putString("fb_currency", currency);
        params.putString("fb_content_type", "foxcoin");

        // Built from the float's decimal text, so "4.99" reaches Facebook as 4.99.
        BigDecimal amount = new BigDecimal(value.toString());
        // Currency.getInstance needs an ISO 4217 code such as "USD".
        fbLogger.logPurchase(amount, Currency.getInstance(currency), params);

        Log.d(TAG, "Send Event Purchase: " + event + 
                ", Device: " + deviceId + 
                ", Country: " + countryCode + 
                ", user_id: " + userId + 
                ", role_id: " + roleId + 
                ", item_id: " + id_product + 
                ", server_id: " + serverId
        );
        mFirebaseAnalytics.logEvent(event, params);
    }



    /**
     * Sends registration and login events to Firebase and Facebook, with user_id as an integer and
     * user_type as the LoginType name, for example "NEXT_ID".
     */
    private void sendEventToFirebaseReg(String event, int userId, LoginType loginType) {

        // Get device info locally
        String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
        String countryCode = getCountryCode();

        Bundle params = new Bundle();
        params.putString("country_type", countryCode);
        params.putString("device_id", deviceId);
        params.putInt("user_id", userId);
        params.putString("user_type", String.valueOf(loginType));
        
        // Event mapping
        String firebaseEventName = event;
        String facebookEventName = event;
        
        // Mapping cho cả Firebase và Facebook
        if ("complete_registration".equals(event)) {
            firebaseEventName = "sign_up";
            facebookEventName = "fb_mobile_complete_registration";
        }
        
        Log.d(TAG, "Send Event - Original: " + event + 
                ", Firebase: " + firebaseEventName + 
                ", Facebook: " + facebookEventName + 
                ", Device: " + deviceId + 
                ", Country: " + countryCode + 
                ", user_type: " + loginType +
                ", user_id: " + userId
        );

        mFirebaseAnalytics.logEvent(firebaseEventName, params);
        fbLogger.logEvent(facebookEventName, params);
    }

    /**
     * Returns the country of the registered mobile network as a lowercase ISO 3166 code such as
     * "us". The result is empty when the device is not on a network, and null if no telephony
     * service exists.
     */
    private String getCountryCode() {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null ? telephonyManager.getNetworkCountryIso() : null;
    }

    /**
     * Send event to Firebase and Facebook
     */
    private void sendEventToFirebase(String eventName) {
        Bundle params = new Bundle();
        
        // Chỉ gửi device info cần thiết cho analytics
        String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
        String countryCode = getCountryCode();
        
        params.putString("country_type", countryCode);
        params.putString("device_id", deviceId);
        
        Log.d(TAG, "Send Event: " + eventName + 
                ", Device: " + deviceId + 
                ", Country: " + countryCode );
        
        mFirebaseAnalytics.logEvent(eventName, params);
        fbLogger.logEvent(eventName, params);
    }
    
    /**
     * Send event to TikTok
     */
    private void sendEventToTikTok(String eventName) {
        try {
            Log.d("TikTokSDK", "Sending event to TikTok: " + eventName);
            
            // Chỉ gửi device info cần thiết cho analytics
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
            String countryCode = getCountryCode();
            
            TikTokBusinessSdk.trackTTEvent(
                            TTBaseEvent.newBuilder(eventName, "")
                                    .addProperty("event_name", eventName)
                                    .addProperty("country_type", countryCode)
                                    .addProperty("device_id", deviceId)
                                    .build()
                    );
                
        } catch (Exception e) {
            Log.e("TikTokSDK", "Error sending event to TikTok: " + e.getMessage(), e);
        }
    }
    
    /**
     * Send event to Adjust with extended parameters
     */
    private void sendEventToAdjust(String eventName) {
        if (!isAdjustEnabled) {
            Log.d("AdjustSDK", "Adjust is disabled, skipping event: " + eventName);
            return;
        }
        try {
            AdjustEvent event = new AdjustEvent(getAdjustEventToken(eventName));

            event.addCallbackParameter("event_name", eventName);
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
            event.addCallbackParameter("device_id", deviceId);

            int userId = DatabaseHelper.getInstance().getUserId();
            // A stored user ID of zero or less means no logged-in user, and then uid_rf is left
            // out.
            if (userId > 0) {
                event.addCallbackParameter("uid_rf", String.valueOf(userId));
            }
            
            // Extended device parameters
            addCommonDeviceParameters(event);
            
            Adjust.trackEvent(event);
            Log.d("AdjustSDK", "Sending event to Adjust: " + eventName + " with extended parameters");
        } catch (Exception e) {
            Log.e("AdjustSDK", "Error sending event to Adjust: " + e.getMessage());
        }
    }
    
    /**
     * Add common device parameters to Adjust event
     */
    private void addCommonDeviceParameters(AdjustEvent event) {
        event.addCallbackParameter("timestamp", String.valueOf(System.currentTimeMillis()));
        event.addCallbackParameter("package", appContext.getPackageName());
        event.addCallbackParameter("game_version", getGameVersion());
        event.addCallbackParameter("device_model", Build.MANUFACTURER + " - " + Build.MODEL);
        event.addCallbackParameter("os", "Android");
        event.addCallbackParameter("os_version", Build.VERSION.RELEASE);
        event.addCallbackParameter("network_type", getNetworkType());
        event.addCallbackParameter("free_disk_size", String.valueOf(getFreeDiskSize()));
        event.addCallbackParameter("total_disk_size", String.valueOf(getTotalDiskSize()));
        event.addCallbackParameter("country_code", getCountryCode());
    }
    
    /**
     * Send role event to Adjust with extended parameters
     */
    private void sendEventToAdjustRole(String event, String roleName, String userId, String serverId, String roleId, String level, String vip) {
        if (!isAdjustEnabled) {
            Log.d("AdjustSDK", "Adjust is disabled, skipping role event: " + event);
            return;
        }
        try {
            AdjustEvent adjustEvent = new AdjustEvent(getAdjustEventToken(event));
            // Basic required parameters
            adjustEvent.addCallbackParameter("event_name", event);
            // Role specific parameters
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
            adjustEvent.addCallbackParameter("device_id", deviceId);
            adjustEvent.addCallbackParameter("user_id", userId);
            int uid = DatabaseHelper.getInstance().getUserId();
            if(uid > 0) {
                adjustEvent.addCallbackParameter("uid_rf", String.valueOf(uid));
            }
            adjustEvent.addCallbackParameter("role_id", roleId);
            adjustEvent.addCallbackParameter("role_name", roleName);
            adjustEvent.addCallbackParameter("server_id", serverId);
            adjustEvent.addCallbackParameter("level", level);
            adjustEvent.addCallbackParameter("vip", vip);
            // Common device parameters
            addCommonDeviceParameters(adjustEvent);
            Adjust.trackEvent(adjustEvent);
            Log.d("AdjustSDK", "Sending role event to Adjust: " + event + " with extended parameters");
        } catch (Exception e) {
            Log.e("AdjustSDK", "Error sending role event to Adjust: " + e.getMessage());
        }
    }
    
    /**
     * Send purchase event to Adjust with revenue tracking and extended parameters
     */
    private void sendEventToAdjustPurchase(String event, String userId, String roleId, String serverId, String level, Float value, String currency, String id_product, String id_category, String orderId) {
        if (!isAdjustEnabled) {
            Log.d("AdjustSDK", "Adjust is disabled, skipping purchase event: " + event);
            return;
        }
        try {
            AdjustEvent adjustEvent = new AdjustEvent(getAdjustEventToken(event));
            // Set revenue tracking
            adjustEvent.setRevenue(value.doubleValue(), currency);
            // Basic required parameters
            adjustEvent.addCallbackParameter("event_name", event);
            // Purchase specific parameters
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
            adjustEvent.addCallbackParameter("device_id", deviceId);
            adjustEvent.addCallbackParameter("user_id", userId);
            int uid = DatabaseHelper.getInstance().getUserId();
            if(uid > 0) {
                adjustEvent.addCallbackParameter("uid_rf", String.valueOf(uid));
            }
            adjustEvent.addCallbackParameter("role_id", roleId);
            adjustEvent.addCallbackParameter("server_id", serverId);
            adjustEvent.addCallbackParameter("level", level);
            adjustEvent.addCallbackParameter("item_id", id_product);
            adjustEvent.addCallbackParameter("item_category", id_category);
            adjustEvent.addCallbackParameter("order_id", orderId);
            // Common device parameters
            addCommonDeviceParameters(adjustEvent);
            Adjust.trackEvent(adjustEvent);
            Log.d("AdjustSDK", "Sending purchase event to Adjust: " + event + ", value: " + value + " " + currency + " with extended parameters");
        } catch (Exception e) {
            Log.e("AdjustSDK", "Error sending purchase event to Adjust: " + e.getMessage());
        }
    }
    
    /**
     * Get network type information
     */
    private String getNetworkType() {
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                android.net.NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    switch (activeNetwork.getType()) {
                        case android.net.ConnectivityManager.TYPE_WIFI:
                            return "WiFi";
                        case android.net.ConnectivityManager.TYPE_MOBILE:
                            return "Mobile";
                        case android.net.ConnectivityManager.TYPE_ETHERNET:
                            return "Ethernet";
                        default:
                            return "Other";
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting network type: " + e.getMessage());
        }
        return "";
    }
    
    /**
     * Get free disk size in bytes
     */
    private long getFreeDiskSize() {
        try {
            android.os.StatFs stat = new android.os.StatFs(android.os.Environment.getDataDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            Log.e(TAG, "Error getting free disk size: " + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Get total disk size in bytes
     */
    private long getTotalDiskSize() {
        try {
            android.os.StatFs stat = new android.os.StatFs(android.os.Environment.getDataDirectory().getPath());
            return stat.getTotalBytes();
        } catch (Exception e) {
            Log.e(TAG, "Error getting total disk size: " + e.getMessage());
            return 0;
        }
    }
    
    /**
     * Get game version name
     */
    private String getGameVersion() {
        try {
            return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e(TAG, "Error getting game version: " + e.getMessage());
            return "unknown";
        }
    }
    
    /**
     * Check if event should be sent to Adjust only (not Firebase/TikTok)
     */
    private boolean isAdjustOnlyEvent(String eventName) {
        return "empty_event".equals(eventName) || "empty_event2".equals(eventName);
    }
    
    /**
     * Get device info as JSON string
     */
    private String getDeviceInfoJson() {
        try {
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("model", Build.MANUFACTURER + " - " + Build.MODEL);
            deviceInfo.put("os", "Android");
            deviceInfo.put("version", Build.VERSION.RELEASE);
            deviceInfo.put("network_type", getNetworkType());
            deviceInfo.put("free_disk_size", getFreeDiskSize());
            deviceInfo.put("total_disk_size", getTotalDiskSize());
            deviceInfo.put("country_code", getCountryCode());
            return deviceInfo.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error creating device info JSON: " + e.getMessage());
            return "{}";
        }
    }

    /**
     * Get Adjust event token - configurable from Remote Config
     * @param eventName the event name
     * @return event token from config or default token
     */
    private String getAdjustEventToken(String eventName) {
        // First try to get from configured tokens
        if (adjustEventTokens.containsKey(eventName)) {
            return adjustEventTokens.get(eventName);
        }
        
        // Fallback to hardcoded defaults
        switch (eventName) {
            case "joined_server":
                return "qjalnj";
            case "create_role":
                return "abc127";
            case "complete_registration":
                return "203cwg";
            case "show_login_form":
                return "7v1p2f";
            case "login":
                return "y9rf0q";
            case "START_CDN":
                return "6q6mlm";
            case "level_achieved":
                return "abc126";
            default:
                return "abc999"; // Default token
        }
    }

    /**
     * Renames level_achieved and create_role to TikTok's standard event names and sends every
     * other event name unchanged, with all role fields, including level and vip, as properties.
     */
    private void sendEventToTikTokRole(String event, String roleName, String userId, String serverId, String roleId, String level, String vip) {
        try {
            Log.d("TikTokSDK", "Sending role event to TikTok: " + event);
            if("level_achieved".equals(event)) {
                event = EventName.ACHIEVE_LEVEL.toString();
            } else if("create_role".equals(event)) {
                event = EventName.CREATE_ROLE.toString();
            }

            // Get device info locally
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
            String countryCode = getCountryCode();

            TTBaseEvent tikTokEvent = TTBaseEvent.newBuilder(event, "")
                    .addProperty("country_type", countryCode)
                    .addProperty("device_id", deviceId)
                    .addProperty("user_id", userId)
                    .addProperty("role_id", roleId)
                    .addProperty("role_name", roleName)
                    .addProperty("server_id", serverId)
                    .addProperty("level", level)
                    .addProperty("vip", vip)
                    .build();

            TikTokBusinessSdk.trackTTEvent(tikTokEvent);
            
        } catch (Exception e) {
            Log.e("TikTokSDK", "Error sending role event to TikTok: " + e.getMessage(), e);
        }
    }

    /**
     * Sends a TikTok purchase event whose description and content ID are the product ID, with
     * price and value set to the amount and a quantity of one.
     */
    private void sendEventToTikTokPurchase(String event, String userId, String roleId, String serverId, String level, Float value, String currency, String id_product, String id_category, String orderId) {

        try {

            JSONObject params = new JSONObject();
            params.put("country_type", getCountryCode());

            // Get device info locally
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);

            params.put("device_id", deviceId);
            params.put("user_id", userId);
            params.put("role_id", roleId);
            params.put("server_id", serverId);
            params.put("level", level);
            params.put("value", value);
            params.put("currency", currency);
            params.put("item_id", id_product);
            params.put("item_category", id_category);
            params.put("order_id", orderId);

            TTPurchaseEvent purchaseEvent = TTPurchaseEvent.newBuilder()
                    .setDescription(id_product)
                    .setCurrency(TTContentsEventConstants.Currency.valueOf(currency))
                    .setValue(value)
                    .setContents(
                            TTContentParams.newBuilder()
                                    .setContentId(id_product)
                                    .setContentCategory(id_category)
                                    .setBrand("foxcoin")
                                    .setPrice(value)
                                    .setQuantity(1)
                                    .setContentName("foxcoin")
                                    .build()
                    )
                    .setContentType("inapp")
                    .build();

            TikTokBusinessSdk.trackTTEvent(purchaseEvent);

        } catch (Exception e) {
            Log.e("TikTokSDK", "Error sending purchase event to TikTok: " + e.getMessage());
        }
    }

    /**
     * Does nothing when the account is already linked. Otherwise it builds a two-button prompt:
     * Connect opens LinkAccountWithNextIdDialog, and Cancel only closes the prompt.
     */
    private void handleAskLinkAccountWithNextId(UserInfo userInfo) {
        if (userInfo.isLinkNextId()) return;
        AlertDialog dialog;
        try {
            dialog = new AlertDialog.Builder(appContext, R.style.MyAlertDialog)
                    .setTitle(appContext.getString(R.string.APP_ask_link_nextId_title))
                    .setMessage(appContext.getString(R.string.APP_ask_link_nextId_content))
                    .setPositiveButton(appContext.getString(R.string.Connect), (dialog1, which) -> new LinkAccountWithNextIdDialog(appContext).show())
                    .setNegativeButton(appContext.getString(R.string.CANCEL), (dialog1, which) -> {
                    })
                    .create();
        } catch (Exception e) {
            Log.e(TAG, "Error creating dialog: " + e.getMessage());
            return;
        }

        // The colors are set in the show listener because AlertDialog creates its buttons only
        // when shown, and getButton returns null before that.
        dialog.setOnShowListener(dialog1 -> {
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setTextColor(Color.RED);
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(Color.BLUE);
        });

        dialog.show();
    }

    /**
     * Runs a user-info request on the UI thread and shows the information dialog only if it
     * succeeds. The fetched UserInfo is not passed to the dialog. On error the server message
     * appears as a short toast.
     */
    public void showInfo() {
        Utilities.getActivity(appContext).runOnUiThread(() -> {
            UserInfoAPI accountAPI = new UserInfoAPI(appContext);
            accountAPI.setListener(new UserInformationResponseListener() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    dialog = new UserInformationDialog(appContext);
                    dialog.show();
                }

                @Override
                public void onError(String message) {
                    Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
                }
            });
            accountAPI.Request();
        });
    }

    /**
     * Delegates to Utilities with the stored Activity, so init must have run first.
     */
    public void setClipboard(String message) {
        Utilities.setClipboard(appContext, message);
    }

    /**
     * Signs out of TikTok, then signs out according to the stored login type. Stored data is
     * cleared and the auth listener is notified in every branch. For Google this happens only
     * after the sign-out task completes, even when it fails.
     */
    public void logout() {
        LoginType loginType = DatabaseHelper.getInstance().getLoginType();
        
        TikTokBusinessSdk.logout();
        
        // Any login type other than GOOGLE and FACEBOOK, such as NEXT_ID, takes the default branch
        // and only clears local data.
        switch (loginType) {
            case GOOGLE:
                mGoogleSignInClient.signOut().addOnCompleteListener(task -> {
                    mAuth.signOut();
                    DatabaseHelper.getInstance().clearDatabase();
                    if (authCallback != null) authCallback.onLogoutSuccess();
                });
                break;
            case FACEBOOK:
                mLoginManager.logOut();
                mAuth.signOut();
                DatabaseHelper.getInstance().clearDatabase();
                if (authCallback != null) authCallback.onLogoutSuccess();
                break;
            default:
                DatabaseHelper.getInstance().clearDatabase();
                if (authCallback != null) authCallback.onLogoutSuccess();
                break;
        }
    }

    /**
     * Does nothing until TikTok init has succeeded. Null fields are replaced with empty strings
     * before the identify call, and SDK exceptions are only logged.
     */
    public void identifyUserToTikTok(String userId, String username, String phoneNumber, String email) {
        if (!isTikTokReady) {
            return;
        }
        
        // Ensure all parameters are not null to prevent crash
        if (userId == null) userId = "";
        if (username == null) username = "";
        if (phoneNumber == null) phoneNumber = "";
        if (email == null) email = "";
        
        try {
            TikTokBusinessSdk.identify(userId, username, phoneNumber, email);
            Log.d("TikTokSDK", "Identified user to TikTok: " + username + " (ID: " + userId + ")");
        } catch (Exception e) {
            Log.e("TikTokSDK", "Error identifying user to TikTok: " + e.getMessage());
        }
    }


    /**
     * The host Activity must forward its results here. They reach the login dialog only while the
     * dialog field holds a LoginDialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (dialog instanceof LoginDialog) {
            ((LoginDialog) dialog).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Before init, billingInApp is null and nothing happens. The Adjust resume call depends on the
     * Remote Config flag read after init.
     */
    public void onResume() {
        if (billingInApp == null) return;
        billingInApp.onResume();
        if (isAdjustEnabled) {
            Adjust.onResume();
        }
    }

    /**
     * Stops billing and, when Adjust is enabled, calls Adjust.onPause. It does nothing before
     * init.
     */
    public void onDestroy() {
        if (billingInApp == null) return;
        billingInApp.onDestroy();
        if (isAdjustEnabled) {
            Adjust.onPause();
        }
    }


    /**
     * Delegates to the billing service, so init must run first. billingInApp is null until then.
     */
    public void payment(String productID, String role_id, String server_id, String callback_info) {
        billingInApp.payment(productID, role_id, server_id, callback_info);
    }

    /**
     * Same as the four-argument overload, but also passes the listener that receives the billing
     * result.
     */
    public void payment(String productID, String role_id, String server_id, String callback_info, PaymentResponseListener listener) {
        billingInApp.payment(productID, role_id, server_id, callback_info, listener);
    }

    /**
     * Delegates the price query for one product ID to the billing service. Requires init.
     */
    public void getInAppProductPrice(String productID, GooglePlayBillingService.ProductPriceListener listener) {
        billingInApp.getProductPrice(productID, listener);
    }

    /**
     * Delegates the price query for several product IDs to the billing service. Requires init.
     */
    public void getInAppAllProductPrices(String[] productIDs, GooglePlayBillingService.AllPricesListener listener) {
        billingInApp.getAllProductPrices(productIDs, listener);
    }

    /**
     * Get topup product IDs from Firebase Remote Config
     * Key format: {package_name}_topup_product_ids
     * If not found, returns default product IDs
     */
    public String[] getTopupProductIds() {
        if (mFirebaseRemoteConfig == null) {
            return DEFAULT_TOPUP_PRODUCT_IDS;
        }
        
        String appId = appContext.getPackageName();
        String productIdsJson = mFirebaseRemoteConfig.getString(getValidRemoteConfigKey(appId, "topup_product_ids"));
        
        if (productIdsJson == null || productIdsJson.isEmpty()) {
            return DEFAULT_TOPUP_PRODUCT_IDS;
        }
        
        try {
            // For example, '["coin.a","coin.b"]' gives a two-element array, while "[]" parses to
            // length 0 and falls back to the defaults below.
            JSONArray jsonArray = new JSONArray(productIdsJson);
            String[] productIds = new String[jsonArray.length()];
            
            for (int i = 0; i < jsonArray.length(); i++) {
                productIds[i] = jsonArray.getString(i);
            }
            
            return productIds.length > 0 ? productIds : DEFAULT_TOPUP_PRODUCT_IDS;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse topup_product_ids from Remote Config: " + e.getMessage());
            return DEFAULT_TOPUP_PRODUCT_IDS; // Fallback to default on parse error
        }
    }

    /**
     * The key is used as given, without the package prefix from getValidRemoteConfigKey, so the
     * caller must pass the full key. Before init this returns an empty string.
     */
    public String getRemoteConfigString(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getString(key);
        }
        return "";
    }

    /**
     * Uses the raw key like getRemoteConfigString. It returns false before init.
     */
    public boolean getRemoteConfigBoolean(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getBoolean(key);
        }
        return false;
    }

    /**
     * Uses the raw key like getRemoteConfigString. It returns 0 before init.
     */
    public long getRemoteConfigLong(String key) {
        if (mFirebaseRemoteConfig != null) {
            return mFirebaseRemoteConfig.getLong(key);
        }
        return 0L;
    }

    public void forceRefreshRemoteConfig() {
        if (mFirebaseRemoteConfig != null) {
            // fetch(0L) treats no cached value as fresh, so the server is always contacted. Only
            // event tokens are reloaded. The Adjust enabled flag and the TikTok setup keep the
            // values read when the SDK was initialized.
            mFirebaseRemoteConfig.fetch(0L).addOnCompleteListener(task -> {
                // The reload uses a completion listener, so it also runs when activation fails and
                // then rereads the values that were active before.
                if (task.isSuccessful()) {
                    Log.d("RemoteConfig", "Force refresh completed successfully");
                    // Reload event tokens once the fetched values are active
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(activated -> loadAdjustEventTokensFromRemoteConfig());
                } else {
                    Log.e("RemoteConfig", "Force refresh failed");
                }
            });
        }
    }

    /**
     * Send event to Adjust with userId and loginType for registration events
     * @param event the event name
     * @param userId the user ID
     * @param loginType the login type (NEXT_ID, FACEBOOK, GOOGLE, etc.)
     */
    private void sendEventToAdjustReg(String event, int userId, LoginType loginType) {
        if (!isAdjustEnabled) {
            Log.d("AdjustSDK", "Adjust is disabled, skipping event: " + event);
            return;
        }
        try {
            AdjustEvent adjustEvent = new AdjustEvent(getAdjustEventToken(event));

            int uid = DatabaseHelper.getInstance().getUserId();
            if(uid > 0) {
                adjustEvent.addCallbackParameter("uid_rf", String.valueOf(uid));
            }
            // Basic required parameters
            adjustEvent.addCallbackParameter("event_name", event);
            
            // User specific parameters
            String deviceId = GAID != null ? GAID : Utilities.getDeviceId(appContext);
            adjustEvent.addCallbackParameter("device_id", deviceId);
            adjustEvent.addCallbackParameter("user_id", String.valueOf(userId));
            adjustEvent.addCallbackParameter("user_type", String.valueOf(loginType));
            
            // Common device parameters
            addCommonDeviceParameters(adjustEvent);
            
            Adjust.trackEvent(adjustEvent);
            Log.d("AdjustSDK", "Sending event to Adjust: " + event + ", user_id: " + userId + ", user_type: " + loginType + " with extended parameters");
        } catch (Exception e) {
            Log.e("AdjustSDK", "Error sending event to Adjust: " + e.getMessage());
        }
    }

    /**
     * Get user coin balance from server
     */
    public void getCoinBalance(String trackingData, String aff) {
        Utilities.getActivity(appContext).runOnUiThread(() -> {
            String token = DatabaseHelper.getInstance().getAccessToken();
            if (token.isEmpty()) {
                return;
            }

            GetCoinAPI coinAPI = new GetCoinAPI(appContext);
            coinAPI.setListener(new CoinResponseListener() {
                @Override
                public void onSuccess(long balance) {
                    Log.d(TAG, "Coin balance retrieved successfully: " + balance);
                    // The balance is only logged, not passed back to the game
                }

                @Override
                public void onError(String message) {
                    Log.e(TAG, "Failed to get coin balance: " + message);
                }
            });
            
            coinAPI.Request();
        });
    }

    /**
     * Process direct game payment
     */
    public void payGame(String amount, String itemId, String userId, String serverId, String orderId) {
        Utilities.getActivity(appContext).runOnUiThread(() -> {
            String token = DatabaseHelper.getInstance().getAccessToken();
            if (token.isEmpty()) {
                Log.e(TAG, "Access token is empty, cannot process payment");
                return;
            }

            Log.d(TAG, "Starting payment - roleId: " + userId + ", serverId: " + serverId + ", rechargeId: " + orderId);
            PayGameAPI paymentAPI = new PayGameAPI(appContext, orderId, userId, serverId,"","");

            paymentAPI.setListener(new PaymentResponseListener() {
                @Override
                public void onSuccess(String transactionId) {
                    Log.d(TAG, "Payment successful: " + transactionId);
                }

                @Override
                public void onError(String message, int errorCode) {
                    Log.e(TAG, "Payment failed - Code: " + errorCode + ", Message: " + message);
                }
            });
            
            paymentAPI.Request();
        });
    }

    /**
     * Get device language code
     * @return language code string
     */
    public String getDeviceLanguage() {
        String language = Utilities.getLanguageCode();
        Log.d(TAG, "Device language detected: " + language);
        return language;
    }

}
