/*
 * Runs as a started service whose own thread blinks the back camera's torch in rounds until
 * stopped: three short, three long and three short flashes, the Morse pattern for SOS, then a
 * pause. onStartCommand starts the thread and registers a receiver for the "StopFlash" action.
 * That broadcast stops the service, and onDestroy sets the stopRequested flag the thread checks
 * after every sleep. Both the thread and onDestroy record in "pref" whether the camera permission
 * was missing, and they show errors as toasts on the main thread.
 */
package valvadex.ai_jaspery125.SOS;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

/**
 * setTorchMode and the torch calls used here need API level 23.
 */
@TargetApi(Build.VERSION_CODES.M)
public class Flashlight extends Service {

    /**
     * Written on the main thread and read by the blink thread; volatile makes each write visible
     * to the thread without a lock.
     */
    public volatile boolean stopRequested = false;
    public CameraManager cameraManager;
    /**
     * The blink thread of this service. A further start while it runs starts no second one.
     */
    public Thread sosThread;
    /**
     * Milliseconds per short and long step; the blink thread sets both at the start of every round
     * from the speed setting.
     */
    public int shortDelay = 200;
    public int longDelay = 1000;

    public SharedPreferences prefs;
    /**
     * defaultPrefs is the default preference file, where the speed setting is read; prefs is the
     * private "pref" file that is also used by ContactActivity.
     */
    public SharedPreferences defaultPrefs;
    public SharedPreferences.Editor prefsEditor;

    @Override
    public void onCreate() {
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public void onDestroy() {
        // Set first and whatever the cameras answer, so the thread exits at its next check
        // instead of starting another flash.
        stopRequested = true;
        // Uses the same camera choice as the blink thread, the first camera with a flash that
        // faces back, so this normally reaches the torch the thread used.
        try {
            for (String id : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                // FLASH_INFO_AVAILABLE and LENS_FACING can be null, so both are null-checked
                // before unboxing.
                if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing.equals(CameraCharacteristics.LENS_FACING_BACK)) {
                    cameraManager.setTorchMode(id, false);
                    // Reaching the torch shows the permission is present, so the flag is cleared.
                    prefsEditor.putBoolean("needCameraPerm", false);
                    prefsEditor.commit();
                    break;
                }
            }

        }
        catch (CameraAccessException e) {
            // Busy-camera reasons get advice to close other camera apps, and any other reason asks
            // the user to try later; both toasts are posted to the main looper.
            if(e.getReason() == CameraAccessException.CAMERA_IN_USE || e.getReason() == CameraAccessException.MAX_CAMERAS_IN_USE) {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " + getString(R.string.close_other_apps_camera), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                (new Handler(Looper.getMainLooper())).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " + getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        catch (SecurityException e) {
            // A SecurityException from the camera calls marks the permission as missing.
            prefsEditor.putBoolean("needCameraPerm", true);
            prefsEditor.commit();
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.need_camera_perm_flashlight), Toast.LENGTH_LONG).show();
                }
            });
        }

        // Undoes the registration made in onStartCommand.
        unregisterReceiver(stopReceiver);
        stopSelf();
        super.onDestroy();
    }

    /**
     * Stops this service on the "StopFlash" broadcast, which leads to onDestroy and the stop flag.
     */
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopService(new Intent(getApplicationContext(), Flashlight.class));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {return null;}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (sosThread != null && sosThread.isAlive()) {
            return START_NOT_STICKY;
        }

        // Reset so the new thread does not leave at its first check.
        stopRequested = false;

        sosThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept so the cleanup after the loop can switch the torch off; stays null when no
                // back camera with a flash is found.
                String torchId = null;
                while (true) {
                    if (stopRequested) {
                        break;
                    }

                    // Read again every round, so a speed change takes effect from the next SOS
                    // cycle.
                    String speedFlash = defaultPrefs.getString("speed_of_flashlight", "");
                    String[] entries = getResources().getStringArray(R.array.flashlight_speed_entryvalue);

                    // Entry value 1 gives 100/500 ms and entry value 2 gives 300/1500 ms; anything
                    // else, including the empty default, gives 200/1000 ms.
                    if (speedFlash.equals(entries[1])) {
                        shortDelay = 100;
                        longDelay = 500;
                    } else if (speedFlash.equals(entries[2])) {
                        shortDelay = 300;
                        longDelay = 1500;
                    } else {
                        shortDelay = 200;
                        longDelay = 1000;
                    }

                    try {
                        // Scans for the first camera with a flash that faces back; the break after
                        // one pattern ends the scan, so each round blinks one camera once.
                        for (String id : cameraManager.getCameraIdList()) {
                            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                            Boolean flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                            Integer lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                            if (flashAvailable != null && flashAvailable && lensFacing != null && lensFacing.equals(CameraCharacteristics.LENS_FACING_BACK)) {
                                torchId = id;
                                cameraManager.setTorchMode(id, true);
                                // Reaching the torch proves the permission, so a flag left by an
                                // earlier SecurityException is cleared.
                                prefsEditor.putBoolean("needCameraPerm", false);
                                prefsEditor.commit();

                                // Each step switches the torch, sleeps and then checks the stop
                                // flag, so a stop takes effect within one sleep. The longest is
                                // longDelay + 500 ms, which is 1500 ms at the default speed.
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                // The long dark gap after the third short flash separates the
                                // first S from the O.
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                // The O: three flashes, each lit for longDelay.
                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(longDelay);

                                if (stopRequested) {
                                    break;
                                }

                                // The closing S: three short flashes again.
                                cameraManager.setTorchMode(id, true);

                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, true);
                                Thread.sleep(shortDelay);

                                if (stopRequested) {
                                    break;
                                }

                                cameraManager.setTorchMode(id, false);
                                // Pause before the next round. At the default 200/1000 ms a round
                                // is 4200 ms lit, 800 + 4000 ms dark between flashes and 1500 ms
                                // here, 10.5 s in all.
                                Thread.sleep(longDelay + 500);

                                // Ends the scan after one pattern; the outer while starts the next
                                // round and checks the stop flag first.
                                break;
                            }
                        }
                        // Without a back camera with flash the loop would only spin.
                        if (torchId == null) {
                            break;
                        }
                    } catch (CameraAccessException e) {
                        // Same toast choice as in onDestroy, posted to the main looper because
                        // this runs on the blink thread.
                        if (e.getReason() == CameraAccessException.CAMERA_IN_USE || e.getReason() == CameraAccessException.MAX_CAMERAS_IN_USE) {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " + getString(R.string.close_other_apps_camera), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " + getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // Retrying at once would only spin and repeat the toast.
                        break;
                    } catch (InterruptedException e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.er_try_again_later), Toast.LENGTH_SHORT).show();
                    } catch (SecurityException e) {
                        // Records that the camera permission is missing, for MainActivity to ask
                        // for it, and ends the loop.
                        prefsEditor.putBoolean("needCameraPerm", true);
                        prefsEditor.commit();
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), getString(R.string.need_camera_perm_flashlight), Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    }

                }
                // A stop that lands between a check and the next switch-on leaves the torch lit,
                // so the thread switches it off on its way out.
                try {
                    if (torchId != null) {
                        cameraManager.setTorchMode(torchId, false);
                    }
                } catch (CameraAccessException | SecurityException e) {
                    // The loop has already reported the camera error.
                }
            }
        });

        // The thread runs independently of the service's main thread; only stopRequested and the
        // torch calls connect the two.
        sosThread.start();

        // From here on, a "StopFlash" broadcast stops the service.
        IntentFilter filter = new IntentFilter("StopFlash");
        registerReceiver(stopReceiver, filter);

        // START_NOT_STICKY: if the system kills the service, it is not recreated to resume
        // blinking.
        return START_NOT_STICKY;
    }
}
