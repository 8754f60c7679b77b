/*
 * Calls a BrowserCustomTabsService through CustomTabsService.Stub.Proxy to show that results cross
 * the proxy and that the service's exceptions come back out of it.
 */
package valvadex.ai_jaspery125.SOS;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.RemoteException;

import app.customtabs.CustomTabsCallback;
import app.customtabs.CustomTabsService;

import browser.customtabs.BrowserCustomTabsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTabsServiceTest {
    @Test
    public void proxyCallsReachTheServiceAndItsErrorsComeBack() throws RemoteException {
        CustomTabsService service = new CustomTabsService.Stub.Proxy(new BrowserCustomTabsService());
        assertTrue(service.warmup(0));
        // Stub is abstract, so an empty anonymous subclass serves as the session's binder.
        CustomTabsCallback callback = new CustomTabsCallback.Stub() {
        };
        assertTrue(service.newSession(callback));
        // Opening a session with the same callback again is refused, so each callback gets one
        // session.
        assertFalse(service.newSession(callback));
        try {
            // A null callback makes the service throw, and the proxy rethrows that as
            // IllegalArgumentException.
            service.newSession(null);
            fail();
        } catch (IllegalArgumentException expected) {
            // the service's error, carried back in the reply
        }
    }
}
