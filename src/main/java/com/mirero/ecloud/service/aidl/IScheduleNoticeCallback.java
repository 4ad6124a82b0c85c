/*
 * Delivers two server notices, a schedule arriving and a schedule being deleted, each carrying
 * only the schedule id, across a Binder boundary. The notifying side gets an object from
 * asInterface; for a remote binder that is a Proxy, which writes the interface token and the id
 * string into a Parcel and sends it under one of two transaction codes. Stub.onTransact checks the
 * token, reads the id, calls the matching method and writes an empty reply. Each call blocks until
 * the receiving method returns.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback for schedules pushed by the server: a schedule arrived or was deleted.
 */
public interface IScheduleNoticeCallback extends IInterface {
    public void onScheduleNotice(final String scheduleid) throws RemoteException;

    public void onScheduleDeleteNotice(final String scheduleid) throws RemoteException;

    public static abstract class Stub extends Binder implements IScheduleNoticeCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IScheduleNoticeCallback";
        /**
         * Codes follow the order of the methods above. Reordering them on one side only would run
         * the wrong handler.
         */
        static final int TRANSACTION_onScheduleNotice = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onScheduleDeleteNotice = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Attaching the descriptor here is what makes queryLocalInterface find this object, so
         * same-process callers get it directly.
         */
        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        public static IScheduleNoticeCallback asInterface(IBinder obj) {
            IScheduleNoticeCallback iface;
            // No binder means no interface: the caller gets null rather than a Proxy around
            // nothing.
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                // Anything that is not already this interface, including a remote binder, is
                // wrapped in a Proxy that parcels each call.
                if (iin == null || !(iin instanceof IScheduleNoticeCallback)) {
                    iface = new IScheduleNoticeCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IScheduleNoticeCallback)iin);
                }
            }

            return iface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by code; for remote calls it runs on a Binder thread, and the caller waits
         * until the chosen method returns.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_onScheduleNotice: {
                    // Token check first: a mismatch throws SecurityException, and a match advances
                    // the parcel to the schedule id.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The id is the only argument; a null id sent by the Proxy is read back as
                    // null, so implementations must allow for it.
                    this.onScheduleNotice(data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onScheduleDeleteNotice: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Reads exactly what the delete Proxy method writes, one string after the
                    // token.
                    this.onScheduleDeleteNotice(data.readString());
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Codes other than the two above and the descriptor query are left to Binder,
                    // which returns false for those it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IScheduleNoticeCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder, which identifies the receiving object across
             * processes.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onScheduleNotice(String scheduleid) throws RemoteException {
                // Pooled parcels, released in finally whether the call succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(scheduleid);
                    // Blocking call with flags 0; the arrival notice waits for onScheduleNotice on
                    // the other side to finish.
                    this.mRemote.transact(Stub.TRANSACTION_onScheduleNotice, data, reply, 0);
                    // Turns an exception written into the reply into a throw here; after a normal
                    // return Stub writes no exception, so this returns quietly.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same steps as the arrival notice, with only the transaction code changed so Stub
             * runs the delete handler.
             */
            @Override
            public void onScheduleDeleteNotice(String scheduleid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(scheduleid);
                    this.mRemote.transact(Stub.TRANSACTION_onScheduleDeleteNotice, data, reply, 0);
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
