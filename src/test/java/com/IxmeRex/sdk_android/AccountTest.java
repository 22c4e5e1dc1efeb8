/*
 * Drives the example game through the SDK against a fresh account server, then checks dialogs,
 * toasts, what the game was told and the stored session. The shared helper logs in as guest and
 * follows the stored-session prompt into the link dialog. The logout test instead seeds the
 * session store directly, to pick each login type.
 */
package com.IxmeRex.sdk_android;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.IxmeRex.sdk_android.apis.LoginAPI;
import com.IxmeRex.sdk_android.apis.listener.LoginResponseListener;
import com.IxmeRex.sdk_android.dialogs.LinkAccountWithNextIdDialog;
import com.IxmeRex.sdk_android.dialogs.UserInformationDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.google.firebase.auth.FirebaseAuth;
import com.tiktok.TikTokBusinessSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Linking to a Next ID, the account information dialog, and logout by login type.
 */
public class AccountTest extends GameHost {

    /**
     * Requires the launch login dialog to still be open. After the guest login, a second login()
     * finds the stored, unlinked session and shows the Connect prompt, whose positive button opens
     * the link dialog.
     */
    private Dialog openLinkDialogFromThePrompt() throws Exception {
        loginAsGuest();
        sdk.login();
        await(() -> dialog() instanceof AlertDialog);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> dialog() instanceof LinkAccountWithNextIdDialog);
        return dialog();
    }

    @Test
    public void promptConnectLinksTheAccountToANextId() throws Exception {
        Dialog link = openLinkDialogFromThePrompt();
        type(link, R.id.username_input, "player_1");
        type(link, R.id.password_input, "password1");
        type(link, R.id.confirm_password_input, "password2");
        click(link, R.id.link_account_btn);
        // The mismatch is reported by toast, so the test retypes only the confirmation in the same
        // dialog.
        assertEquals(game.getString(R.string.VALIDATE_password_not_match), toast());

        type(link, R.id.confirm_password_input, "password1");
        click(link, R.id.link_account_btn);
        // The dialog closing marks the end of the link request, so the stored session is checked
        // only after it.
        await(() -> !link.isShowing());

        UserInfo stored = DatabaseHelper.getInstance().getUserInfo();
        assertTrue(stored.isLinkNextId());
        assertEquals("player_1", stored.getUsername());
        assertEquals(game.getString(R.string.SIGN_IN_connect_success), toast());
    }

    @Test
    public void aTakenUsernameIsRefusedAndTheDialogStays() throws Exception {
        List<String> other = new ArrayList<>();
        // A guest on another device id registers first, so it takes the first account name on the
        // fresh server.
        LoginAPI otherDevice = new LoginAPI(game, LoginType.GUEST, "other-device", "");
        otherDevice.setListener(new LoginResponseListener() {
            @Override
            public void onSuccess(String accessToken, UserInfo userInfo) {
                other.add(userInfo.getUsername());
            }

            @Override
            public void onError(String message) {
                other.add(message);
            }
        });
        otherDevice.Request();
        await(() -> !other.isEmpty());
        assertEquals("guest_100001", other.get(0));
        Dialog link = openLinkDialogFromThePrompt();
        type(link, R.id.username_input, "guest_100001");
        type(link, R.id.password_input, "password1");
        type(link, R.id.confirm_password_input, "password1");
        click(link, R.id.link_account_btn);
        // The refusal arrives as a toast, and waiting on its exact text avoids reading an earlier
        // one.
        await(() -> "Username guest_100001 is taken".equals(toast()));

        assertEquals("Username guest_100001 is taken", toast());
        assertTrue(link.isShowing());
        // The failed link leaves the stored guest session unlinked.
        assertFalse(DatabaseHelper.getInstance().getUserInfo().isLinkNextId());
    }

    @Test
    public void showInfoOpensTheUserAndSignsOut() throws Exception {
        loginAsGuest();
        sdk.showInfo();
        await(() -> dialog() instanceof UserInformationDialog);
        Dialog info = dialog();

        assertEquals("guest_100001", text(info, R.id.username_text));
        // The guest is the only account on this server, hence the name guest_100001 and UID
        // 100001. The link button is visible for this unlinked guest.
        assertEquals("UID: 100001", text(info, R.id.user_id_text));
        assertEquals(View.VISIBLE, info.findViewById(R.id.link_account_btn).getVisibility());
        click(info, R.id.sign_out_btn);

        // Index 0 holds the login success from loginAsGuest, so the sign-out is the second thing
        // the game is told.
        assertEquals("onLogoutSuccess", game.told.get(1));
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        assertFalse(info.isShowing());
    }

    @Test
    public void theInfoDialogOpensTheLinkDialog() throws Exception {
        loginAsGuest();
        sdk.showInfo();
        await(() -> dialog() instanceof UserInformationDialog);
        Dialog info = dialog();
        click(info, R.id.link_account_btn);

        // The link dialog replaces the info dialog rather than opening on top of it.
        assertTrue(dialog() instanceof LinkAccountWithNextIdDialog);
        assertTrue(dialog().isShowing());
        assertFalse(info.isShowing());
    }

    @Test
    public void showInfoWithoutASessionShowsTheError() throws Exception {
        // No login has happened, so the stored token is the empty string and the reply comes back
        // as this toast.
        sdk.showInfo();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid access token", toast());
    }

    @Test
    public void logoutSignsOutOfTheProviderOfTheLoginType() throws Exception {
        UserInfo user = new UserInfo(7, "p", "", true);
        TikTokBusinessSdk.identify("7", "p", "", "");
        // The counter is static and not reset in setup, so it is compared against this baseline
        // rather than zero.
        int firebaseSignOuts = FirebaseAuth.signOutCount;

        DatabaseHelper.getInstance().saveLogin("t", user, LoginType.GUEST);
        // A guest logout clears both the session and the TikTok identity set above, but leaves the
        // Firebase counter unchanged.
        sdk.logout();
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        assertEquals(firebaseSignOuts, FirebaseAuth.signOutCount);
        assertNull(TikTokBusinessSdk.identifiedUser);

        DatabaseHelper.getInstance().saveLogin("t", user, LoginType.FACEBOOK);
        sdk.logout();
        // A Facebook logout signs out of Firebase once and clears the session before logout
        // returns.
        assertEquals(firebaseSignOuts + 1, FirebaseAuth.signOutCount);
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());

        // Google's sign-out completes later; only then is the session cleared.
        DatabaseHelper.getInstance().saveLogin("t", user, LoginType.GOOGLE);
        sdk.logout();
        // The two earlier logouts told the game at indexes 0 and 1, so a size of 3 means the
        // Google logout has finished.
        await(() -> game.told.size() == 3);
        assertEquals(firebaseSignOuts + 2, FirebaseAuth.signOutCount);
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
        assertEquals("onLogoutSuccess", game.told.get(2));
    }

    @Test
    public void theSessionStoreKeepsOneSession() {
        // Runs against the store alone, with no login, so at first every getter gives its
        // signed-out value.
        DatabaseHelper store = DatabaseHelper.getInstance();
        assertEquals("", store.getAccessToken());
        assertEquals(0, store.getUserId());
        assertNull(store.getUserInfo());
        assertEquals(LoginType.GUEST, store.getLoginType());

        store.saveLogin("first", new UserInfo(1, "a", "a@example.com", false), LoginType.GOOGLE);
        store.saveLogin("second", new UserInfo(2, "b", "", false), LoginType.FACEBOOK);
        store.updateUserInfo(new UserInfo(2, "b_linked", "", true));
        // The second save replaced the first. The update kept its token and login type, while the
        // username and linked flag took the new values.
        assertEquals("second", store.getAccessToken());
        assertEquals(2, store.getUserId());
        assertEquals("b_linked", store.getUserInfo().getUsername());
        assertTrue(store.getUserInfo().isLinkNextId());
        assertEquals(LoginType.FACEBOOK, store.getLoginType());

        store.clearDatabase();
        assertEquals("", store.getAccessToken());
        assertNull(store.getUserInfo());
        assertEquals(LoginType.GUEST, store.getLoginType());
    }
}
