/*
 * Carries two results, leaving a group and removing a member, across a Binder boundary. The
 * receiving side extends Stub; the reporting side gets an object from asInterface and calls it,
 * and a Proxy writes the interface token, an int result and a group id string into a Parcel under
 * a fixed transaction code. Stub.onTransact checks the token, reads the values back in the same
 * order, calls the matching method and writes an empty reply that the Proxy checks for a thrown
 * exception.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback with the results of leaving a group and of removing a member, each with the
 * group id.
 */
public interface IQuitGroupCallback extends IInterface {
    public void onQuitGroup(final int result, final String chatid) throws RemoteException;

    public void onRemoveMember(final int result, final String chatid) throws RemoteException;

    public static abstract class Stub extends Binder implements IQuitGroupCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IQuitGroupCallback";
        /**
         * Codes follow the order of the methods above. Reordering them on one side only would run
         * the wrong handler.
         */
        static final int TRANSACTION_onQuitGroup = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onRemoveMember = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface in the same process
         * returns it; asInterface relies on that to skip the Proxy.
         */
        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        public static IQuitGroupCallback asInterface(IBinder obj) {
            IQuitGroupCallback iface;
            // A null binder gives a null interface instead of a Proxy, so callers must check the
            // result before calling it.
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                // A local object that answers to the descriptor but is not an IQuitGroupCallback
                // is also wrapped, so the cast below cannot fail.
                if (iin == null || !(iin instanceof IQuitGroupCallback)) {
                    iface = new IQuitGroupCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IQuitGroupCallback)iin);
                }
            }

            return iface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * For a call from another process this runs on a Binder thread, so implementations of the
         * two callbacks cannot assume the main thread.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_onQuitGroup: {
                    // Checks the token and moves past it, so the reads below start at the result
                    // int.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Arguments are read in the order the Proxy writes them, int then string; a
                    // different order would read the wrong bytes. A null chatid written by the
                    // Proxy arrives as null.
                    this.onQuitGroup(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                // Same layout as onQuitGroup; only the transaction code tells the two results
                // apart.
                case TRANSACTION_onRemoveMember: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onRemoveMember(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Unknown codes go to Binder, which answers its own system codes and returns
                    // false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IQuitGroupCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            /**
             * Hands back the remote binder, not the Proxy, so it can be passed on or compared with
             * other references to the same object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onQuitGroup(int result, String chatid) throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, so they are returned
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeString(chatid);
                    // Flags 0 make this a blocking two-way call; a dead remote process makes
                    // transact throw a RemoteException.
                    this.mRemote.transact(Stub.TRANSACTION_onQuitGroup, data, reply, 0);
                    // Rethrows an exception recorded by the other side; Stub writes none after a
                    // normal return.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRemoveMember(int result, String chatid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeString(chatid);
                    this.mRemote.transact(Stub.TRANSACTION_onRemoveMember, data, reply, 0);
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
