/*
 * Client-side Binder proxy for a remote custom-tabs service. Stub.Proxy wraps an IBinder and turns
 * each interface call into a blocking transact. Both methods follow the same order: write the
 * interface token, write the argument, transact, call readException, then read an int result. Both
 * pooled Parcels are recycled whether the call succeeds or fails.
 */
package app.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {
    public abstract static class Stub extends Binder implements CustomTabsService {
        /**
         * Zero is a normal two-way call: transact blocks until the remote side has filled the
         * reply, so the reply can be read straight after it returns.
         */
        public static final int DEFAULT_FLAGS = 0;
        
        public static class Proxy implements CustomTabsService {
            /**
             * The only link to the remote process; every call goes through its transact and
             * asBinder hands it back.
             */
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // By Binder convention the token goes first, ahead of any argument, so the
                    // receiving side can check which interface the call is meant for.
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeStrongBinder((CustomTabsCallback.Stub) callback);
                    this.remote.transact(3, data, reply, DEFAULT_FLAGS);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result int is read.
                    reply.readException();
                    // The boolean travels as an int; any non-zero value maps to true and zero
                    // keeps the default false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable throwable) {
                    // Frees both pooled Parcels before rethrowing, so a failed transact or
                    // readException does not leak them.
                    reply.recycle();
                    data.recycle();
                    throw throwable;
                }
            }

            @Override
            public boolean warmup(long flags) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(flags);
                    this.remote.transact(2, data, reply, DEFAULT_FLAGS);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable throwable) {
                    reply.recycle();
                    data.recycle();
                    throw throwable;
                }
            }
        }
    }

    boolean newSession(CustomTabsCallback callback) throws RemoteException;

    boolean warmup(long flags) throws RemoteException;
}
