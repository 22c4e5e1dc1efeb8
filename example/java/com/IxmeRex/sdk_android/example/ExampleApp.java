package com.IxmeRex.sdk_android.example;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.IxmeRex.sdk_android.R;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Random;

import accountserver.AccountServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Runs the example under Robolectric, the host here, against the stand-in account server:
 * mvn -q test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    /**
     * What Android does before the app starts and Robolectric does not: give the device an id,
     * grant the manifest's install-time permissions and create its FacebookInitProvider. Then the
     * game's Activity is launched with the given intent.
     */
    public static ActivityController<ExampleActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, "com.android.vending.BILLING");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.IxmeRex.sdk_android.FacebookInitProvider");
        return Robolectric.buildActivity(ExampleActivity.class, intent).setup();
    }

    /**
     * The stand-in account server on the port of the SDK's base URL.
     */
    public static AccountServer startServer() throws Exception {
        return new AccountServer(new URL(RuntimeEnvironment.getApplication().getString(R.string.APP_api_base_url)).getPort());
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        AccountServer server = startServer();
        try {
            ExampleActivity game = launch(new Intent()).get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("shows: " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
            System.out.println("the player taps Play now");
            dialog.findViewById(R.id.guest_login_btn).performClick();
            await(() -> !game.told.isEmpty());
            System.out.println("login dialog showing: " + dialog.isShowing());
        } finally {
            server.stop();
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return "[" + (text.getText().length() > 0 ? text.getText() : text.getHint()) + "] ";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
