/*
 * Tests the daily-verse notification, the broadcasts that reapply stored settings, and the verse
 * screen opened after a phone call, all under Robolectric with the prepared database. alarmGoesOff
 * schedules the alarm through AppHelper, fires its pending intent by hand and returns the
 * notification posted with id 3010. The tests then follow that notification's tap and action
 * intents into CalleScourge and DenariuWhoev. Settings pass between the code under test and the
 * assertions through preferences written by AppHelper and the default shared preferences.
 */
package the.amplified.bible.free.mantledesce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.database.BibleDatabase;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.meantaiug.DenariuWhoev;
import the.amplified.bible.free.vujsplane.CalleScourge;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    /**
     * Set again in setUp before every test, along with the database handle below.
     */
    private Context context;
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetEarlierScreens();
        database = TestSupport.readyDatabase();
        context = TestSupport.context();
        // Starting from day mode lets the night-mode checks below see that a stored setting was
        // actually applied.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.forgetEarlierScreens();
    }

    /** Lets the alarm that the settings set go off, as the system does at the chosen time. */
    private Notification alarmGoesOff() throws Exception {
        AppHelper.INSTANCE.scheduleAlarm(1, "8:0", context, "day", "mantledesce.RepenHandker", 1, "verTime");
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The test does not wait for the scheduled time; it takes the first alarm the AlarmManager
        // shadow holds and sends that alarm's pending intent itself.
        shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
        // Sending only queues the broadcast; idling the main looper delivers it, so the receiver
        // posts the notification before it is read.
        ShadowLooper.idleMainLooper();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(3010);
    }

    @Test
    public void alarmPostsTheLeastSentBlessingVerseAndItsTapOpensTheVerseImage() throws Exception {
        // Every blessing row gets sent = 5 except id 3, which gets 0, so row 3 is the least sent
        // and must be the one chosen. The assertions show that row is John 3:5.
        database.getWritableDatabase().execSQL("UPDATE bless SET sent = CASE id WHEN 3 THEN 0 ELSE 5 END");
        Notification notification = alarmGoesOff();

        String text = "Sample verse 5 of chapter 3 of John";
        // The plain text joins the reference and the quoted verse, while the expanded view splits
        // them across two text views and adds an image.
        assertEquals("John 3:5 \"" + text + "\"", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        View shown = notification.bigContentView.apply(context, new FrameLayout(context));
        assertEquals("\"" + text + "\"", ((TextView) shown.findViewById(R.id.rvzxbmTrade)).getText().toString());
        assertEquals("John 3:5", ((TextView) shown.findViewById(R.id.rmonthListen)).getText().toString());
        assertNotNull(((ImageView) shown.findViewById(R.id.qlivedZbkeu)).getDrawable());
        // Choosing row 3 raises its sent count from 0 to 1.
        Cursor sent = database.getReadableDatabase().rawQuery("SELECT sent FROM bless WHERE id = 3", null);
        sent.moveToFirst();
        assertEquals(1, sent.getInt(0));
        sent.close();
        String stored = AppHelper.INSTANCE.getPreferences(context, "test").getString("dailyVerse", "");
        // The stored fields are book 43, 430, chapter 3, verse 5, one digit from 0 to 4, a number,
        // the book name and the text. The last two numeric fields are matched only by pattern.
        assertTrue(stored, stored.matches("43\\|430\\|3\\|5\\|[0-4]\\|\\d+\\|John\\|" + text));
        // getDailyVerse returns the stored verse as a list in which index 1 is the text and index
        // 2 is the book number.
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerse(context, "dailyVerse");
        assertEquals(text, daily.get(1));
        assertEquals("43", daily.get(2));

        // getSavedIntent reads the intent inside the tap's PendingIntent without sending it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CalleScourge.class.getName(), tap.getComponent().getClassName());
        assertEquals("daily", tap.getStringExtra("from"));
        CalleScourge image = Robolectric.buildActivity(CalleScourge.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("\"" + text + "\"", ((TextView) image.findViewById(R.id.iburneUgvqt)).getText().toString());
        assertEquals("John 3:5", ((TextView) image.findViewById(R.id.rmonthListen)).getText().toString());
        // The tap carries the same background value as index 7 of the stored daily verse.
        assertEquals(daily.get(7), String.valueOf(tap.getIntExtra("imgBg", -1)));
    }

    @Test
    public void notificationSettingsEntryAppliesTheNightModeAndOpensSettings() throws Exception {
        Notification notification = alarmGoesOff();
        Intent entry = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(DenariuWhoev.class.getName(), entry.getComponent().getClassName());

        // modType 2 is stored before the settings entry is built, so the trampoline can switch to
        // night mode on create, before it starts settings.
        AppHelper.INSTANCE.getPreferences(context, "test").edit().putInt("modType", 2).commit();
        DenariuWhoev trampoline = Robolectric.buildActivity(DenariuWhoev.class, entry).setup().get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        Intent settings = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(BriersAstray.class.getName(), settings.getComponent().getClassName());
        // Settings must open with FLAG_ACTIVITY_NO_HISTORY, checked by masking the flag bits.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
    }

    @Test
    public void broadcastsReapplyTheStoredSettings() {
        AppHelper.INSTANCE.getPreferences(context, "test").edit().putInt("modType", 2).commit();
        // Each broadcast names its receiver class explicitly. The first should turn modType 2 into
        // night mode, and the second, after modType goes back to 1, into day mode.
        context.sendBroadcast(new Intent("2").setClassName(context, RepenHandker.class.getName()));
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        AppHelper.INSTANCE.getPreferences(context, "test").edit().putInt("modType", 1).commit();
        context.sendBroadcast(new Intent("any").setClassName(context, CountExplain.class.getName()));
        ShadowLooper.idleMainLooper();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void theEndOfACallOpensAStoredVerseInCallModeOnlyWhenTheCallerSettingIsOn() {
        Intent callEnded = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        // A call ending is sent as a plain broadcast with the idle state, and the test reads what
        // the application then started.
        context.sendBroadcast(callEnded);
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), opened.getComponent().getClassName());
        assertEquals("call", opened.getStringExtra("from"));
        // The screen is started from a receiver rather than from an activity, and the test
        // requires FLAG_ACTIVITY_NEW_TASK on its intent.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        CalleScourge screen = Robolectric.buildActivity(CalleScourge.class, opened).setup().get();
        ShadowLooper.idleMainLooper();
        String reference = ((TextView) screen.findViewById(R.id.rmonthListen)).getText().toString();
        // The verse is picked at run time, so the reference is matched by pattern and the expected
        // text is rebuilt from it: "John 3:5" becomes "\"Sample verse 5 of chapter 3 of John\"".
        assertTrue(reference, reference.matches("\\w+ \\d+:\\d+"));
        assertEquals(reference.replaceAll("(\\w+) (\\d+):(\\d+)", "\"Sample verse $3 of chapter $2 of $1\""),
                ((TextView) screen.findViewById(R.id.iburneUgvqt)).getText().toString());

        // A ringing state must start nothing, and once "pref_caller" is false an idle state must
        // start nothing either.
        context.sendBroadcast(new Intent(callEnded).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_caller", false).commit();
        context.sendBroadcast(callEnded);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
