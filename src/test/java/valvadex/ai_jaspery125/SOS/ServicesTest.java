/*
 * Runs the Siren, Flashlight and Flashlight22 services under Robolectric. Each test builds a
 * service with a ServiceController and starts it. Tests then send the service's stop broadcast
 * ("StopSiren" or "StopFlash") and destroy it, checking what it left behind. Camera hardware comes
 * from shadows: CameraManager entries for Flashlight, legacy Camera info for Flashlight22, and the
 * CameraDeniedShadow and CameraBusyShadow configs for failure paths. The flashlights blink on
 * sosThread, so their tests poll with waitUntil instead of asserting at once.
 */
package valvadex.ai_jaspery125.SOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valvadex.ai_jaspery125.SOS.TestUtil.*;

import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private static CameraManager cameras() {
        return app().getSystemService(CameraManager.class);
    }

    /** A front camera without flash as "0" and a back camera with flash as "1". */
    private static void frontAndBackCameras() {
        // The ids come from String.valueOf(i), so index 1 becomes camera "1". The blink test's
        // torch log expects only "1", so moving flash or facing to another index changes that
        // expectation.
        boolean[] flash = {false, true};
        int[] facing = {CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK};
        for (int i = 0; i < 2; i++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash[i]);
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing[i]);
            shadowOf(cameras()).addCamera(String.valueOf(i), camera);
        }
    }

    /**
     * Reads the class name of the next service recorded as stopped, which shows that the service
     * stopped itself after its broadcast.
     */
    private static String stopped() {
        return shadowOf(app()).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void sirenLoopsItsSoundUntilStopped() {
        // Every media source is given a 600 ms duration and no preparation delay, so the shadow
        // player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        ServiceController<Siren> controller = Robolectric.buildService(Siren.class).create().startCommand(0, 1);
        Siren siren = controller.get();
        assertEquals(R.raw.siren, shadowOf(siren.player).getSourceResId());
        assertTrue(siren.player.isPlaying());
        assertTrue(siren.player.isLooping());
        // idle(0) follows each stop broadcast so its receiver has run before stopped() is read.
        app().sendBroadcast(new Intent("StopSiren"));
        idle(0);
        assertEquals(Siren.class.getName(), stopped());
        controller.destroy();
        // Only destroy, not the broadcast, is expected to bring the player to the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(siren.player).getState());
    }

    @Test
    public void flashlightBlinksSosOnTheBackFlashAtTheChosenSpeedUntilStopped() throws Exception {
        frontAndBackCameras();
        // The list is synchronized because the blink thread may add entries while the test thread
        // polls its size.
        List<String> torch = Collections.synchronizedList(new ArrayList<>());
        cameras().registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(cameraId + (enabled ? " on" : " off"));
            }
        }, null);
        // The speed "fast" is expected to set shortDelay to 100 and longDelay to 500.
        defaults().edit().putString("speed_of_flashlight", "fast").commit();
        // The flag starts as true, so the later false proves that a working torch cleared it.
        prefs().edit().putBoolean("needCameraPerm", true).commit();
        // a second start, as from the SOS actions and then the switch, blinks no second pattern
        ServiceController<Flashlight> controller = Robolectric.buildService(Flashlight.class).create().startCommand(0, 1).startCommand(0, 2);
        Flashlight flashlight = controller.get();
        // Six entries make three on/off pairs, all on camera "1"; front camera "0" has no flash
        // and never appears.
        waitUntil(() -> torch.size() >= 6);
        assertEquals(Arrays.asList("1 on", "1 off", "1 on", "1 off", "1 on", "1 off"), torch.subList(0, 6));
        assertEquals(100, flashlight.shortDelay);
        assertEquals(500, flashlight.longDelay);
        assertFalse(prefs().getBoolean("needCameraPerm", true));

        app().sendBroadcast(new Intent("StopFlash"));
        idle(0);
        assertEquals(Flashlight.class.getName(), stopped());
        controller.destroy();
        // After destroy, the stop flag is set, the thread ends, and the back torch is left off.
        assertTrue(flashlight.stopRequested);
        waitUntil(() -> !flashlight.sosThread.isAlive());
        assertFalse(shadowOf(cameras()).getTorchMode("1"));
    }

    @Test
    @Config(shadows = CameraDeniedShadow.class)
    public void aTorchRefusedForPermissionAsksForTheCameraPermission() throws Exception {
        frontAndBackCameras();
        ServiceController<Flashlight> controller = Robolectric.buildService(Flashlight.class).create().startCommand(0, 1);
        // With the denied-camera shadow, the service is expected to set needCameraPerm, toast the
        // camera-permission message and end its thread.
        waitUntil(() -> prefs().getBoolean("needCameraPerm", false));
        waitUntil(() -> app().getString(R.string.need_camera_perm_flashlight).equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> !controller.get().sosThread.isAlive());
        controller.destroy();
    }

    @Test
    public void withoutABackFlashTheFlashlightEndsAndStops() throws Exception {
        // No cameras are registered here, so there is no back flash and the thread ends on its
        // own.
        ServiceController<Flashlight> controller = Robolectric.buildService(Flashlight.class).create().startCommand(0, 1);
        waitUntil(() -> !controller.get().sosThread.isAlive());
        controller.destroy();
        assertTrue(controller.get().stopRequested);
    }

    @Test
    public void flashlight22BlinksTheCameraTorchUntilStopped() throws Exception {
        // One back-facing legacy camera at index 0 is all that Flashlight22 gets to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ServiceController<Flashlight22> controller = Robolectric.buildService(Flashlight22.class).create().startCommand(0, 1);
        Flashlight22 flashlight = controller.get();
        // Torch mode in the camera's parameters marks that blinking has begun, so stopping before
        // then would test nothing.
        waitUntil(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flashlight.camera.getParameters().getFlashMode()));
        app().sendBroadcast(new Intent("StopFlash"));
        idle(0);
        assertEquals(Flashlight22.class.getName(), stopped());
        controller.destroy();
        // After destroy, the flash mode must be off and the camera released.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashlight.cameraParameters.getFlashMode());
        assertTrue(shadowOf(flashlight.camera).isReleased());
    }

    @Test
    @Config(shadows = CameraBusyShadow.class)
    public void flashlight22ReportsACameraThatWillNotOpenAndEnds() throws Exception {
        ServiceController<Flashlight22> controller = Robolectric.buildService(Flashlight22.class).create().startCommand(0, 1);
        waitUntil(() -> !controller.get().sosThread.isAlive());
        // idle(0) lets queued toasts show before they are counted; the busy-camera path is
        // expected to show exactly two.
        idle(0);
        assertEquals(2, ShadowToast.shownToastCount());
        controller.destroy();
    }
}
