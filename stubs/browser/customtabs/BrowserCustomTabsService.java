/*
 * Stand-in for a browser's custom-tabs service, which no machine here has: the binder that
 * app.customtabs.CustomTabsService.Stub.Proxy talks to. It answers warmup (transaction 2) and
 * newSession (transaction 3) under the ICustomTabsService token; a session is kept per callback
 * binder, so a second newSession for the same callback answers false. An error travels back in
 * the reply, as it does across processes.
 */
package browser.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public class BrowserCustomTabsService extends Binder {
    private static final String DESCRIPTOR = "android.support.customtabs.ICustomTabsService";

    private final Set<IBinder> sessions = new HashSet<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 2 && code != 3) {
            return super.onTransact(code, data, reply, flags);
        }
        try {
            data.enforceInterface(DESCRIPTOR);
            boolean result;
            if (code == 2) {
                data.readLong();  // warmup flags: none are defined
                result = true;
            } else {
                IBinder callback = data.readStrongBinder();
                if (callback == null) {
                    throw new IllegalArgumentException("newSession needs a callback");
                }
                result = sessions.add(callback);
            }
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
        } catch (RuntimeException e) {
            reply.writeException(e);
        }
        return true;
    }
}
