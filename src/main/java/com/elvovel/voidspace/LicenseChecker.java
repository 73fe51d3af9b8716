/*
 * Queries the Play licensing service for this app's license and forwards the signed response to a
 * LicenseResultListener. loadLicenseData binds to the service once and keeps the binder in
 * service, so later calls go straight to executeCheck, while the first call runs the check from
 * onServiceConnected. Only response codes LICENSED and LICENSED_OLD_KEY reach verifyLicense; any
 * other code, a failed bind or a RemoteException goes to onError.
 */
package com.elvovel.voidspace;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.elvovel.common.shared.log.Logger;
import com.elvovel.voidspace.util.Base64;

public class LicenseChecker {

    private static final int LICENSED = 0;
    private static final int LICENSED_OLD_KEY = 2;

    private final Logger logger = Logger.getLogger(getClass());

    private final Context context;
    /**
     * Null until the connection callback fires, and null again after a disconnect, which makes the
     * next loadLicenseData call bind anew.
     */
    private ILicensingService service;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so the null check on service and the decision to bind happen under one lock for
     * concurrent callers.
     */
    public synchronized void loadLicenseData(long nonce, LicenseResultListener responseListener) {
        if (service != null) {
            executeCheck(nonce, responseListener);
            return;
        }

        logger.info("Binding to licensing service.");
        try {
            // The Intent action and its target package are built from Base64 strings decoded at
            // call time.
            boolean bindResult = context.bindService(
                    new Intent(new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=")))
                            .setPackage(new String(Base64.decode("Y29tLmFuZHJvaWQudmVuZGluZw=="))),
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder binder) {
                            service = ILicensingService.Stub.asInterface(binder);
                            executeCheck(nonce, responseListener);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            service = null;
                        }
                    },
                    Context.BIND_AUTO_CREATE
            );
            // A false result means no connection callback will follow, so the listener is told
            // directly here.
            if (!bindResult) {
                responseListener.onError(new IllegalStateException("Could not bind to service."));
            }

        } catch (Exception e) {
            responseListener.onError(new IllegalStateException("Error binding Licensing Service", e));
        }

    }

    private void executeCheck(long nonce, LicenseResultListener responseListener) {
        try {
            logger.info("Calling checkLicense on service");
            // The nonce goes to the service and is handed back to the listener together with the
            // signed data, so the receiver can match the response to its request.
            service.checkLicense(nonce, context.getPackageName(), new ILicenseResultListener.Stub() {
                @Override
                public void verifyLicense(int responseCode, String signedData, String signature) {
                    if (responseCode != LICENSED && responseCode != LICENSED_OLD_KEY) {
                        responseListener.onError(new IllegalStateException("Not licensed: " + responseCode));
                    } else {
                        responseListener.verifyLicense(nonce, responseCode, signedData, signature);
                    }
                }
            });
        } catch (RemoteException e) {
            responseListener.onError(new IllegalStateException("RemoteException in checkLicense call.", e));
        }
    }

    public interface LicenseResultListener {
        void verifyLicense(long nonce, int responseCode, String signedData, String signature);
        void onError(Exception ex);
    }

}
