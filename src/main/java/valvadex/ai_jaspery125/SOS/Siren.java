package valvadex.ai_jaspery125.SOS;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Foreground sound service. It loops the siren until it is stopped directly or by a "StopSiren"
 * broadcast.
 */
public class Siren extends Service {
    public MediaPlayer player;
    //Stops the siren when the "StopSiren" broadcast is received
    public final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent i = new Intent(getApplicationContext(), Siren.class);
            stopService(i); //stop Siren
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        player = MediaPlayer.create(this, R.raw.siren); //initiate the media player
        player.setLooping(true); // Set looping
    }

    //Stops and releases the player when the service is destroyed
    @Override
    public void onDestroy() {
        player.stop();
        // The player is released here, so it must not be touched after destroy.
        player.release();
        unregisterReceiver(stopReceiver);
        stopSelf();
        super.onDestroy();
    }

    //When service is started

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        player.start();
        registerReceiver(stopReceiver, new IntentFilter("StopSiren")); // register stop method
        // START_NOT_STICKY: if the system kills the service, it is not restarted, so the siren
        // stays off.
        return Service.START_NOT_STICKY;
    }
}
