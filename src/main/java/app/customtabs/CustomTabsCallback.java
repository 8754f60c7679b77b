package app.customtabs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface through which a custom tabs service calls back into a session. The Proxy of
 * CustomTabsService hands a Stub to the service as the session's binder.
 */
public interface CustomTabsCallback extends IInterface {
    public abstract static class Stub extends Binder implements CustomTabsCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
