/*
 * Exercises sign-in against the fresh account server: guest, Next ID, Google and Facebook from the
 * login dialog opened at launch. It also covers login() and loginCallBack() with a stored session
 * that the server accepts or rejects. Results are read from what the game was told, the recorder's
 * list, toasts, dialogs and the session store.
 */
package com.IxmeRex.sdk_android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.IxmeRex.sdk_android.dialogs.LinkAccountWithNextIdDialog;
import com.IxmeRex.sdk_android.dialogs.LoginDialog;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.models.UserInfo;
import com.IxmeRex.sdk_android.models.UserLogin;
import com.IxmeRex.sdk_android.models.enums.LoginType;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * login() and loginCallBack() with and without a stored session, and each way of the
 * login dialog.
 */
public class LoginTest extends GameHost {
    /**
     * Outcomes in arrival order, written by the recorder below and read after await.
     */
    private final List<String> callBack = new ArrayList<>();

    private final LoginCallBack recorder = new LoginCallBack() {
        @Override
        public void LoginThanhCong(UserLogin userLogin) {
            // Entries look like "ok guest_100001" or "fail Invalid access token", as the tests
            // assert.
            callBack.add("ok " + userLogin.getUsername());
        }

        @Override
        public void LoginThatBai(String message) {
            callBack.add("fail " + message);
        }
    };

    @Test
    public void guestLoginSavesTheSessionAndClosesTheDialog() throws Exception {
        // Captured before the click, because the guest login closes this dialog.
        Dialog login = dialog();
        loginAsGuest();

        assertEquals("onLoginSuccess guest_100001 UID 100001", game.told.get(0));
        assertFalse(login.isShowing());
        assertFalse(DatabaseHelper.getInstance().getAccessToken().isEmpty());
        assertEquals(LoginType.GUEST, DatabaseHelper.getInstance().getLoginType());
        assertEquals("guest_100001", DatabaseHelper.getInstance().getUserInfo().getUsername());
        // The login also writes a log line under tag GameSDK.
        assertTrue(logged("GameSDK", "Send Event - Original: login"));
    }

    @Test
    public void storedSessionLogsInWithWelcomeAndLinkPrompt() throws Exception {
        loginAsGuest();
        // With the session stored, login() succeeds without a dialog: the game is told again, a
        // welcome toast shows, and the unlinked guest gets the Connect prompt.
        sdk.login();
        await(() -> game.told.size() == 2);

        assertEquals("onLoginSuccess guest_100001 UID 100001", game.told.get(1));
        assertEquals("Welcome, guest_100001!", toast());
        assertTrue(dialog() instanceof AlertDialog);
        assertEquals(game.getString(R.string.Connect), ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void rejectedStoredTokenOpensTheLoginDialogAgain() throws Exception {
        Dialog first = dialog();
        // Stores a session the server does not accept, because the token is not one it issued.
        DatabaseHelper.getInstance().saveLogin("expired", new UserInfo(7, "old", "", true), LoginType.GUEST);
        sdk.login();
        // The old dialog is only superseded, so the wait is for a different latest dialog.
        await(() -> dialog() != first);

        assertTrue(dialog() instanceof LoginDialog);
        // Nothing succeeded, so the game was told nothing.
        assertTrue(game.told.isEmpty());
    }

    @Test
    public void anUnreachableServerIsShownAsALoginFailure() throws Exception {
        // Stopping the server first makes the guest request fail at the connection.
        server.stop();
        Dialog login = dialog();
        click(login, R.id.guest_login_btn);
        await(() -> toast() != null);

        assertTrue(toast(), toast().startsWith("Cannot reach the account server"));
        // The dialog stays open and no session is written, so the player can try again.
        assertTrue(login.isShowing());
        assertEquals("", DatabaseHelper.getInstance().getAccessToken());
    }

    @Test
    public void loginCallBackIsToldOfBothOutcomes() throws Exception {
        loginAsGuest();
        // The stored token is accepted, so the recorder gets one success.
        sdk.loginCallBack(recorder);
        await(() -> callBack.size() == 1);
        assertEquals("ok guest_100001", callBack.get(0));

        // Overwriting the token makes the next check fail: the recorder gets the server's message
        // and the login dialog opens.
        DatabaseHelper.getInstance().saveLogin("expired", new UserInfo(7, "old", "", true), LoginType.GUEST);
        sdk.loginCallBack(recorder);
        await(() -> callBack.size() == 2);
        assertEquals("fail Invalid access token", callBack.get(1));
        assertTrue(dialog() instanceof LoginDialog);
    }

    @Test
    public void nextIdInputIsCheckedBeforeAnyRequest() {
        // No await: both checks show their toast synchronously on click, before any request could
        // start.
        Dialog login = dialog();
        type(login, R.id.username_input, "bad name!");
        type(login, R.id.password_input, "password1");
        click(login, R.id.login_btn);
        assertEquals(game.getString(R.string.VALIDATE_username_non_special_characters), toast());

        type(login, R.id.username_input, "player_1");
        type(login, R.id.password_input, "short");
        click(login, R.id.login_btn);
        assertEquals(game.getString(R.string.VALIDATE_password_must_8_16_characters), toast());
        assertTrue(login.isShowing());
    }

    @Test
    public void nextIdLoginWithAWrongPasswordFailsAndTellsTheCallBack() throws Exception {
        // The callback is registered before the Next ID attempt, so its failure is recorded.
        sdk.loginCallBack(recorder);
        await(() -> dialog() != null);
        Dialog login = dialog();
        type(login, R.id.username_input, "nobody");
        type(login, R.id.password_input, "password1");
        click(login, R.id.login_btn);
        await(() -> !callBack.isEmpty());

        // The failure reaches both the callback and a toast, and the dialog stays open.
        assertEquals("fail Wrong username or password", callBack.get(0));
        assertEquals("Wrong username or password", toast());
        assertTrue(login.isShowing());
    }

    @Test
    public void nextIdLoginOfALinkedAccount() throws Exception {
        loginAsGuest();
        // Opened directly rather than through the Connect prompt, after the guest login stored the
        // session.
        Dialog link = new LinkAccountWithNextIdDialog(game);
        link.show();
        type(link, R.id.username_input, "player_1");
        type(link, R.id.password_input, "password1");
        type(link, R.id.confirm_password_input, "password1");
        click(link, R.id.link_account_btn);
        await(() -> !link.isShowing());
        sdk.logout();
        sdk.login();
        Dialog login = dialog();
        type(login, R.id.username_input, "player_1");
        type(login, R.id.password_input, "password1");
        click(login, R.id.login_btn);
        // Told entries are the guest login, the logout, then this login, so a third entry marks
        // success.
        await(() -> game.told.size() == 3);

        // The linked account keeps the guest's UID 100001 and now uses the linked username.
        assertEquals("onLoginSuccess player_1 UID 100001", game.told.get(2));
        assertEquals(LoginType.NEXT_ID, DatabaseHelper.getInstance().getLoginType());
    }

    @Test
    public void googleSignInResultBecomesASession() throws Exception {
        Dialog login = dialog();
        click(login, R.id.google_login_btn);
        // Clicking starts Google's sign-in Activity for a result, which the test answers itself
        // with a built account.
        ShadowActivity.IntentForResult signIn = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(LoginDialog.RC_GOOGLE_SIGN_IN, signIn.requestCode);

        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1\",\"tokenId\":\"google-id-token\","
                + "\"email\":\"p@example.com\",\"expirationTime\":4102444800,\"grantedScopes\":[],\"obfuscatedIdentifier\":\"o\"}");
        // Sent back for the recorded request, so the dialog receives it as its sign-in result.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(game).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        await(() -> !game.told.isEmpty());

        // On this fresh server, the username takes the google_ prefix.
        assertEquals("onLoginSuccess google_100001 UID 100001", game.told.get(0));
        assertEquals(LoginType.GOOGLE, DatabaseHelper.getInstance().getLoginType());
        assertFalse(login.isShowing());
    }

    @Test
    public void facebookButtonStartsFacebookLogin() {
        click(dialog(), R.id.facebook_login_btn);
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        // Only the launch is checked: the test asserts that the Facebook login Activity is
        // started, not any result.
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
    }
}
