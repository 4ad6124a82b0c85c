/*
 * Carries conversation-list events from one process to another over Binder. A sender wraps the
 * other side's IBinder with Stub.asInterface; for a remote binder it gets a Proxy, which writes
 * the interface token and the arguments into a Parcel and makes a blocking transact call. On the
 * receiving side, Binder calls onTransact on a Stub subclass, which checks the token, reads the
 * arguments back in the same order and runs the matching abstract method. Each Proxy method's
 * write order must match the read order in its onTransact case, value by value.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback of the conversation list: a chat got a new last message, a group was left or
 * renamed, the list must be reloaded, or contact status changed.
 */
public interface IConversationCallback extends IInterface {
    /**
     * On the wire the arguments are two strings followed by three ints, in parameter order.
     */
    public void onChatArrived(final String chatid, final String content, final int chattime, final int contenttype, final int grouptime) throws RemoteException;

    public void onGroupQuit(final String chatid) throws RemoteException;

    public void onReload() throws RemoteException;

    public void onUpdateGroupTitle(final String chatid, final String title, final String content, final int chattime, final int contenttype) throws RemoteException;

    /**
     * A remote call delivers a HashMap rebuilt from the parcel, so its values must be types
     * Parcel.writeMap can write; a same-process call passes the caller's map object directly.
     */
    public void onUserStatusChange(final Map userStatus) throws RemoteException;

    /**
     * Subclass this on the receiving side and pass asBinder() to the sender; the handler methods
     * run on whichever thread delivers the transaction.
     */
    public static abstract class Stub extends Binder implements IConversationCallback {
        /**
         * Interface token written by the proxy and checked by enforceInterface. A different string in
         * the other process makes every call fail with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IConversationCallback";
        /**
         * Codes follow the order of the methods above. Reordering them on one side only would run
         * the wrong handler.
         */
        static final int TRANSACTION_onChatArrived = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onGroupQuit = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onReload = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onUpdateGroupTitle = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onUserStatusChange = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            // Registering the stub under DESCRIPTOR makes queryLocalInterface return it, which is
            // what lets asInterface skip the Proxy inside one process.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; otherwise it never returns null.
         */
        public static IConversationCallback asInterface(IBinder obj) {
            IConversationCallback iface;
            if (obj == null) {
                iface = null;
            }
            else {
                // A binder of this process gives back the Stub itself, so no parceling happens.
                // A remote binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                // The instanceof test keeps a local object registered under the same descriptor
                // but of another type from being cast; such a binder is wrapped in a Proxy
                // instead.
                if (iin == null || !(iin instanceof IConversationCallback)) {
                    iface = new IConversationCallback.Stub.Proxy(obj);
                }
                else {
                    iface = ((IConversationCallback)iin);
                }
            }

            return iface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code handled here; the argument parcel is read only after the
         * token check passes.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = true;
            switch(code) {
                case TRANSACTION_onChatArrived: {
                    // The token is the first thing the proxy writes, so it must be checked before
                    // any argument is read.
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads follow the proxy's
                    // write order: chatid, content, chattime, contenttype, grouptime.
                    this.onChatArrived(data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readInt(),
                            data.readInt());
                    // Reached only when the handler returns normally, so the caller's
                    // readException finds no error.
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onGroupQuit: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onGroupQuit(data.readString());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onReload: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onReload();
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onUpdateGroupTitle: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    this.onUpdateGroupTitle(data.readString(),
                            data.readString(),
                            data.readString(),
                            data.readInt(),
                            data.readInt());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onUserStatusChange: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // The concrete subclass's class loader is used to rebuild the map's values.
                    this.onUserStatusChange(data.readHashMap(Stub.this.getClass().getClassLoader()));
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    // No token check here, because the caller only asks for the descriptor and
                    // sends no arguments.
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
                default: {
                    // Any other code goes to Binder's own handling and none of the handlers above
                    // runs.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Holds the remote binder and turns each interface call into one synchronous transaction.
         */
        private static class Proxy implements com.mirero.ecloud.service.aidl.IConversationCallback {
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
            public void onChatArrived(String chatid, String content, int chattime, int contenttype, int grouptime) throws RemoteException {
                // Both parcels come from a pool, and the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeString(chatid);
                    data.writeString(content);
                    data.writeInt(chattime);
                    data.writeInt(contenttype);
                    data.writeInt(grouptime);
                    // Flags 0 makes the call synchronous, so the caller blocks until the remote
                    // onTransact returns; a dead remote process surfaces here as a
                    // RemoteException.
                    this.mRemote.transact(Stub.TRANSACTION_onChatArrived, data, reply, 0);
                    // Rethrows in this process an exception that the remote side wrote into the
                    // reply.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGroupQuit(String chatid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Only the chat id follows the token, which matches the single readString in
                    // the stub.
                    data.writeString(chatid);
                    this.mRemote.transact(Stub.TRANSACTION_onGroupQuit, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReload() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Only the token is sent, and the reply is still read so that remote
                    // exceptions reach the caller.
                    this.mRemote.transact(Stub.TRANSACTION_onReload, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdateGroupTitle(String chatid, String title, String content, int chattime, int contenttype) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    // Three strings then two ints, the same order in which the stub reads them.
                    data.writeString(chatid);
                    data.writeString(title);
                    data.writeString(content);
                    data.writeInt(chattime);
                    data.writeInt(contenttype);
                    this.mRemote.transact(Stub.TRANSACTION_onUpdateGroupTitle, data, reply, 0);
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
                    // The map is written as a whole, and the stub reads it back with readHashMap.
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
