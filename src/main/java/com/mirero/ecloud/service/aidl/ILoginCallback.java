/*
 * Returns a login outcome as one int from one process to another over Android Binder.
 * Stub.asInterface resolves a binder to the local implementation, or otherwise to a Proxy.
 * Proxy.onLogin writes the interface token and the int into a Parcel and sends it with transact.
 * The remote Stub.onTransact checks the token, reads the int and calls the subclass's onLogin.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginCallback extends IInterface {
    public void onLogin(final int result) throws RemoteException;

    /**
     * Subclass and implement onLogin to receive the result; the instance's binder is what is
     * handed to the other side.
     */
    public static abstract class Stub extends Binder implements ILoginCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.ILoginCallback";
        static final int TRANSACTION_onLogin = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Makes queryLocalInterface return this object for DESCRIPTOR, which lets same-process
            // callers bypass Parcel marshalling.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Gives null for a null binder, the local object when it is attached and of this type, and
         * otherwise a new Proxy.
         */
        public static ILoginCallback asInterface(IBinder obj) {
            ILoginCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof ILoginCallback)) {
                    callback = new ILoginCallback.Stub.Proxy(obj);
                }
                else {
                    callback = ((ILoginCallback)iin);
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
                case TRANSACTION_onLogin: {
                    // Verifies the token before reading, so a parcel meant for another interface
                    // is rejected.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onLogin(data.readInt());
                    // Signals success so that readException on the calling side returns normally.
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Any code this interface does not define is handled by Binder.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.ILoginCallback {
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
            public void onLogin(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    // The caller waits for the remote onLogin to complete, since flag 0 requests a
                    // reply.
                    this.mRemote.transact(Stub.TRANSACTION_onLogin, data, reply, 0);
                    // Throws on the caller's side if the remote side recorded an exception.
                    reply.readException();
                }
                finally {
                    // Both pooled parcels are released on every exit path.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
