/*
 * Delivers two chat events across processes over Android Binder: a read notice made of sender id,
 * receiver id and message id, and a receive event made of an id and a chat id. Stub.asInterface
 * turns a binder into either the local implementation or a Proxy. Proxy methods write the
 * interface token and their arguments into a Parcel and call transact with a per-method code.
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * subclass's method. Both sides must agree on the transaction codes and the argument order.
 */
package com.mirero.ecloud.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IChatYhbyMessageCallback extends IInterface {
    public void onMessageReadNotice(final int senderid, final int recverid, final long msgid) throws RemoteException;

    public void onMessageReceive(final int id, final String chatid) throws RemoteException;

    /**
     * Subclass and implement both callbacks; an instance's binder is what gets handed to the other
     * process.
     */
    public static abstract class Stub extends Binder implements IChatYhbyMessageCallback {
        private static final String DESCRIPTOR = "com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback";
        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 and plus 1; the Stub and the Proxy both use
         * these constants, so they always match.
         */
        static final int TRANSACTION_onMessageReadNotice = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onMessageReceive = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface find this object locally and skip Parcel
            // marshalling.
            this.attachInterface(Stub.this, Stub.DESCRIPTOR);
        }

        /**
         * A null binder yields null. A same-process binder yields the object cast to this
         * interface. Any other binder yields a new Proxy.
         */
        public static IChatYhbyMessageCallback asInterface(IBinder obj) {
            IChatYhbyMessageCallback callback;
            if (obj == null) {
                callback = null;
            }
            else {
                IInterface iin = obj.queryLocalInterface(Stub.DESCRIPTOR);
                // The instanceof test keeps an object attached under the same descriptor, but of
                // another type, from being cast.
                if (iin == null || !(iin instanceof IChatYhbyMessageCallback)) {
                    callback = new IChatYhbyMessageCallback.Stub.Proxy(obj);
                }
                else {
                    callback = ((IChatYhbyMessageCallback)iin);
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
                case TRANSACTION_onMessageReadNotice: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // Both ids are ints, so swapping senderid and recverid on either side would go
                    // undetected and deliver the ids reversed.
                    this.onMessageReadNotice(data.readInt(), data.readInt(), data.readLong());
                    reply.writeNoException();
                    return handled;
                }
                case TRANSACTION_onMessageReceive: {
                    data.enforceInterface(Stub.this.DESCRIPTOR);
                    // A null chatid written by Proxy arrives here as null.
                    this.onMessageReceive(data.readInt(), data.readString());
                    reply.writeNoException();
                    return handled;
                }
                // INTERFACE_TRANSACTION: report the interface descriptor
                case 1598968902: {
                    reply.writeString(Stub.this.DESCRIPTOR);
                    return handled;
                }
            }

            // Codes that match no case, and no default exists, fall through to Binder's own
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.mirero.ecloud.service.aidl.IChatYhbyMessageCallback {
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
            public void onMessageReadNotice(int senderid, int recverid, long msgid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(this.getInterfaceDescriptor());
                    data.writeInt(senderid);
                    data.writeInt(recverid);
                    data.writeLong(msgid);
                    // Blocks until the remote onMessageReadNotice finishes, because flag 0
                    // requests a reply.
                    this.mRemote.transact(Stub.TRANSACTION_onMessageReadNotice, data, reply, 0);
                    // Rethrows an exception recorded by the remote side.
                    reply.readException();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including a failing transact.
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
                    data.writeString(chatid);
                    // Same blocking round trip as onMessageReadNotice, using code
                    // FIRST_CALL_TRANSACTION plus 1.
                    this.mRemote.transact(Stub.TRANSACTION_onMessageReceive, data, reply, 0);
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
