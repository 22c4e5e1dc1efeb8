/*
 * Sells one-time Google Play products and reports them to the game server, falling back to a
 * browser page whenever Play billing cannot be used. A payment call stores its arguments, checks
 * that the app came from the Play Store, connects, looks up the product, creates a server order,
 * then opens the Play purchase sheet tagged with the user id and that order id. The purchase
 * listener reports each bought, unacknowledged purchase to the server and consumes it only after
 * the server accepts. Separate price queries open their own connections, and onResume re-reports
 * purchases left unconsumed. Results go to the shared auth callback and to an optional per-call
 * listener.
 */
package com.IxmeRex.sdk_android.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.IxmeRex.sdk_android.AuthCallback;
import com.IxmeRex.sdk_android.apis.InAppPayCreateAPI;
import com.IxmeRex.sdk_android.apis.InAppPaySuccessAPI;
import com.IxmeRex.sdk_android.apis.QuickLoginAPI;
import com.IxmeRex.sdk_android.apis.listener.PaymentInitResponseListener;
import com.IxmeRex.sdk_android.apis.listener.PaymentResponseListener;
import com.IxmeRex.sdk_android.apis.listener.PaymentSuccessResponseListener;
import com.IxmeRex.sdk_android.helpers.DatabaseHelper;
import com.IxmeRex.sdk_android.helpers.Utilities;
import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Only one purchase is tracked at a time. productId, serverId, roleId, Username, verifyOrderId and
 * paymentResponseListener are overwritten by each payment call, and every later callback reads the
 * current values, but for the order id and product of a purchase report, which the purchase holds.
 */
public class GooglePlayBillingService {

    /**
     * Used both to build the BillingClient and to start browser activities; launchBillingFlow
     * resolves an activity from it through Utilities.getActivity.
     */
    private final Context _context;
    private final String TAG = getClass().getSimpleName();
    /**
     * Fetched once in the constructor and kept final; every use null-checks it, so payments still
     * run when no auth listener is set.
     */
    private final AuthCallback authCallback;
    /**
     * Built by startDataSourceConnections and set to null by endDataSourceConnections; the two
     * price queries rebuild it when null, and onResume returns early when it is null.
     */
    private BillingClient playStoreBillingClient;
    private String productId, serverId, roleId, Username;
    /**
     * Server order id from InAppPayCreateAPI; launchBillingFlow sends it as the profile id, and
     * disburseConsumableEntitlements uses this field only when a purchase carries no profile id.
     * It starts at 0.
     */
    private int verifyOrderId;
    /**
     * Per-call listener; the four-argument payment resets it to null so an earlier caller's
     * listener is not told about this purchase.
     */
    private PaymentResponseListener paymentResponseListener;

    public GooglePlayBillingService(Context context) {
        this._context=context;
        authCallback= AccountListenerService.getInstance().getAuthListener();
        // The client is built here but not connected; each payment, price query and onResume
        // starts its own connection.
        startDataSourceConnections();
    }

    public void payment(String productId, String serverId, String roleId, String username){
        this.productId=productId;
        this.serverId=serverId;
        this.roleId=roleId;
        this.Username=username;
        this.paymentResponseListener = null;
        // Nếu không cài từ Play Store, dùng web payment flow
        if (!isInstalledFromPlayStore()) {
            fallbackToWebPayment();
            return;
        }
        // Only a successful connection leads on to the product-details query for the productId
        // just stored.
        connectToPlayBillingService();
    }
    
    /**
     * Payment với listener callback
     */
    public void payment(String productId, String serverId, String roleId, String username, 
                        PaymentResponseListener listener){
        // Same flow as the four-argument overload, except the result is also delivered to
        // listener, through onSuccess or onError with code 1.
        this.productId=productId;
        this.serverId=serverId;
        this.roleId=roleId;
        this.Username=username;
        this.paymentResponseListener=listener;
        
        // Nếu không cài từ Play Store, dùng web payment flow
        if (!isInstalledFromPlayStore()) {
            fallbackToWebPayment();
            return;
        }
        connectToPlayBillingService();
    }
    
    /**
     * Kiểm tra app có được cài từ Google Play Store không
     */
    private boolean isInstalledFromPlayStore() {
        try {
            // Side-loaded or other-store installs return another installer name or null, and the
            // equals check treats both as not from Play, which sends the user to the web flow.
            String installerPackage = _context.getPackageManager()
                    .getInstallerPackageName(_context.getPackageName());
            return "com.android.vending".equals(installerPackage);
        } catch (Exception e) {
            // Any failure here, such as the package not being found, counts as not installed from
            // Play.
            return false;
        }
    }

    /**
     * Lấy giá từ Google Play cho productId cụ thể
     * @param productId Product ID cần lấy giá
     * @param listener Callback nhận giá
     */
    public void getProductPrice(String productId, ProductPriceListener listener) {
        // After endDataSourceConnections the client is null, so it is rebuilt before connecting.
        if (playStoreBillingClient == null) {
            startDataSourceConnections();
        }
        
        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only a successful setup runs the query; any other setup code is reported to the
                // listener with the billing debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductPrice(productId, listener);
                } else {
                    if (listener != null) {
                        listener.onError("Billing setup failed: " + billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (listener != null) {
                    listener.onError("Billing service disconnected");
                }
            }
        });
    }
    
    /**
     * Callback interface cho việc query giá sản phẩm
     */
    public interface ProductPriceListener {
        /**
         * priceAmountMicros is the price times 1,000,000, so a price of 1.99 arrives as 1990000.
         */
        void onPriceReceived(String formattedPrice, String currencyCode, long priceAmountMicros);
        void onError(String error);
    }
    
    /**
     * Lấy giá tất cả products một lần
     * @param productIds Array of product IDs
     * @param listener Callback nhận map productId -> formattedPrice
     */
    public void getAllProductPrices(String[] productIds, AllPricesListener listener) {
        if (playStoreBillingClient == null) {
            startDataSourceConnections();
        }
        
        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAllProductPrices(productIds, listener);
                } else {
                    if (listener != null) {
                        listener.onError("Billing setup failed: " + billingResult.getDebugMessage());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (listener != null) {
                    listener.onError("Billing service disconnected");
                }
            }
        });
    }
    
    /**
     * Callback interface cho việc query giá tất cả sản phẩm
     */
    public interface AllPricesListener {
        /**
         * The map holds only products that Play returned with one-time offer details, so a
         * requested id that Play does not know is simply absent and callers must expect missing
         * keys.
         */
        void onPricesReceived(Map<String, String> prices);
        void onError(String error);
    }
    
    private void queryAllProductPrices(String[] productIds, AllPricesListener listener) {
        // All ids go into one request as INAPP products, so a single round trip prices the whole
        // set.
        ImmutableList.Builder<QueryProductDetailsParams.Product> productList = ImmutableList.builder();
        for (String pid : productIds) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(pid)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList.build())
                .build();
        
        playStoreBillingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK 
                    && productDetailsList != null) {
                
                Map<String, String> priceMap = new HashMap<>();
                for (ProductDetails details : productDetailsList) {
                    // A product without one-time offer details is skipped rather than failing the
                    // whole map.
                    if (details.getOneTimePurchaseOfferDetails() != null) {
                        priceMap.put(details.getProductId(), 
                                details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                }
                
                // A successful query with no known products still calls onPricesReceived, with an
                // empty map.
                if (listener != null) {
                    listener.onPricesReceived(priceMap);
                }
            } else {
                if (listener != null) {
                    listener.onError("Failed to query products: " + billingResult.getDebugMessage());
                }
            }
        });
    }
    
    private void queryProductPrice(String productId, ProductPriceListener listener) {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
        
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        
        playStoreBillingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsList) -> {
                    // Only one product is requested, so the first entry is that product; an empty
                    // list, as for an unknown id, is reported as a query failure.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK 
                            && productDetailsList != null && !productDetailsList.isEmpty()) {
                        
                        ProductDetails details = productDetailsList.get(0);
                        if (details.getOneTimePurchaseOfferDetails() != null) {
                            String formattedPrice = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
                            String currencyCode = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            long priceAmountMicros = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                            
                            Log.d(TAG, "Product price: " + formattedPrice + " (" + currencyCode + ")");
                            
                            if (listener != null) {
                                listener.onPriceReceived(formattedPrice, currencyCode, priceAmountMicros);
                            }
                        } else if (listener != null) {
                            listener.onError("Product has no price details");
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("Failed to query product: " + billingResult.getDebugMessage());
                        }
                    }
                });
    }

    public void startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections");
        // The same listener receives every purchase result for the client built here, so
        // rebuilding the client keeps purchase handling intact.
        PurchasesUpdatedListener purchasesUpdatedListener = initPurchasesUpdatedListener();

        // Enabling pending one-time purchases lets a purchase start as PENDING and later reach
        // PURCHASED, when the listener or onResume picks it up.
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();

        playStoreBillingClient =
                BillingClient.newBuilder(_context)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases(pendingPurchasesParams)
                        .build();
    }

    private PurchasesUpdatedListener initPurchasesUpdatedListener() {
        // Receives the outcome of launchBillingFlow: an OK list means purchases to report, and
        // other codes become failure callbacks, a reconnect or the web flow.
        return (billingResult, purchases) -> {
            int code = billingResult.getResponseCode();
            String debugMsg = billingResult.getDebugMessage();

            Log.d(TAG, String.format("onPurchasesUpdated: %s %s", code, debugMsg));

            switch (code) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                        handleOnPaymentFail("Purchase list is mull");
                    } else {
                        // Copying into a HashSet drops entries that compare equal, and only
                        // PURCHASED, unacknowledged purchases are reported, so PENDING ones wait
                        // for a later update or onResume.
                        for (Purchase purchase : new HashSet<>(
                                purchases)) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                                verifyPurchase(purchase);
                            }
                        }
                    }
                    break;

                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                    handleOnPaymentFail("User canceled the purchase");
                    break;

                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                    handleOnPaymentFail("The user already owns this item");
                    break;

                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Reconnecting reruns the product-details query for the stored productId, so
                    // the flow restarts for the latest payment call.
                    connectToPlayBillingService();
                    break;

                // Covers codes such as ERROR, BILLING_UNAVAILABLE and DEVELOPER_ERROR; the user is
                // sent to the browser page and no failure callback is raised unless the browser
                // cannot be opened.
                default:
                    // Bất kỳ lỗi nào khác → fallback sang payment qua trình duyệt
                    Log.w(TAG, "onPurchasesUpdated fallback to web, code=" + code);
                    fallbackToWebPayment();
            }
        };
    }

    private void connectToPlayBillingService() {
        Log.d(TAG, "connectToPlayBillingService");
        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup error sends the user to the web payment instead of failing the
                // payment.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished: " + billingResult.getDebugMessage());
                    fallbackToWebPayment();
                } else {
                    Log.d(TAG, "onBillingSetupFinished successfully");
                    getProductDetails(productId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next payment or query connects again, so a lost connection does not restart
                // a payment that has already finished.
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private void getProductDetails(String productId) {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();
        // Queries only the productId passed in, which payment stored in the field before
        // connecting.
        playStoreBillingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                (billingResult, productDetailsList) ->
                {
                    Log.d(TAG, "querySkuDetailsAsync ResponseCode " + billingResult.getResponseCode());

                    int code = billingResult.getResponseCode();
                    String debugMsg = billingResult.getDebugMessage();

                    switch (code) {

                        // Exactly one product was requested, so the first entry is the one to buy.
                        // Play answers an id that it does not know with an empty list.
                        case BillingClient.BillingResponseCode.OK:
                            if (productDetailsList.isEmpty()) {
                                handleOnPaymentFail("Product not found on Google Play: " + productId);
                                break;
                            }
                            Log.d(TAG, "Sku" + productDetailsList.get(0));
                            onStartPurchased(productDetailsList.get(0));
                            break;
                        // A cancel at this stage ends the flow before any server order is created.
                        case BillingClient.BillingResponseCode.USER_CANCELED:
                            Log.i(TAG, "onSkuDetailsResponse: user canceled");
                            handleOnPaymentFail("User canceled the purchase");
                            break;
                        // These codes mean Play cannot sell the item now, so the user is sent to
                        // the web payment page instead.
                        case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        case BillingClient.BillingResponseCode.ERROR:
                            Log.e(TAG, "onSkuDetailsResponse: " + code + " " + debugMsg);
                            fallbackToWebPayment();
                            break;
                        // Any code not listed above also falls back to the web page, logged at the
                        // highest level as unexpected.
                        default:
                            Log.wtf(TAG, "onSkuDetailsResponse: " + code + " " + debugMsg);
                            fallbackToWebPayment();
                    }
                });
    }


    /**
     * Logs the order id and hands the purchase straight to the server report in
     * disburseConsumableEntitlements.
     */
    private void verifyPurchase(Purchase purchase) {
        // Chỉ log orderId, không log purchase token
        Log.d(TAG + "Purchase", String.valueOf(purchase.getOrderId()));
        disburseConsumableEntitlements(purchase);
    }

    /**
     * Consuming comes after the server has credited the purchase, so a failed report leaves it
     * unconsumed. A failed consume is only logged. The purchase then stays unacknowledged, so
     * onResume finds it and reports it again.
     */
    private void handleConsumablePurchasesAsync(final Purchase purchase) {

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken) -> {
            switch (billingResult.getResponseCode()) {
                case BillingClient.BillingResponseCode.OK:
                    Log.d(TAG, "Consumed " + purchase.getOrderId());
                    break;
                default:
                    Log.w(TAG,"Payment Fail: " + billingResult.getDebugMessage());
            }
        };

        // Consuming also acknowledges the purchase, which is why a consumed purchase no longer
        // passes the isAcknowledged filter in the listener or onResume.
        playStoreBillingClient.consumeAsync(consumeParams, listener);
    }

    private void disburseConsumableEntitlements(Purchase purchase) {
        // The order id and product come from the purchase itself, as launchBillingFlow stored the
        // order id in it, so a purchase recovered by onResume is reported for its own order.
        // Username, roleId and serverId are those of the latest payment call.
        AccountIdentifiers ids = purchase.getAccountIdentifiers();
        // Example: a purchase launched after the server returned order 57 carries profile id "57"
        // and is reported as order 57; a purchase with no profile id uses the current
        // verifyOrderId.
        int orderId = ids != null && ids.getObfuscatedProfileId() != null ? Integer.parseInt(ids.getObfuscatedProfileId()) : verifyOrderId;
        // Only the first product is reported, as each billing flow here sells a single product.
        InAppPaySuccessAPI api = new InAppPaySuccessAPI(_context,orderId,purchase.getProducts().get(0),purchase,Username,roleId,serverId);
        api.setListener(new PaymentSuccessResponseListener() {
            @Override
            public void onSuccess(String msg) {
                // The consume runs without being awaited, so success is reported to both callbacks
                // even if the consume later fails.
                handleConsumablePurchasesAsync(purchase);
                if(authCallback!=null){
                    authCallback.onPaymentCompleted(msg);
                }
                if(paymentResponseListener!=null){
                    paymentResponseListener.onSuccess(msg);
                }
            }

            @Override
            public void onError(String msg) {
                // A failed report leaves the purchase unconsumed, so onResume finds and reports it
                // again.
                handleOnPaymentFail(msg);
            }
        });
        api.Request();
    }

    private void onStartPurchased(ProductDetails productDetail) {
        // Creates the server order before Play shows its sheet, so the order id exists and can be
        // embedded in the purchase.
        InAppPayCreateAPI api = new InAppPayCreateAPI(_context,productId,roleId,serverId,Username);
        api.setListener(new PaymentInitResponseListener() {
            @Override
            public void onSuccess(int verifyOrderId, String msg) {
                // Stored on the service because launchBillingFlow reads it from the field rather
                // than from a parameter.
                GooglePlayBillingService.this.verifyOrderId = verifyOrderId;

                if(authCallback!=null){
                    authCallback.onPaymentInit(msg);
                }

                launchBillingFlow(productDetail);
            }

            @Override
            public void onError(String msg) {
               // A server refusal ends the flow before any Play purchase sheet is shown.
               handleOnPaymentFail(msg);
            }
        });
        api.Request();
    }

    /**
     * Every failure path in this class ends here, and code 1 is the only error code passed to the
     * per-call listener.
     */
    private void handleOnPaymentFail(String msg){
        if(authCallback!=null){
            authCallback.onPaymentFail(msg);
        }
        if(paymentResponseListener!=null){
            paymentResponseListener.onError(msg, 1);
        }
    }

    /**
     * Fallback sang web payment: mở URL từ QuickLoginAPI trên trình duyệt
     */
    private void fallbackToWebPayment() {
        Log.d(TAG, "Google billing unavailable, falling back to web payment");
        try {
            QuickLoginAPI quickLoginAPI = new QuickLoginAPI(_context);
            String url = quickLoginAPI.getFullUrl();
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets a context that is not an activity start the browser.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _context.startActivity(it);
        } catch (Exception ex) {
            Log.e(TAG, "fallbackToWebPayment error: " + ex.getMessage());
            // Only here does the web fallback report a failure; a browser that opens counts as
            // neither success nor failure.
            handleOnPaymentFail("Cannot open web payment");
        }
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        // Set obfuscatedAccountId to userId
        int userId = DatabaseHelper.getInstance().getUserId();
        // A user id such as 12345 is sent as "12345", so the purchase can be tied back to the
        // account, and the server order's id likewise as the profile id.
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(String.valueOf(userId))
                        .setObfuscatedProfileId(String.valueOf(verifyOrderId))
                .build();
        // Returns at once; the outcome arrives later in the PurchasesUpdatedListener built by
        // startDataSourceConnections.
        playStoreBillingClient.launchBillingFlow(Utilities.getActivity(_context), billingFlowParams);
    }

    void endDataSourceConnections() {
        if ( playStoreBillingClient == null) return;
        playStoreBillingClient.endConnection();
        // Setting the field to null makes onResume return early and makes the price queries
        // rebuild the client.
        playStoreBillingClient = null;
        Log.d(TAG, "endDataSourceConnections");
    }

    public void onDestroy() {
        endDataSourceConnections();
    }

    /**
     * This picks up purchases finished while the app was away, pending purchases that completed
     * later, and purchases whose report or consume failed. It uses the same filter as the purchase
     * listener, once the client is connected.
     */
    public void onResume() {
        // Returns before querying once onDestroy has ended the client.
        if (playStoreBillingClient == null) return;
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

        playStoreBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setupResult) {
                // A failed setup is dropped silently, so no purchases are recovered until a later
                // onResume.
                if (setupResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                playStoreBillingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
                    Log.d(TAG, "queryPurchasesAsync InAPP results: " + purchases.size());
                    // Same HashSet copy and PURCHASED, unacknowledged filter as the purchase
                    // listener, so consumed purchases are skipped while one whose report failed is
                    // reported again with the current Username, roleId and serverId.
                    for ( Purchase purchase : new HashSet<>(purchases)) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            verifyPurchase(purchase);
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }


}
