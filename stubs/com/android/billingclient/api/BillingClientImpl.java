// Stand-in for Play Billing's BillingClientImpl: a local store that answers unpaid unless a test hands it
// products and purchases (setStore); they are kept in the app's SharedPreferences.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClientImpl extends BillingClient {
    private static final String PREFS = "billing_store";

    private final SharedPreferences prefs;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    /**
     * enablePendingPurchases is ignored in this stub, and nothing connects to a Play Store app.
     * All answers come from this app's SharedPreferences.
     */
    public BillingClientImpl(boolean enablePendingPurchases, Context context, PurchasesUpdatedListener listener) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.purchasesUpdatedListener = listener;
    }

    /** For tests: the products and purchases the store holds for this app (replaces what it held). */
    public static void setStore(Context context, List<SkuDetails> products, List<Purchase> purchases) {
        JSONArray productArray = new JSONArray();
        for (SkuDetails product : products) {
            productArray.put(product.json);
        }
        JSONArray purchaseArray = new JSONArray();
        try {
            for (Purchase purchase : purchases) {
                purchaseArray.put(new JSONObject()
                        .put("json", purchase.json)
                        .put("signature", purchase.signature));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("products", productArray.toString())
                .putString("purchases", purchaseArray.toString())
                .commit();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        // Setup succeeds only when setStore has saved at least one product, whatever the device
        // holds. onBillingServiceDisconnected is never called.
        final boolean available = !products().isEmpty();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (available) {
                    ready = true;
                    listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
                } else {
                    listener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                }
            }
        });
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult billingResult;
        final List<SkuDetails> found = new ArrayList<>();
        if (!ready) {
            billingResult = disconnected();
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            // Products are matched by sku alone, and the requested type is ignored.
            for (SkuDetails product : products()) {
                if (params.skusList.contains(product.getSku())) {
                    found.add(product);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(billingResult, found);
            }
        });
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // skuType is ignored, so every unconsumed purchase is returned whatever its type.
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), new ArrayList<Purchase>());
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), unconsumedPurchases());
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        // No purchase screen is shown. The flow succeeds only for a held purchase of this sku that
        // is purchased and not yet reported. A pending one gives ITEM_ALREADY_OWNED, and anything
        // else gives USER_CANCELED.
        String sku = params.skuDetails.getSku();
        Set<String> reported = tokens("reported");
        Purchase paid = null;
        for (Purchase purchase : unconsumedPurchases()) {
            if (!purchase.getSku().equals(sku)) {
                continue;
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            }
            if (paid == null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                    && !reported.contains(purchase.getPurchaseToken())) {
                paid = purchase;
            }
        }
        if (paid == null) {
            return result(BillingResponseCode.USER_CANCELED, "The purchase was canceled.");
        }
        addToken("reported", paid.getPurchaseToken());
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(paid);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        BillingResult billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        if (!ready) {
            billingResult = disconnected();
        } else {
            // Consuming only records the token. The purchase list that setStore saved stays as it
            // is, and later reads filter the token out.
            for (Purchase purchase : unconsumedPurchases()) {
                if (token.equals(purchase.getPurchaseToken())) {
                    addToken("consumed", token);
                    billingResult = result(BillingResponseCode.OK, "");
                    break;
                }
            }
        }
        final BillingResult answer = billingResult;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, token);
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private List<SkuDetails> products() {
        List<SkuDetails> products = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("products", "[]"));
            for (int i = 0; i < array.length(); i++) {
                products.add(new SkuDetails(array.getString(i)));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return products;
    }

    private List<Purchase> unconsumedPurchases() {
        Set<String> consumed = tokens("consumed");
        List<Purchase> purchases = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("purchases", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject held = array.getJSONObject(i);
                Purchase purchase = new Purchase(held.getString("json"), held.optString("signature", null));
                if (!consumed.contains(purchase.getPurchaseToken())) {
                    purchases.add(purchase);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return purchases;
    }

    private Set<String> tokens(String key) {
        return new HashSet<>(prefs.getStringSet(key, new HashSet<String>()));
    }

    private void addToken(String key, String token) {
        Set<String> tokens = tokens(key);
        tokens.add(token);
        prefs.edit().putStringSet(key, tokens).commit();
    }
}
