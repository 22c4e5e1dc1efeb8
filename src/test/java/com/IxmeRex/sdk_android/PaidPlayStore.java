/*
 * Replaces the billing service's Play client with one that answers within the same call.
 * Connecting succeeds at once. Product and purchase queries return the built lists, or, once
 * disconnect has run, an empty list with SERVICE_DISCONNECTED. A billing flow runs the
 * beforePurchase hook, records a new purchase and passes it to the service's own purchases
 * listener before returning OK; consuming drops the purchase from owned.
 */
package com.IxmeRex.sdk_android;

import android.app.Activity;

import com.IxmeRex.sdk_android.services.GooglePlayBillingService;
import com.android.billingclient.api.*;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test-only: a Play Store that has been paid. Once connected, it sells the given products, and a
 * launched billing flow ends in a purchase of the first one with the given token, which it keeps
 * until consumed. Installed in place of the real client, whose Play service this host lacks.
 */
class PaidPlayStore extends BillingClient {
    /**
     * The SDK's own handler, built by its private factory, so purchases take the same path as
     * purchases from Play.
     */
    private final PurchasesUpdatedListener listener;
    private final List<ProductDetails> products = new ArrayList<>();
    private final String purchaseToken;
    /**
     * Purchases not yet consumed, read by queryPurchasesAsync and by tests.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Null means disconnected; state() and the queries check it.
     */
    private BillingClientStateListener connection;
    /**
     * Runs at the start of each launched flow; tests can set it, for example to call disconnect
     * mid-purchase.
     */
    Runnable beforePurchase = () -> { };
    /**
     * Set by endConnection; the connection itself is left as it was.
     */
    boolean ended;

    PaidPlayStore(GameSDK sdk, Map<String, String> prices, String purchaseToken) throws Exception {
        // Must be built after the SDK has its billing service, which is read by field name.
        GooglePlayBillingService billing = (GooglePlayBillingService) GameHost.get(sdk, "billingInApp");
        Method listenerFactory = GooglePlayBillingService.class.getDeclaredMethod("initPurchasesUpdatedListener");
        listenerFactory.setAccessible(true);
        listener = (PurchasesUpdatedListener) listenerFactory.invoke(billing);
        Constructor<ProductDetails> details = ProductDetails.class.getDeclaredConstructor(String.class);
        details.setAccessible(true);
        for (Map.Entry<String, String> price : prices.entrySet()) {
            // Each map entry becomes one in-app product with that id and formatted price. The
            // map's iteration order decides which product is first, and that one is the one
            // bought.
            products.add(details.newInstance("{\"productId\":\"" + price.getKey() + "\",\"type\":\"inapp\",\"title\":\"t\","
                    + "\"name\":\"n\",\"description\":\"d\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":4990000,"
                    + "\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"" + price.getValue() + "\"}}"));
        }
        this.purchaseToken = purchaseToken;
        // Once this field is swapped in, every later billing call of the service reaches this
        // object.
        GameHost.set(billing, GooglePlayBillingService.class, "playStoreBillingClient", this);
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
    }

    private BillingResult state() {
        return connection != null ? ok()
                : BillingResult.newBuilder().setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED).build();
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        connection = stateListener;
        // Setup reports success before returning, so nothing waits on the connection.
        stateListener.onBillingSetupFinished(ok());
    }

    /**
     * Play's service goes away, as it may at any time.
     */
    void disconnect() {
        BillingClientStateListener lost = connection;
        // The connection is cleared before notifying, so anything the listener queries already
        // sees the disconnected state. Call this only after startConnection, or lost is null.
        connection = null;
        lost.onBillingServiceDisconnected();
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        // Queries made while disconnected still call back, with an empty list.
        detailsListener.onProductDetailsResponse(state(), connection != null ? products : Collections.emptyList());
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        beforePurchase.run();
        // zzd() is the obfuscated profile id set on the params; the library has no public getter.
        Purchase purchase;
        try {
            // The order id counts purchases still owned: GPA.0000, then GPA.0001 if the first is
            // not consumed. Every purchase gets the same token and the first product, and at least
            // one price is required.
            purchase = new Purchase("{\"orderId\":\"GPA.000" + owned.size() + "\",\"productId\":\""
                    + products.get(0).getProductId() + "\",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken
                    + "\",\"obfuscatedProfileId\":\"" + params.zzd() + "\",\"acknowledged\":false}", "");
        } catch (org.json.JSONException e) {
            // The JSON is built here, so a parse failure fails the test outright.
            throw new AssertionError(e);
        }
        owned.add(purchase);
        // The listener is called before launchBillingFlow returns, so the SDK's handling starts
        // before the caller sees OK.
        listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
        return ok();
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        // All purchases share one token, so a single consume empties owned, however many flows
        // were run.
        owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.getPurchaseToken()));
        consumeListener.onConsumeResponse(ok(), params.getPurchaseToken());
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        // A copy is returned, so a later consume does not change the list already handed out.
        purchasesListener.onQueryPurchasesResponse(state(), connection != null ? new ArrayList<>(owned) : Collections.emptyList());
    }

    @Override
    public void endConnection() {
        // Only recorded for tests; calls made after it keep working.
        ended = true;
    }

    // Nothing in the SDK calls the rest.
    @Override public int getConnectionState() { throw new UnsupportedOperationException(); }
    @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showAlternativeBillingOnlyInformationDialog(Activity a, AlternativeBillingOnlyInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showExternalOfferInformationDialog(Activity a, ExternalOfferInformationDialogListener l) { throw new UnsupportedOperationException(); }
    @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) { throw new UnsupportedOperationException(); }
    @Override public void getBillingConfigAsync(GetBillingConfigParams p, BillingConfigResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
    @Override public boolean isReady() { throw new UnsupportedOperationException(); }
}
