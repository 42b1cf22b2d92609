/*
 * Stand-in for the support library's JobIntentService (support 26 and later, which Maven Central
 * does not serve). Each enqueued work starts the service; the service runs onHandleWork off the
 * main thread, one work at a time, then stops itself. As with the library from Android 8 on, a
 * plain start of the service runs no work.
 */
package android.support.v4.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service
{
    private static final String ENQUEUED = "android.support.v4.app.JobIntentService.ENQUEUED";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * jobId is ignored here, unlike the support library, which hands it to JobScheduler on Android
     * 8 and later.
     */
    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work)
    {
        context.startService(new Intent(work).setClass(context, cls).putExtra(ENQUEUED, true));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId)
    {
        if (Build.VERSION.SDK_INT >= 26 && !intent.getBooleanExtra(ENQUEUED, false))
        {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(() -> {
            onHandleWork(intent);
            mainHandler.post(() -> stopSelf(startId));
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        worker.shutdown();
        super.onDestroy();
    }
}
