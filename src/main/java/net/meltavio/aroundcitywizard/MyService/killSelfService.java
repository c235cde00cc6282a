/*
 * Relaunches an app after a delay. onStartCommand reads the delay in milliseconds and a package
 * name from the intent, then posts a runnable that starts that package's launch activity and stops
 * the service. The runnable reads the packageName field when it fires, not when it was posted, so
 * a later start changes it.
 */
package net.meltavio.aroundcitywizard.MyService;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;

public class killSelfService extends Service {
    private String packageName;

    //毫秒
    private static long delayMillis = 1000*2;

    private Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra falls back to 2000 ms, the same as the field's initial value.
        delayMillis = intent.getLongExtra("Delayed", 2000L);
        packageName = intent.getStringExtra("PackageName");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PackageManager packageManager = getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                startActivity(intent);
                stopSelf();
            }
        }, delayMillis);

        // A restart after the process was killed hands the intent back, never a null one.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
