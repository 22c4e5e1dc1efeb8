/*
 * Base for the Robolectric tests. Before each test it clears the SDK's singletons by reflection,
 * starts an account server, launches the example Activity and keeps the GameSDK it uses; after
 * each test the server stops. Subclasses drive dialogs with the static helpers, which act on
 * Robolectric's latest dialog and toast.
 */
package com.IxmeRex.sdk_android;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.IxmeRex.sdk_android.example.ExampleActivity;
import com.IxmeRex.sdk_android.example.ExampleApp;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.services.AccountListenerService;
import com.google.firebase.FirebaseApp;
import com.tiktok.TikTokBusinessSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/**
 * Each test: a fresh stand-in account server and the example game launched on it, as a player
 * would start it; the process-wide singletons are reset, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    protected AccountServer server;
    private ActivityController<ExampleActivity> launched;
    /**
     * The running Activity; its told list records, in order, what the SDK reported to the game.
     */
    protected ExampleActivity game;
    protected GameSDK sdk;

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    @Before
    public void launchGame() throws Exception {
        // A null target sets each class's static instance field, so no object from the previous
        // test carries over.
        for (Class<?> singleton : new Class<?>[]{GameSDK.class, DatabaseHelper.class, AccountListenerService.class}) {
            set(null, singleton, "instance", null);
        }
        FirebaseApp.clearInstancesForTest();
        TikTokBusinessSdk.trackedEvents.clear();
        TikTokBusinessSdk.identifiedUser = null;
        // The server is started first, so it is listening before the game launches.
        server = ExampleApp.startServer();
        launched = ExampleApp.launch(launchIntent());
        game = launched.get();
        // Read after launch, once the launched game has set up the SDK.
        sdk = GameSDK.getInstance();
    }

    /**
     * The game's Activity finishes and a new one starts, in the same process.
     */
    protected void relaunch() {
        // Walks the old Activity through the end of its lifecycle, while the singletons and the
        // server are kept.
        launched.pause().stop().destroy();
        launched = ExampleApp.launch(launchIntent());
        game = launched.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void set(Object target, Class<?> type, String field, Object value) throws Exception {
        // Looks up the field on the given class only, so a field declared in a superclass is not
        // found.
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object get(Object target, String field) throws Exception {
        // Uses the target's runtime class, so the field must be declared on that class itself.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        ExampleApp.await(condition);
    }

    static Dialog dialog() {
        // The most recently created dialog, which may already be dismissed; callers check
        // isShowing.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Sets the text directly rather than simulating key presses.
     */
    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The text of the latest CustomToast, or of a plain toast.
     */
    static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // A CustomToast carries a view containing toast_message. A plain toast has no view, or
        // lacks that id, and falls back to its own text.
        TextView custom = ShadowToast.getLatestToast().getView() == null ? null
                : ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Plays guest through the login dialog that login() opened at launch.
     */
    protected void loginAsGuest() throws InterruptedException {
        // The count is taken before the click so the wait ends on a new entry: starting from 0, it
        // waits until one item has been told.
        int told = game.told.size();
        click(dialog(), R.id.guest_login_btn);
        await(() -> game.told.size() > told);
    }
}
