package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback with the result of deleting a schedule.
 */
public interface IScheduleDeleteCallback extends IInterface {
    public void onDelete(final int result, final String scheduleid) throws RemoteException;

    public static abstract class Stub extends Binder implements IScheduleDeleteCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IScheduleDeleteCallback";
        /**
         * Positional code. It must be the same in the caller and the implementer.
         */
        static final int TRANSACTION_onDelete = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        public static IScheduleDeleteCallback asInterface(IBinder obj) {
            IScheduleDeleteCallback iface;
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IScheduleDeleteCallback)) {
                    iface = new IScheduleDeleteCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IScheduleDeleteCallback)iin);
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
                case TRANSACTION_onDelete: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onDelete(data.readInt(), data.readString());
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

        private static class Proxy implements com.mirero.ecloud.service.aidl.IScheduleDeleteCallback {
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
            public void onDelete(int result, String scheduleid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeString(scheduleid);
                    this.mRemote.transact(Stub.TRANSACTION_onDelete, data, reply, 0);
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
