/*
 * Stand-in for gdx-pay's com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling
 * (gdx-pay-android-googlebilling, which is not served here and needs Google's billing library).
 * It answers unpaid: installing succeeds with no offer information, nothing is owned, and every
 * purchase fails. Only a test's own call to grantForTest makes a purchase of that item succeed.
 */
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;

import com.badlogic.gdx.pay.GdxPayException;
import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PurchaseManagerGoogleBilling implements PurchaseManager {

    private static final Set<String> grantedForTest = new HashSet<>();

    private final Activity activity;
    private PurchaseObserver observer;
    private boolean installed;

    public PurchaseManagerGoogleBilling(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the next purchases of this item succeed.
     */
    public static synchronized void grantForTest(String identifier) {
        grantedForTest.add(identifier);
    }

    public static synchronized void clearTestGrants() {
        grantedForTest.clear();
    }

    private static synchronized boolean isGrantedForTest(String identifier) {
        return grantedForTest.contains(identifier);
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        this.observer = observer;
        this.installed = true;
        // This stub calls handleInstall at once and ignores config and autoFetchInformation,
        // whereas gdx-pay's class first connects to Google Play Billing and fetches the configured
        // offers.
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return installed;
    }

    @Override
    public void dispose() {
        observer = null;
        installed = false;
    }

    @Override
    public void purchase(String identifier) {
        if (observer == null) {
            throw new GdxPayException("purchase(): the purchase manager is not installed");
        }
        if (!isGrantedForTest(identifier)) {
            observer.handlePurchaseError(new GdxPayException("Google Play Billing is not available: " + identifier + " was not bought"));
            return;
        }
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setOrderId("test-order-" + identifier);
        transaction.setPurchaseTime(new Date());
        transaction.setTransactionData("{\"productId\":\"" + identifier + "\",\"test\":true}");
        transaction.setTransactionDataSignature("test");
        observer.handlePurchase(transaction);
    }

    @Override
    public void purchaseRestore() {
        if (observer != null) {
            observer.handleRestore(new Transaction[0]);
        }
    }

    @Override
    public Information getInformation(String identifier) {
        // This stub answers Information.UNAVAILABLE for every identifier, whereas gdx-pay's class
        // answers the details it fetched for known offers.
        return Information.UNAVAILABLE;
    }

    @Override
    public String toString() {
        return "PurchaseManagerGoogleBilling(stand-in, unpaid) for " + activity;
    }
}
