package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback that hands over the changed online status of contacts, keyed by user id.
 */
public interface IUserStatusCallback extends IInterface {
    public void onUserStatusChange(final Map userStatus) throws RemoteException;

    public static abstract class Stub extends Binder implements IUserStatusCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IUserStatusCallback";
        /**
         * Positional code. It must be the same in the caller and the implementer.
         */
        static final int TRANSACTION_onUserStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        public static IUserStatusCallback asInterface(IBinder obj) {
            IUserStatusCallback iface;
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IUserStatusCallback)) {
                    iface = new IUserStatusCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IUserStatusCallback)iin);
                }
            }

            return iface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_onUserStatusChange: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onUserStatusChange(data.readHashMap(Stub.this.getClass().getClassLoader()));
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

        private static class Proxy implements com.mirero.ecloud.service.aidl.IUserStatusCallback {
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
            public void onUserStatusChange(Map userStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeMap(userStatus);
                    this.mRemote.transact(Stub.TRANSACTION_onUserStatusChange, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
