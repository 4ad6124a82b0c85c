/*
 * Carries a broadcast-send result, an int result code plus a long broadcast id, from one process
 * to another over Android Binder. A holder of a remote IBinder wraps it with Stub.asInterface.
 * Each call on the returned Proxy packs its arguments into a Parcel and sends it with transact.
 * The receiving Stub's onTransact unpacks them and calls the subclass's onMessageSent. The order
 * in which Proxy writes values must match the order in which onTransact reads them.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBroadcastMessageCallback extends IInterface {
    public void onMessageSent(final int result, final long broadcastid) throws RemoteException;

    /**
     * Implement onMessageSent in a subclass to receive the callback; the instance's binder is what
     * travels to the other process.
     */
    public static abstract class Stub extends Binder implements IBroadcastMessageCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IBroadcastMessageCallback";
        static final int TRANSACTION_onMessageSent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on its own binder
            // returns it directly instead of a proxy.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the object itself when it lives in this process, and
         * otherwise a Proxy that forwards each call over Binder.
         */
        public static IBroadcastMessageCallback asInterface(IBinder obj) {
            IBroadcastMessageCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IBroadcastMessageCallback)) {
                    callback = new IBroadcastMessageCallback.Stub.Proxy(obj);
                }
                else {
                    callback = (IBroadcastMessageCallback)iin;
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
                case TRANSACTION_onMessageSent: {
                    // Throws if the token Proxy wrote differs from DESCRIPTOR, so it must run
                    // before any argument is read.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Reads the int, then the long, matching the Proxy's write order.
                    this.onMessageSent(data.readInt(), data.readLong());
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements com.mirero.ecloud.service.aidl.IBroadcastMessageCallback {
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
            public void onMessageSent(int result, long broadcastid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeLong(broadcastid);
                    // Flag 0 makes the call two-way, so it blocks until the remote onMessageSent
                    // returns.
                    this.mRemote.transact(Stub.TRANSACTION_onMessageSent, data, reply, 0);
                    // Rethrows on the caller's side any exception the remote side recorded in the
                    // reply.
                    reply.readException();
                }
                finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
