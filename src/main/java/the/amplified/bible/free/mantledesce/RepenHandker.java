/*
 * Answers two broadcast actions. "1" picks a random verse from BibleDatabase, stores it in this
 * class's preferences and posts a notification; the notification opens CalleScourge on tap and has
 * a settings action routed through DenariuWhoev. "2" only re-applies the app settings. AppHelper
 * is initialised first if needed, and the database is opened before the lookup and released
 * afterwards.
 */
package the.amplified.bible.free.mantledesce;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;

import app.database.BibleDatabase;

import the.amplified.bible.free.BibleApplication;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.DenariuWhoev;
import the.amplified.bible.free.vujsplane.CalleScourge;

public class RepenHandker extends BroadcastReceiver {
    /**
     * Assigned only on API 21 and up, in onReceive, and read later in the same call as the
     * notification's big view.
     */
    private RemoteViews expandedView;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // A null or empty action does nothing, so no database access and no notification.
        if (action != null && !action.equals("")) {
            AppHelper app = AppHelper.INSTANCE;
            if (!app.isInitialized(context)) {
                app.applySettings(BibleApplication.getAppContext());
            }

            if (action.equals("1")) {
                BibleDatabase db = BibleDatabase.getInstance(context);
                db.open();
                // The list holds the verse number at 0, book id at 1, chapter at 2, book name at 3
                // and text at 4; each numeric entry is parsed with Integer.parseInt. An empty list
                // skips the notification but still reaches the release below.
                ArrayList<String> dailyVerse = db.getRandomBlessing();
                String channelId = context.getResources().getString(R.string.dgoingInvite);

                if (dailyVerse.size() > 0) {
                    String verse_text = dailyVerse.get(4);
                    String book_name = dailyVerse.get(3);
                    int verse_number = Integer.parseInt(dailyVerse.get(0));
                    int chap_number = Integer.parseInt(dailyVerse.get(2));
                    int book_id = Integer.parseInt(dailyVerse.get(1));
                    int chap_quant = db.getChapterCount(book_id);
                    // A book "John", chapter 3 and verse 16 give John 3:16 "text"; this is the
                    // plain content text shown under the title.
                    String content_title = book_name + " " + chap_number + ":" + verse_number + " \"" + verse_text + "\"";

                    int imageBg = app.getImageBackground(context);
                    SharedPreferences prefs = app.getPreferences(context, this.getClass().getSimpleName());
                    // Pipe-joined in this order: book id, book number, chapter, verse, background
                    // index, chapter count, book name, text. It is stored under "dailyVerse" and
                    // replaces the previous day's record.
                    String verseRecord = book_id + "|" + db.getBookNumber(book_id) + "|" + chap_number + "|" + verse_number + "|" + imageBg + "|" + chap_quant + "|" + book_name + "|" + verse_text;
                    prefs.edit().putString("dailyVerse", verseRecord).apply();

                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                    Intent verseIntent = new Intent(context, CalleScourge.class);
                    verseIntent.putExtra("ChapQuant", chap_quant);
                    verseIntent.putExtra("v_text", verse_text);
                    verseIntent.putExtra("b_name", book_name);
                    verseIntent.putExtra("v_number", verse_number);
                    verseIntent.putExtra("c_number", chap_number);
                    verseIntent.putExtra("b_id", book_id);
                    verseIntent.putExtra("imgBg", imageBg);
                    verseIntent.putExtra("from", "daily");
                    // A unique action makes each intent differ from earlier ones, so the
                    // PendingIntent below is new and carries this verse's extras rather than
                    // matching an older one.
                    verseIntent.setAction(Long.toString(System.currentTimeMillis()));
                    Intent settingsIntent = new Intent(context, DenariuWhoev.class);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    settingsIntent.putExtra("Daily", 1);
                    // The millisecond clock is cast to int, so the request code is its low 32
                    // bits. FLAG_ONE_SHOT lets each PendingIntent fire only once.
                    PendingIntent versePendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_ONE_SHOT);
                    PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), settingsIntent, PendingIntent.FLAG_ONE_SHOT);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    int icon;
                    int layout;
                    // Below API 21 the launcher icon and a plain layout are used, and no expanded
                    // view is built.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                        icon = R.drawable.ic_launcher;
                        layout = R.layout.raamse_stand;
                    } else {
                        icon = R.drawable.serva_crushe;
                        layout = R.layout.breathe_hyssop;
                        expandedView = new RemoteViews(context.getPackageName(), R.layout.yoursel_writt);
                        expandedView.setTextViewText(R.id.rvzxbmTrade, "\"" + verse_text + "\"");
                        expandedView.setTextViewText(R.id.rmonthListen, book_name + " " + chap_number + ":" + verse_number);
                        expandedView.setImageViewBitmap(R.id.qlivedZbkeu, app.resizeBitmap(app.loadBackground(context, imageBg)));
                    }

                    RemoteViews contentView = new RemoteViews(context.getPackageName(), layout);
                    // The collapsed view adds " (+)" after the quote, unlike the expanded view.
                    contentView.setTextViewText(R.id.rvzxbmTrade, "\"" + verse_text + "\" (+)");
                    contentView.setTextViewText(R.id.rmonthListen, book_name + " " + chap_number + ":" + verse_number);
                    contentView.setImageViewBitmap(R.id.qlivedZbkeu, app.resizeBitmap(app.loadBackground(context, imageBg)));

                    Notification.Builder mBuilder =
                            new Notification.Builder(context)
                                    .setSmallIcon(icon)
                                    .setContentTitle(context.getResources().getString(R.string.jcorintMetrete))
                                    .setContentText(content_title)
                                    .setAutoCancel(true)
                                    .setContent(contentView)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setSound(soundUri);

                    // From API 24 the builder takes the big view. Older versions set it on the
                    // built notification further down.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        mBuilder.setCustomBigContentView(expandedView);
                    }

                    mBuilder.setContentIntent(versePendingIntent);
                    // The settings entry opens DenariuWhoev, which applies the night mode and opens Settings.
                    mBuilder.addAction(icon, context.getString(R.string.qplannConde), settingsPendingIntent);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        // The channel id comes from a string resource and its name is the package
                        // name. Creating it again on each run with the same id is allowed by the
                        // platform.
                        NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                        if (notificationManager != null) {
                            notificationManager.createNotificationChannel(channel);
                        }
                        mBuilder.setChannelId(channelId);
                    }

                    Notification notification = mBuilder.build();
                    // For API 21 to 23, the big view is set on the field directly.
                    // expandedView is built for API 21 and up.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        notification.bigContentView = expandedView;
                    }
                    if (notificationManager != null) {
                        // The fixed id 3010 makes each new verse replace the previous notification
                        // instead of stacking.
                        notificationManager.notify(3010, notification);
                    }
                }
                // Runs whether or not a verse was found, pairing with the open above.
                db.release(context.getClass().getSimpleName());
            } else if (action.equals("2")) {
                app.applySettings(BibleApplication.getAppContext());
            }
        }
    }
}
