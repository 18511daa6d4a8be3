/*
 * Shows an ongoing notification with one action per entry in ENTRIES and routes a tapped action
 * back through this same service. A start without the "ExtraData" extra posts or refreshes the
 * notification. A start that carries the extra stores the entry and relaunches HomeActivity in a
 * fresh task, leaving the notification as it is. The post and the cancel in onDestroy share one
 * notification id, so the two must stay equal.
 */
package the.amplified.bible.free.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;

/**
 * The quick toolbar: an ongoing notification with one action per entry. An entry comes back to
 * this service with the "ExtraData" extra; the service stores it as "ExtraData" in
 * "BiblePreferences" and opens HomeActivity in a new task, which reads it in onCreate and jumps to
 * that screen on resume. Stopping the service removes the notification.
 */
public class ToolbarService extends Service {

    private static final int NOTIFICATION_ID = 3020;
    private static final String CHANNEL_ID = "toolbar";
    private static final String[] ENTRIES = {"Favorites", "Notes", "Settings", "Daily", "Random"};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process is killed can deliver a null intent, which is handled
        // like a plain start and shows the toolbar again.
        String extraData = intent != null ? intent.getStringExtra("ExtraData") : null;
        if (extraData != null) {
            getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putString("ExtraData", extraData).apply();
            Intent home = new Intent(this, HomeActivity.class);
            // CLEAR_TASK together with NEW_TASK discards any existing task, so HomeActivity is
            // created anew and its onCreate reads the stored entry.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(home);
        } else {
            showToolbar();
        }
        return START_STICKY;
    }

    private void showToolbar() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later reject a PendingIntent that has neither FLAG_IMMUTABLE nor
            // FLAG_MUTABLE.
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.serva_crushe)
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true);
        for (int i = 0; i < ENTRIES.length; i++) {
            Intent entry = new Intent(this, ToolbarService.class);
            entry.putExtra("ExtraData", ENTRIES[i]);
            // Each entry needs its own request code. Intents that differ only in extras match each
            // other, so with a single code FLAG_UPDATE_CURRENT would leave every action carrying
            // the last entry. Here "Favorites" gets 1 and "Random" gets 5.
            PendingIntent pendingIntent = PendingIntent.getService(this, i + 1, entry, pendingFlags);
            builder.addAction(R.drawable.serva_crushe, ENTRIES[i], pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
