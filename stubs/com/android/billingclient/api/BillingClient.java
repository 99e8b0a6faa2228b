// Stand-in for the Play Billing Library 1.x BillingClient: answers unpaid; products come from StandInData's "billing" section.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.StandInData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    /**
     * Keeps only three of the library's response codes, with the same values the library uses.
     */
    public @interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Test-only: products a test's own call marked as owned. Nothing else sets ownership.
    private static final Set<String> ownedForTest = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    // Test-only: marks a product as owned.
    public static void ownForTest(String sku) {
        ownedForTest.add(sku);
    }

    // Test-only: drops what ownForTest marked.
    public static void clearForTest() {
        ownedForTest.clear();
    }

    private static String typeOf(JSONObject product) {
        return product == null ? SkuType.INAPP : product.optString("type", SkuType.INAPP);
    }

    /**
     * This always reports OK on the main looper and never calls onBillingServiceDisconnected,
     * whereas the library binds to the Play Store billing service and can report a failure code.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        JSONObject products = StandInData.section("billing");
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : ownedForTest) {
            if (typeOf(products.optJSONObject(sku)).equals(skuType))
                purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        JSONObject products = StandInData.section("billing");
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            JSONObject product = products.optJSONObject(sku);
            if (product != null && typeOf(product).equals(params.getSkuType()))
                found.add(new SkuDetails(sku, product));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (found.isEmpty())
                    responseListener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, null);
                else
                    responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /**
     * Completes no purchase: the user closes the sheet (USER_CANCELED), unless a test marked the
     * product as owned, which is then reported as bought.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String sku = params.getSku();
        final boolean owned = ownedForTest.contains(sku)
                && typeOf(StandInData.section("billing").optJSONObject(sku)).equals(params.getSkuType());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (owned)
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(sku)));
                else
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        // This opens no purchase screen and ignores the activity, whereas the library shows the
        // Play purchase flow; the result here only ever arrives later through the listener.
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
