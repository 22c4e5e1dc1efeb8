/*
 * Exercises the SDK's payment paths inside the example game: the web fallback, a Play purchase
 * credited by the account server, recovery of a purchase whose report failed, Play price queries,
 * the top-up dialog, and the coin balance and spend calls. Tests that want the Play route first
 * mark the game as installed by the Play Store, then build a PaidPlayStore with product prices and
 * a purchase token before calling payment. Listener outcomes go into the shared results list as
 * plain strings, so each check is a single string comparison. Asynchronous steps are followed by
 * an await on a condition before anything is asserted.
 */
package com.IxmeRex.sdk_android;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;
import com.IxmeRex.sdk_android.dialogs.TopUpDialog;
import com.IxmeRex.sdk_android.services.GooglePlayBillingService;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying through Play or the web, recovering purchases, prices, the top-up
 * screen and the coin calls.
 */
public class PaymentTest extends GameHost {
    /**
     * Callbacks land here in arrival order: index 0 is the first payment outcome, and index 1 is
     * the outcome of a later onResume recovery.
     */
    private final List<String> results = new ArrayList<>();

    /**
     * Turns each callback into one string, so a whole outcome compares in one assertion; for
     * example onError("Product not found on Google Play: coin.usd5", 1) becomes "fail 1 Product
     * not found on Google Play: coin.usd5".
     */
    private final PaymentResponseListener recorder = new PaymentResponseListener() {
        @Override
        public void onSuccess(String transactionId) {
            results.add("ok " + transactionId);
        }

        @Override
        public void onError(String message, int errorCode) {
            results.add("fail " + errorCode + " " + message);
        }
    };

    /**
     * Records com.android.vending, the Play Store package, as the game's installer; without it the
     * tests below see payment go straight to the browser.
     */
    private void installedFromPlayStore() {
        game.getPackageManager().setInstallerPackageName(game.getPackageName(), "com.android.vending");
    }

    /**
     * Consumes the next started activity from Robolectric's queue and requires it to be a VIEW
     * intent; if no activity was started, started is null and the call throws.
     */
    private Intent nextBrowser() {
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started;
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole body as one
     * token; an empty body makes next() throw NoSuchElementException.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Test
    public void outsideThePlayStoreThePaymentOpensTheAccountPage() throws Exception {
        loginAsGuest();
        sdk.payment("coin.usd5", "s1", "role1", "guest_100001");

        // The intent's URL is requested for real, so the check covers the page the account server
        // renders for this session's token.
        String page = fetch(nextBrowser().getDataString());
        assertTrue(page, page.contains("<h1>guest_100001</h1><p>UID: 100001</p><p>Coins: 0</p>"));
    }

    @Test
    public void withoutPlayBillingServiceThePaymentFallsBackToTheWeb() throws Exception {
        // The installer is Play, but no PaidPlayStore is built, so billing cannot set up and the
        // SDK falls back to the web.
        installedFromPlayStore();
        loginAsGuest();
        sdk.payment("coin.usd5", "s1", "role1", "guest_100001", recorder);
        // peek rather than get, so nextBrowser below can still take the same intent.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        assertTrue(nextBrowser().getDataString().startsWith(game.getString(R.string.APP_api_base_url) + "account?token="));
        // The fallback reports neither success nor failure to the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aPaidPlayPurchaseIsCreditedAndItsCoinsCanBeSpent() throws Exception {
        installedFromPlayStore();
        loginAsGuest();
        // coin.usd5 is priced and purchases return token-1, so the purchase can finish and be
        // reported.
        PaidPlayStore store = new PaidPlayStore(sdk, Collections.singletonMap("coin.usd5", "$4.99"), "token-1");
        sdk.payment("coin.usd5", "s1", "role1", "guest_100001", recorder);
        await(() -> !results.isEmpty());

        assertEquals("ok 5 coins added", results.get(0));
        // Order 1 is the first order the server created in this run; init is reported at index 1
        // and completion at index 2.
        assertEquals("onPaymentInit Order 1 created", game.told.get(1));
        assertEquals("onPaymentCompleted 5 coins added", game.told.get(2));
        // After the credit, the purchase is no longer owned on the store, so it cannot be reported
        // twice.
        assertTrue(store.owned.isEmpty());
        // Play's service going away afterwards starts no new order or purchase.
        store.disconnect();
        // The await ends either on a fourth callback or when its wait runs out; the size check
        // then shows none came.
        await(() -> game.told.size() > 3);
        assertEquals(3, game.told.size());
        // Spends the 5 coins just credited; the same call with a balance of 0 fails with 402 in
        // the last test.
        sdk.payGame("5", "item", "role1", "s1", "coin.usd5");
        await(() -> logged("GameSDK", "Payment successful: TX1"));
        assertTrue(logged("GameSDK", "Payment successful: TX1"));
    }

    @Test
    public void aProductUnknownToPlayFails() throws Exception {
        installedFromPlayStore();
        loginAsGuest();
        // An empty price map means Play knows no product.
        new PaidPlayStore(sdk, Collections.emptyMap(), "token-1");
        sdk.payment("coin.usd5", "s1", "role1", "guest_100001", recorder);

        // Asserted without waiting, so with this store the error reaches the listener before
        // payment returns.
        assertEquals(Collections.singletonList("fail 1 Product not found on Google Play: coin.usd5"), results);
    }

    /**
     * Leaves a paid purchase that the account server never recorded: the report fails with code 1,
     * the server is started again, and the returned store still holds the purchase for a recovery
     * test.
     */
    private PaidPlayStore purchaseWhileTheServerIsDown() throws Exception {
        installedFromPlayStore();
        loginAsGuest();
        PaidPlayStore store = new PaidPlayStore(sdk, Collections.singletonMap("coin.usd5", "$4.99"), "token-1");
        // The hook stops the server so that the purchase Play returns cannot be reported.
        store.beforePurchase = server::stop;
        sdk.payment("coin.usd5", "s1", "role1", "guest_100001", recorder);
        await(() -> !results.isEmpty());
        assertTrue(results.get(0), results.get(0).startsWith("fail 1 Cannot reach the account server"));
        server.start();
        return store;
    }

    @Test
    public void onResumeReportsAPurchaseWhoseReportFailedAndOnDestroyEndsBilling() throws Exception {
        PaidPlayStore store = purchaseWhileTheServerIsDown();

        // With the server back, onResume reports the held purchase, which gives the second result.
        sdk.onResume();
        await(() -> results.size() == 2);
        assertEquals("ok 5 coins added", results.get(1));
        assertTrue(store.owned.isEmpty());

        sdk.onDestroy();
        // onDestroy ends the billing connection on the store.
        assertTrue(store.ended);
        // Checked at once, without waiting: after onDestroy, onResume brings no further callback.
        sdk.onResume();
        assertEquals(2, results.size());
    }

    @Test
    public void theNextActivityRecoversAPurchaseForItsOwnOrder() throws Exception {
        PaidPlayStore store = purchaseWhileTheServerIsDown();

        // relaunch replaces the activity, so the old activity's store and listener no longer
        // apply.
        relaunch();
        // The new store is built only once the relaunched game has made its first callback, and it
        // receives a copy of the purchase the old store still owned.
        await(() -> !game.told.isEmpty());
        PaidPlayStore play = new PaidPlayStore(sdk, Collections.singletonMap("coin.usd5", "$4.99"), "token-1");
        play.owned.addAll(store.owned);
        sdk.onResume();
        await(() -> game.told.size() > 1);

        // Completion arrives through the game's callback list, since no payment listener exists in
        // this activity.
        assertEquals("onPaymentCompleted 5 coins added", game.told.get(1));
        assertTrue(play.owned.isEmpty());
    }

    @Test
    public void pricesComeFromPlay() throws Exception {
        Map<String, String> prices = new LinkedHashMap<>();
        prices.put("coin.usd5", "$4.99");
        prices.put("coin.usd20", "$19.99");
        // No login or Play installer is needed to query prices, only a store with prices.
        new PaidPlayStore(sdk, prices, "token-1");
        List<Object> answers = new ArrayList<>();
        sdk.getInAppProductPrice("coin.usd5", new GooglePlayBillingService.ProductPriceListener() {
            @Override
            public void onPriceReceived(String formattedPrice, String currencyCode, long priceAmountMicros) {
                answers.add(formattedPrice + " " + currencyCode + " " + priceAmountMicros);
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        });
        sdk.getInAppAllProductPrices(new String[]{"coin.usd5", "coin.usd20"}, new GooglePlayBillingService.AllPricesListener() {
            @Override
            public void onPricesReceived(Map<String, String> received) {
                answers.add(received);
            }

            @Override
            public void onError(String error) {
                answers.add(error);
            }
        });

        // Micros are the price times one million: 4.99 gives 4990000.
        assertEquals("$4.99 USD 4990000", answers.get(0));
        // Map equality compares entries only, so the received map matches the LinkedHashMap
        // whatever its own type.
        assertEquals(prices, answers.get(1));
    }

    @Test
    public void pricesWithoutPlayBillingServiceAreAnError() throws Exception {
        List<String> errors = new ArrayList<>();
        // Without a PaidPlayStore, billing setup fails; a success would add "prices" and fail the
        // startsWith check.
        sdk.getInAppAllProductPrices(new String[]{"coin.usd5"}, new GooglePlayBillingService.AllPricesListener() {
            @Override
            public void onPricesReceived(Map<String, String> received) {
                errors.add("prices");
            }

            @Override
            public void onError(String error) {
                errors.add(error);
            }
        });
        await(() -> !errors.isEmpty());
        assertTrue(errors.get(0), errors.get(0).startsWith("Billing setup failed"));
    }

    @Test
    public void topUpShowsAccountBalancePackagesAndPrices() throws Exception {
        loginAsGuest();
        // Only coin.usd2 is priced, so the other packages have no Play price.
        new PaidPlayStore(sdk, Collections.singletonMap("coin.usd2", "$1.99"), "token-1");
        Dialog topUp = new TopUpDialog(game, "s1", "role1");
        topUp.show();
        // The balance is filled in asynchronously, so the dialog is checked only after it reads 0.
        await(() -> text(topUp, R.id.topup_coin_balance).equals("0"));

        assertEquals("guest_100001", text(topUp, R.id.topup_username));
        assertEquals("UID: 100001", text(topUp, R.id.topup_uid));
        assertEquals("0", text(topUp, R.id.topup_coin_balance));
        View first = topUp.findViewById(R.id.pkg_0);
        assertEquals("2 coins", text(first, R.id.package_coins));
        assertEquals("$1.99", text(first, R.id.package_price));
        // pkg_5 is the sixth and last package slot; being unpriced, it shows "...".
        View last = topUp.findViewById(R.id.pkg_5);
        assertEquals(View.VISIBLE, last.getVisibility());
        assertEquals("200 coins", text(last, R.id.package_coins));
        assertEquals("...", text(last, R.id.package_price));

        click(topUp, R.id.topup_manage_account_btn);
        assertTrue(nextBrowser().getDataString().contains("account?token="));
        // The game was not installed from Play, so buying a package opens the web account page and
        // closes the dialog.
        last.performClick();
        assertTrue(nextBrowser().getDataString().contains("account?token="));
        assertFalse(topUp.isShowing());
    }

    @Test
    public void coinBalanceIsFetchedOnlyWithASession() throws Exception {
        sdk.getCoinBalance("", "");
        // The condition is never met, so this only pauses before checking that nothing was logged.
        await(() -> false);
        assertFalse(logged("GameSDK", "Coin balance"));

        loginAsGuest();
        sdk.getCoinBalance("", "");
        await(() -> logged("GameSDK", "Coin balance retrieved successfully: 0"));
        assertTrue(logged("GameSDK", "Coin balance retrieved successfully: 0"));
    }

    @Test
    public void payGameWithTooFewCoinsFailsWithTheServerCode() throws Exception {
        loginAsGuest();
        sdk.payGame("5", "item", "role1", "s1", "coin.usd5");
        await(() -> logged("GameSDK", "Payment failed"));
        // The server's 402 code and message are passed through unchanged to the log.
        assertTrue(logged("GameSDK", "Payment failed - Code: 402, Message: Not enough coins: 0 of 5"));
    }
}
