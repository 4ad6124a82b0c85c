/*
 * Sends one int result of a contact-info request across processes over Android Binder. A caller
 * wraps a binder with Stub.asInterface. That gives the local object when one is attached in this
 * process, or a Proxy otherwise. The Proxy marshals the interface token and the int into a Parcel
 * and calls transact. The receiving Stub.onTransact verifies the token, reads the int and calls
 * the subclass's onGetContactInfo.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IContactViewCallback extends IInterface {
    public void onGetContactInfo(final int result) throws RemoteException;

    /**
     * A receiver extends this class and implements onGetContactInfo; its binder is what is given
     * to the sending side.
     */
    public static abstract class Stub extends Binder implements IContactViewCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IContactViewCallback";
        static final int TRANSACTION_onGetContactInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Attaching this object under DESCRIPTOR is what allows asInterface to return it
            // without a Proxy.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A matching local object is returned as-is. Anything else is
         * wrapped in a new Proxy.
         */
        public static IContactViewCallback asInterface(IBinder obj) {
            IContactViewCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IContactViewCallback)) {
                    callback = new IContactViewCallback.Stub.Proxy(obj);
                }
                else {
                    callback = ((IContactViewCallback)iin);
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
                case TRANSACTION_onGetContactInfo: {
                    // Rejects a parcel whose leading token is not DESCRIPTOR, before the argument
                    // is consumed.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onGetContactInfo(data.readInt());
                    // Writes the success header that Proxy's readException expects.
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IContactViewCallback {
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
            public void onGetContactInfo(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    // Flag 0 means the caller blocks for the reply rather than sending one-way.
                    this.mRemote.transact(Stub.TRANSACTION_onGetContactInfo, data, reply, 0);
                    // Rethrows a remote exception that was recorded in the reply.
                    reply.readException();
                }
                finally {
                    // Runs on every path, so a failing transact still returns both parcels to the
                    // pool.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
