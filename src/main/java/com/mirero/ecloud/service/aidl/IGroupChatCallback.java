/*
 * Reports two group-chat outcomes across processes over Android Binder: group creation and member
 * editing. Each outcome carries an int result and a String group id. Stub.asInterface hands back
 * either the local implementation or a Proxy wrapping a remote binder. Each Proxy method writes
 * the interface token, the result and the group id into a Parcel, then calls transact with its own
 * code. Stub.onTransact dispatches on that code, checks the token, reads the int then the String,
 * and calls the matching subclass method.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGroupChatCallback extends IInterface {
    public void onGroupCreated(final int result, final String groupid) throws RemoteException;

    public void onGroupMemberEdit(final int result, final String groupid) throws RemoteException;

    /**
     * Implement both callbacks in a subclass; an instance's binder is what goes to the other
     * process.
     */
    public static abstract class Stub extends Binder implements IGroupChatCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IGroupChatCallback";
        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 and plus 1. The two methods take the same
         * argument types, so the code alone decides which one runs.
         */
        static final int TRANSACTION_onGroupCreated = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onGroupMemberEdit = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Registers under DESCRIPTOR so that queryLocalInterface, and therefore asInterface,
            // finds this object in-process.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Yields null for null, the local object when it matches this interface, and otherwise a
         * Proxy that marshals each call.
         */
        public static IGroupChatCallback asInterface(IBinder obj) {
            IGroupChatCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IGroupChatCallback)) {
                    callback = new IGroupChatCallback.Stub.Proxy(obj);
                }
                else {
                    callback = ((IGroupChatCallback)iin);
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
                case TRANSACTION_onGroupCreated: {
                    // Throws on a token mismatch before anything else is read.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Reads the int, then the String, the order Proxy writes them; a null groupid
                    // arrives as null.
                    this.onGroupCreated(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onGroupMemberEdit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Same layout as onGroupCreated; only the transaction code distinguishes the
                    // two.
                    this.onGroupMemberEdit(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Undefined codes fall back to Binder's handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IGroupChatCallback {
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
            public void onGroupCreated(int result, String groupid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeString(groupid);
                    // Blocks for the reply, because flag 0 requests a two-way call.
                    this.mRemote.transact(Stub.TRANSACTION_onGroupCreated, data, reply, 0);
                    // Rethrows on this side an exception the remote side recorded.
                    reply.readException();
                }
                finally {
                    // Recycles both parcels even if transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupMemberEdit(int result, String groupid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(result);
                    data.writeString(groupid);
                    // Uses the edit code, so the remote side calls onGroupMemberEdit rather than
                    // onGroupCreated, even though the parcel contents look alike.
                    this.mRemote.transact(Stub.TRANSACTION_onGroupMemberEdit, data, reply, 0);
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
