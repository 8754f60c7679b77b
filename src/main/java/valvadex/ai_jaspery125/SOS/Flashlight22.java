/*
 * Flashes the camera torch in an SOS rhythm from a started background service. onCreate opens the
 * camera and keeps its parameters. onStartCommand then launches a worker thread that loops over
 * the pattern through turnOn and turnOff, re-reading the speed preference at the top of each pass,
 * and registers a receiver for the "StopFlash" broadcast. That broadcast stops the service, and
 * onDestroy sets the volatile stopRequested flag that the thread checks after each sleep, then
 * switches the torch off and releases the camera. The camera must be opened in onCreate before any
 * start, since both switch methods use it.
 */
package valvadex.ai_jaspery125.SOS;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

public class Flashlight22 extends Service {
	
    /**
     * Null when Camera.open failed in onCreate; the worker thread and onDestroy then hit a
     * RuntimeException, which they catch.
     */
    public Camera camera;
    public Camera.Parameters cameraParameters;
    public SharedPreferences prefs;
    /**
     * Volatile so that the write in onDestroy on the main thread is seen by the worker thread
     * without extra locking.
     */
    public volatile boolean stopRequested = false;
    /**
     * The SOS thread of this service. A further start while it runs starts no second one.
     */
    public Thread sosThread;
    /**
     * Written by the worker thread at the start of each pass from the speed preference; these
     * start values match its fallback case.
     */
    public int shortDelay = 200;
    public int longDelay = 1000;
    
    public Flashlight22() {
    }
    
    /**
     * Stopping the service from here routes the stop through onDestroy, which is what sets
     * stopRequested and frees the camera.
     */
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            stopService(new Intent(getApplicationContext(), Flashlight22.class));
        }
    };
    
    /**
     * Both switch methods reuse the parameters read once in onCreate, so if the camera never
     * opened they throw a NullPointerException, which their callers catch as a RuntimeException.
     */
    public void turnOff() {
    	cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(cameraParameters);
        camera.stopPreview();
    }
    
    public void turnOn() {
    	cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(cameraParameters);
        camera.startPreview();
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public void onCreate() {
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	
        try {
        	// The catch only warns; camera and cameraParameters stay null and the service keeps
        	// running.
        	camera = Camera.open();
            cameraParameters = camera.getParameters();
        } catch (RuntimeException ex) {
        	new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                      Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " +
                          getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                  }
              });
          }
    }
    
    @Override
    public void onDestroy() {
        try {
        	// Set first so the worker thread leaves at its next check; a null camera makes turnOff
        	// throw before release, and the catch shows the camera toast.
        	stopRequested = true;
        	turnOff();
        	if(camera != null) {
        		camera.release();
        	}
          	
        } catch (RuntimeException ex) {
        	new Handler(Looper.getMainLooper()).post(new Runnable() {
                  @Override
                  public void run() {
                      Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " +
                              getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                  }
              });
          }
        
        // Pairs with the registerReceiver at the end of onStartCommand.
        unregisterReceiver(stopReceiver);
        stopSelf();
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
    	if (sosThread != null && sosThread.isAlive()) {
    		return START_NOT_STICKY;
    	}
    	// Clears the flag before the new thread reads it. Returning early above also skips
    	// registering the receiver a second time.
    	stopRequested = false;
    	
    	sosThread = new Thread(new Runnable() {
    		@Override
            public void run() {
    			
                while (true) {
                    if (stopRequested) {
                        break;
                    } else {
                    	
                    	// Read again on each pass, so a speed change in settings applies from the
                    	// next SOS round. Index 1 of flashlight_speed_entryvalue gives 100 and 500
                    	// ms, index 2 gives 300 and 1500 ms, and any other value, including the
                    	// empty default, gives 200 and 1000 ms.
                    	String speed = prefs.getString("speed_of_flashlight", "");
                    	String[] speeds_value = getResources().getStringArray(R.array.flashlight_speed_entryvalue);
                    	
                    	if(speed.equals(speeds_value[1])) {
                    		shortDelay = 100;
                    		longDelay = 500;
                    	
                    	} else if(speed.equals(speeds_value[2])) {
                    		shortDelay = 300;
                    		longDelay = 1500;
                           
                    	} else {
                    		shortDelay = 200;
                    		longDelay = 1000;
                    	}
                    	
                        // SOS pattern: three short, three long, three short flashes
                        try {
                            // One pass sleeps 10 × shortDelay + 8 × longDelay + 500 ms. That is
                            // 10500 ms at the default speed, 5500 ms fast and 15500 ms slow.
                            turnOn();
                            Thread.sleep(shortDelay);
                            // A check after each sleep keeps a stop waiting at most one sleep,
                            // 1500 ms at slow speed; the last sleep, 2000 ms at slow speed, is
                            // covered by the check at the top of the loop.
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOff();
                            // After the third short flash the off gap uses longDelay, separating
                            // the short group from the long one.
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(longDelay);
                            if (stopRequested) break;
                            turnOn();
                            // After the third long flash the short group repeats.
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOff();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOn();
                            Thread.sleep(shortDelay);
                            if (stopRequested) break;
                            turnOff();
                            // Adds 500 ms to the gap before the pattern restarts, for example 1500
                            // ms at the default speed.
                            Thread.sleep(longDelay + 500);
                        } catch (InterruptedException e1) {
                            Toast.makeText(getApplicationContext(), getString(R.string.er_try_again_later), Toast.LENGTH_SHORT).show();
                        } catch (RuntimeException ex) {
                        	// Camera failures, including a null camera after a failed open, show a
                        	// toast and end the loop, as retrying at once would only spin.
                        	new Handler(Looper.getMainLooper()).post(new Runnable() {
                                  @Override
                                  public void run() {
                                      Toast.makeText(getApplicationContext(), getString(R.string.cannot_access_camera) + " " +
                                          getString(R.string.try_again_later), Toast.LENGTH_LONG).show();
                                  }
                              });
                        	break;
                          }
                    }
                }
            }
    	});
    	sosThread.start();
    	registerReceiver(stopReceiver, new IntentFilter("StopFlash"));
        return START_NOT_STICKY;
    }
}
