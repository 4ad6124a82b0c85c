/*
 * Passes a single int result for a contact update from one process to another over Android Binder.
 * Stub.asInterface returns either the local implementation or a Proxy around a remote binder.
 * Proxy.onUpdating writes the interface token and the result into a Parcel and calls transact. The
 * remote Stub.onTransact checks the token, reads the int back and calls the subclass's onUpdating.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContactUpdateCallback extends IInterface {
    public void onUpdating(final int result) throws RemoteException;

    /**
     * Extend and implement onUpdating to receive results; the Stub's binder is what gets passed to
     * the other process.
     */
    public static abstract class Stub extends Binder implements IContactUpdateCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IContactUpdateCallback";
        static final int TRANSACTION_onUpdating = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Lets queryLocalInterface return this object for DESCRIPTOR, which asInterface relies
            // on for same-process calls.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it is local and of this type, and
         * otherwise a Proxy.
         */
        public static IContactUpdateCallback asInterface(IBinder obj) {
            IContactUpdateCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IContactUpdateCallback)) {
                    callback = new IContactUpdateCallback.Stub.Proxy(obj);
                }
                else {
                    callback = ((IContactUpdateCallback)iin);
                }
            }

            return callback;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_onUpdating: {
                    // Checks the interface token first, before the int is read; a mismatch throws
                    // and onUpdating is not called.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onUpdating(data.readInt());
                    // Marks the reply as successful so that Proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Codes that this interface does not define are left to Binder.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IContactUpdateCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onUpdating(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    // A two-way call, because flags are 0: the caller waits until the remote
                    // onUpdating has returned.
                    this.mRemote.transact(Stub.TRANSACTION_onUpdating, data, reply, 0);
                    // Throws here if the remote side wrote an exception into the reply.
                    reply.readException();
                }
                finally {
                    // Returns the pooled parcels on every path, including when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
