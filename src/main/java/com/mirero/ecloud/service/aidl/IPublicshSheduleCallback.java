package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback with the result of publishing or editing a schedule.
 */
public interface IPublicshSheduleCallback extends IInterface {
    public void onPublisSchedule(final int result, final String scheduleid, final int opertype) throws RemoteException;

    public static abstract class Stub extends Binder implements IPublicshSheduleCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IPublicshSheduleCallback";
        /**
         * Positional code. It must be the same in the caller and the implementer.
         */
        static final int TRANSACTION_onPublisSchedule = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        public static IPublicshSheduleCallback asInterface(IBinder obj) {
            IPublicshSheduleCallback iface;
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IPublicshSheduleCallback)) {
                    iface = new IPublicshSheduleCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IPublicshSheduleCallback)iin);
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
                case TRANSACTION_onPublisSchedule: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onPublisSchedule(data.readInt(), data.readString(), data.readInt());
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

        private static class Proxy implements com.mirero.ecloud.service.aidl.IPublicshSheduleCallback {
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
            public void onPublisSchedule(int result, String scheduleid, int opertype) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeString(scheduleid);
                    data.writeInt(opertype);
                    this.mRemote.transact(Stub.TRANSACTION_onPublisSchedule, data, reply, 0);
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
