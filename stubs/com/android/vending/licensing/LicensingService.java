/*
 * Answers every first-call transaction with one fixed one-way reply to the listener binder it
 * reads from the arguments, and sends other codes to Binder's default handling.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the market's licensing service, which cannot be had here (tests only, never in
 * main). It takes checkLicense(nonce, packageName, listener) and always answers NOT_LICENSED
 * (response code 1, no signed data) through the listener.
 */
public final class LicensingService extends Binder {

    /** The service's interface token. */
    public static final String SERVICE = "com.android.vending.licensing.ILicensingService";

    /** The result listener's interface token. */
    private static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(SERVICE);
        data.readLong();
        data.readString();
        final IBinder listener = data.readStrongBinder();
        final Parcel answer = Parcel.obtain();
        try {
            answer.writeInterfaceToken(LISTENER);
            answer.writeInt(1);
            answer.writeString(null);
            answer.writeString(null);
            listener.transact(IBinder.FIRST_CALL_TRANSACTION, answer, null, IBinder.FLAG_ONEWAY);
        } finally {
            answer.recycle();
        }
        return true;
    }
}
