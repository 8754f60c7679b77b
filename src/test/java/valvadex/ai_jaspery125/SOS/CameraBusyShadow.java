package valvadex.ai_jaspery125.SOS;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** Test shadow: a device whose camera another app holds, so that opening it fails. */
@Implements(Camera.class)
public class CameraBusyShadow extends ShadowCamera {
    @Implementation
    protected static Camera open() {
        throw new RuntimeException("Fail to connect to camera service");
    }
}
