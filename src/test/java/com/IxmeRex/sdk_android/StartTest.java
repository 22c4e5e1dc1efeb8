/*
 * Starts the example game from a VIEW intent that carries serialized Firebase Dynamic Link data
 * whose deep link has utm campaign parameters. It then checks what init leaves behind: an empty
 * token with login type GUEST, the sign-in clients, the notification permission request, Remote
 * Config defaults with TikTok off, a failed GAID fetch and a showing login dialog. A second test
 * relaunches the game and checks that the dialog belongs to the new activity.
 */
package com.IxmeRex.sdk_android;

import android.Manifest;
import android.content.Intent;

import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The example game starts the SDK from a launch intent that carries a campaign dynamic link.
 */
public class StartTest extends GameHost {

    /**
     * Overrides GameHost's launch intent with one carrying the link data.
     */
    @Override
    protected Intent launchIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Writes DynamicLinkData as a SafeParcelable under the extra key that Firebase Dynamic
        // Links reads from an incoming intent.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData("https://game.page.link/launch",
                        "https://game.example/?utm_source=tiktok&utm_medium=ads&utm_campaign=launch", 0, 0L, null, null),
                intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        return intent;
    }

    @Test
    public void initSetsUpEveryServiceAndOpensLogin() throws Exception {
        // The dynamic link's campaign events go to Firebase Analytics, which shows nothing on this
        // host; its listener runs here while the main looper idles.
        await(() -> logged("AdjustSDK", "DISABLED"));

        // Before any login, the stored token is empty and the login type is GUEST.
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        assertEquals(LoginType.GUEST, DatabaseHelper.getInstance().getLoginType());
        assertNotNull(sdk.mAuth);
        assertNotNull(sdk.mGoogleSignInClient);
        assertNotNull(sdk.mCallbackManager);
        assertNotNull(sdk.mLoginManager);
        // POST_NOTIFICATIONS is the only permission in the last request.
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // Remote Config answered with the package-prefixed defaults, which keep TikTok off.
        assertTrue(logged("RemoteConfig", "Fetch failed"));
        // Keys the SDK owns carry its package name with the dots turned into underscores.
        assertEquals("sandbox", sdk.getRemoteConfigString("com_IxmeRex_sdk_android_adjust_environment"));
        assertFalse(sdk.isTikTokReady());
        // The GAID cannot be fetched on this host, so init logs the error and goes on.
        assertTrue(logged("GameSDK", "Error fetching GAID"));
        assertTrue(dialog() instanceof LoginDialog);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void theNextActivityTakesOverFromAFinishedOne() throws Exception {
        // After relaunch, game refers to the new activity.
        relaunch();

        // Utilities.getActivity resolves the dialog's context; assertSame shows the dialog was
        // built on the new activity, not the finished one.
        assertSame(game, Utilities.getActivity(dialog().getContext()));
    }
}
