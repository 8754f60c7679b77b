package valvadex.ai_jaspery125.SOS;

import android.hardware.camera2.CameraManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraManager;

/** Test shadow: a device whose camera refuses the torch for want of the camera permission. */
@Implements(CameraManager.class)
public class CameraDeniedShadow extends ShadowCameraManager {
    @Implementation
    @Override
    protected void setTorchMode(String cameraId, boolean enabled) {
        throw new SecurityException("camera permission");
    }
}
