/*
 * Carries the chat callbacks over Binder. An implementation extends Stub and is passed as a binder
 * to ICommunicationService.registerChatMessage. The receiving side gets it back through
 * Stub.asInterface, which yields the Stub itself in the same process or a Proxy across processes.
 * Each Proxy method turns a call into one transaction, and the onTransact case with the same code
 * reads the values back in the order they were written and calls the implementation.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback of an open chat screen: new messages, send results, group changes, read
 * notices and contact status. Caller and implementer must be built from this same definition.
 */
public interface IChatMessageCallback extends IInterface {
    /**
     * Nothing follows the interface token in this transaction.
     */
    public void onNewMessageArrive() throws RemoteException;

    /**
     * result and localmsgid travel as two ints in this order; onTransact reads the first int as
     * result.
     */
    public void onMessageSent(final int result, final int localmsgid) throws RemoteException;

    /**
     * id as an int then chatid as a string; a null chatid is written as null and read back as
     * null.
     */
    public void onMessageReceive(final int id, final String chatid) throws RemoteException;

    public void onSendFail() throws RemoteException;

    /**
     * Two strings, chatid first, read back with two readString calls in the same order.
     */
    public void onGroupUpdate(final String chatid, final String groupname) throws RemoteException;

    /**
     * A single int.
     */
    public void onGroupQuit(final int type) throws RemoteException;

    /**
     * The two ints come before the long in both Proxy and onTransact. For example, (5, 7, 123L) is
     * written as int 5, int 7, then long 123.
     */
    public void onMessageReadNotice(final int senderid, final int recverid, final long msgid) throws RemoteException;

    /**
     * Map is a raw type. Its keys and values must be types that Parcel.writeMap can write,
     * otherwise writing throws a RuntimeException on the calling side.
     */
    public void onUserStatusChange(final Map userStatus) throws RemoteException;

    /**
     * Calls from another process reach onTransact on a binder thread of the receiving process. A
     * caller in the same process gets the Stub itself from asInterface and calls it directly on
     * its own thread.
     */
    public static abstract class Stub extends Binder implements IChatMessageCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IChatMessageCallback";
        /**
         * Codes follow the order of the methods above. Reordering them on one side only would run
         * the wrong handler.
         */
        static final int TRANSACTION_onNewMessageArrive = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onMessageSent = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onMessageReceive = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onSendFail = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onGroupUpdate = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_onGroupQuit = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_onMessageReadNotice = (IBinder.FIRST_CALL_TRANSACTION + 6);
        /**
         * onUserStatusChange has the highest offset, 7, so the interface uses eight codes in all.
         */
        static final int TRANSACTION_onUserStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 7);

        /**
         * attachInterface stores this object under DESCRIPTOR, so queryLocalInterface in the same
         * process returns it.
         */
        public Stub() {
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A non-null result is either the local Stub or a new
         * Proxy, built afresh on every call, around obj.
         */
        public static IChatMessageCallback asInterface(IBinder obj) {
            IChatMessageCallback iface;
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                if (iin == null || !(iin instanceof IChatMessageCallback)) {
                    iface = new IChatMessageCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IChatMessageCallback)iin);
                }
            }

            return iface;
        }

        /**
         * The Stub is its own binder, so writeStrongBinder on it sends this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each numbered case consumes the token, reads the arguments in the order the matching
         * Proxy method wrote them, calls the implementation, and writes the no-exception marker
         * that the Proxy's readException expects. Returning true tells Binder the code was
         * handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_onNewMessageArrive: {
                    // The token comes before the arguments in the parcel, so it has to be consumed
                    // before any argument is read.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onNewMessageArrive();
                    // The marker is written only after the implementation returns, so a Proxy
                    // caller stays blocked until then.
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onMessageSent: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt gives result
                    // and the second gives localmsgid, matching the Proxy's write order.
                    this.onMessageSent(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onMessageReceive: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // readString gives null when the Proxy wrote a null chatid.
                    this.onMessageReceive(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onSendFail: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onSendFail();
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onGroupUpdate: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The first readString is chatid and the second is groupname.
                    this.onGroupUpdate(data.readString(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onGroupQuit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onGroupQuit(data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onMessageReadNotice: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The two readInt calls come before readLong, mirroring the Proxy.
                    this.onMessageReadNotice(data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onUserStatusChange: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // readHashMap needs a class loader to rebuild Parcelable or Serializable
                    // values. The Stub class's own loader is used, so value classes have to be
                    // visible to it.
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
                    // Codes not listed go to Binder's own handling, which answers its standard
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Holds the remote binder and turns each method into one synchronous transaction. It
         * obtains two parcels, writes the token and the arguments, transacts with flags 0 so the
         * caller waits, rethrows any remote exception, and recycles both parcels in finally.
         */
        private static class Proxy implements com.mirero.ecloud.service.aidl.IChatMessageCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this wrapper, so passing the Proxy on sends
             * the original remote object.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void onNewMessageArrive() throws RemoteException {
                // Parcels come from a pool; the finally block gives both back even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // flags 0 makes the call two-way, so it blocks until the remote
                    // onNewMessageArrive returns.
                    this.mRemote.transact(Stub.TRANSACTION_onNewMessageArrive, data, reply, 0);
                    // Throws here if the remote side wrote an exception instead of the
                    // no-exception marker.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageSent(int result, int localmsgid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // result is written first because onTransact reads it with the first readInt.
                    data.writeInt(result);
                    data.writeInt(localmsgid);
                    this.mRemote.transact(Stub.TRANSACTION_onMessageSent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageReceive(int id, String chatid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(id);
                    // chatid follows the int id and may be null.
                    data.writeString(chatid);
                    this.mRemote.transact(Stub.TRANSACTION_onMessageReceive, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    this.mRemote.transact(Stub.TRANSACTION_onSendFail, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupUpdate(String chatid, String groupname) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(chatid);
                    // groupname is the second string, matching the second readString in
                    // onTransact.
                    data.writeString(groupname);
                    this.mRemote.transact(Stub.TRANSACTION_onGroupUpdate, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupQuit(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // type is the only value after the token.
                    data.writeInt(type);
                    this.mRemote.transact(Stub.TRANSACTION_onGroupQuit, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(senderid);
                    data.writeInt(recverid);
                    // The long goes last, matching readLong as the third read in onTransact.
                    data.writeLong(msgid);
                    this.mRemote.transact(Stub.TRANSACTION_onMessageReadNotice, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUserStatusChange(Map userStatus) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // writeMap writes the entry count followed by each key and value tagged with
                    // its type, which readHashMap on the other side decodes.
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
