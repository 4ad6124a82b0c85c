/*
 * Carries two platform-message events across processes over Android Binder. One is a notice made
 * of a sender string and a long id; the other is a response made of an int transaction id.
 * Stub.asInterface gives either the local implementation or a Proxy around a remote binder. The
 * Proxy writes the interface token and the arguments into a Parcel and calls transact with a
 * per-method code. Stub.onTransact switches on that code, checks the token, reads the arguments in
 * the same order and calls the subclass.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlatformMessageCallback extends IInterface {
    public void onPlatformMessageNotice(final String fromUser, final long id) throws RemoteException;

    public void onPlatformMessageRsp(final int transactionid) throws RemoteException;

    /**
     * Implement both methods in a subclass; an instance's binder is passed to whichever process
     * sends the events.
     */
    public static abstract class Stub extends Binder implements IPlatformMessageCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IPlatformMessageCallback";
        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 and plus 1, shared by the Stub and the Proxy
         * so that dispatch stays consistent.
         */
        static final int TRANSACTION_onPlatformMessageNotice = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPlatformMessageRsp = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface return this object directly
            // in-process.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Null in gives null out. A local object of this type is returned unchanged. Any other
         * binder is wrapped in a Proxy.
         */
        public static IPlatformMessageCallback asInterface(IBinder obj) {
            IPlatformMessageCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IPlatformMessageCallback)) {
                    callback = new IPlatformMessageCallback.Stub.Proxy(obj);
                }
                else {
                    callback = ((IPlatformMessageCallback)iin);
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
                case TRANSACTION_onPlatformMessageNotice: {
                    // Rejects a parcel whose leading token does not match before the arguments are
                    // read.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Reads the String, then the long, mirroring the Proxy's write order; a null
                    // fromUser arrives as null.
                    this.onPlatformMessageNotice(data.readString(), data.readLong());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onPlatformMessageRsp: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Reads the single int that Proxy.onPlatformMessageRsp writes.
                    this.onPlatformMessageRsp(data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Unknown codes are passed to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IPlatformMessageCallback {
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
            public void onPlatformMessageNotice(String fromUser, long id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(fromUser);
                    data.writeLong(id);
                    // Blocks until the remote onPlatformMessageNotice returns, because flag 0
                    // makes the call two-way.
                    this.mRemote.transact(Stub.TRANSACTION_onPlatformMessageNotice, data, reply, 0);
                    // Rethrows any exception the remote side recorded in the reply.
                    reply.readException();
                }
                finally {
                    // Returns both parcels to the pool on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPlatformMessageRsp(int transactionid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(transactionid);
                    // Same blocking round trip, using the response code.
                    this.mRemote.transact(Stub.TRANSACTION_onPlatformMessageRsp, data, reply, 0);
                    reply.readException();
                }
                finally {
                    // Runs even when transact fails, so neither parcel is left unreleased.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
