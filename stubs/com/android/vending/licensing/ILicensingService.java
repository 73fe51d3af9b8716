/*
 * Stand-in for com.android.vending.licensing.ILicensingService (the AIDL interface of Google
 * Play's licensing service), which is not served here. The service always refuses: every check
 * answers NOT_LICENSED.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {

    /** The licensing service's answer for an application the user has no licence for. */
    int NOT_LICENSED = 0x1;

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ILicensingService {

        public static ILicensingService asInterface(IBinder binder) {
            return new Refusing();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Refusing extends Stub {
        @Override
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException {
            listener.verifyLicense(NOT_LICENSED, null, null);
        }
    }
}
