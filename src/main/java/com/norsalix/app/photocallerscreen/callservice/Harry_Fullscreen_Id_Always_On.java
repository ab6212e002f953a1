/*
 * A started, sticky service that launches Harry_Fullscreen_Id_Start_Sevice on every start command,
 * then again every 12 seconds whenever Harry_Fullscreen_Id_Start_Activity.isActive is false. The
 * repeating work is one LaunchRunnable that reposts itself on the shared handler. scheduleLaunch
 * and onDestroy clear that handler's queue. When the app's task is removed, the service starts
 * itself again.
 */
package com.norsalix.app.photocallerscreen.callservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norsalix.app.photocallerscreen.id.Harry_Fullscreen_Id_Start_Activity;

public class Harry_Fullscreen_Id_Always_On extends Service {

    Handler handler = new Handler();

    class LaunchRunnable implements Runnable {
        @Override
        public void run() {
            // The launch is skipped while the flag is true, but the runnable still reposts below,
            // so the flag keeps being checked.
            if (!Harry_Fullscreen_Id_Start_Activity.isActive) {
                Intent intent = new Intent(getApplicationContext(), Harry_Fullscreen_Id_Start_Sevice.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            // Reposts itself, so one chain repeats until the service is destroyed. Each call to
            // scheduleLaunch replaces the chain.
            handler.postDelayed(this, 12000);
        }
    }

    void scheduleLaunch() {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new LaunchRunnable(), 12000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent intent2 = new Intent(getApplicationContext(), Harry_Fullscreen_Id_Start_Sevice.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent2);
        scheduleLaunch();
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        startService(new Intent(getApplicationContext(), Harry_Fullscreen_Id_Always_On.class));
    }
}
