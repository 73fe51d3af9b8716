/*
 * Stand-in for the licensing service's result callback com.android.vending.licensing.
 * ILicenseResultListener (an AIDL interface of Google Play's licensing library), which is not
 * served here.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
