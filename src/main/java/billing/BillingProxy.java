/*
 * Base for binder client proxies on one fixed interface descriptor. A call starts with
 * createInterfaceParcel, which writes the token the receiving side can verify. That parcel then
 * goes to transactAndReadException, which returns the reply.
 */
package billing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BillingProxy implements IInterface{
    private final IBinder binder;
    private final String descriptor;

    protected final Parcel createInterfaceParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * data is always recycled here, and the caller must recycle the returned reply. A
     * RuntimeException, including one raised by readException, recycles the reply before it
     * propagates.
     */
    protected final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            this.binder.transact(code, data, reply, 0);
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }

        return reply;
    }

    protected BillingProxy(IBinder binder, String name) {
        this.binder = binder;
        descriptor = "com.android.vending.billing.IInAppBillingService";
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
