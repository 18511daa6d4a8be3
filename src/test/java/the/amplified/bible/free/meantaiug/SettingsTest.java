/*
 * Robolectric tests for the settings screen BriersAstray and its SettingsFragment. They drive real
 * preference clicks, dialogs and menus, then check stored values and side effects: alarms, started
 * activities and services, permission requests and text-to-speech lists. Each test opens a fresh
 * screen with open(), which also sets the settings field. nextStarted() and
 * answerPermissionDialog() read that field, so they only work after open(). Values are checked in
 * two stores: the default shared preferences and the "test" store from AppHelper.
 */
package the.amplified.bible.free.meantaiug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.settings.SettingsFragment;
import the.amplified.bible.free.ChainsPluck;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.activities.VersesActivity;
import the.amplified.bible.free.fycsclovenf.CertainImmer;
import the.amplified.bible.free.ui.ChapterActivity;
import the.amplified.bible.free.util.ToolbarService;
import the.amplified.bible.free.vujsplane.ChildGraci;
import the.amplified.bible.free.vujsplane.JosephOthniel;
import the.amplified.bible.free.vujsplane.WebPageActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;
    /**
     * Default shared preferences, where the list preferences and the daily-verse time "verTime"
     * are stored.
     */
    private SharedPreferences defaults;
    /**
     * The "test" store from AppHelper; the tests read modType, fontSize and toolbar_mode from it.
     */
    private SharedPreferences prefs;
    /**
     * The screen built by the latest open(); the helpers that read started intents or answer
     * permission dialogs use it.
     */
    private BriersAstray settings;

    /**
     * AppCompat keeps every screen that was not destroyed, also those of earlier tests, and a
     * night-mode change recreates them; their windows belong to a looper that is gone.
     */
    @Before
    public void setUp() throws Exception {
        // Earlier screens are dropped before night mode is set below, so that setting cannot
        // recreate them.
        TestSupport.forgetEarlierScreens();
        TestSupport.readyDatabase();
        context = TestSupport.context();
        defaults = PreferenceManager.getDefaultSharedPreferences(context);
        prefs = AppHelper.INSTANCE.getPreferences(context, "test");
        // Every test starts in day mode; the night-mode test switches away from and back to this
        // state.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Clears engines, languages and voices registered by an earlier test, so
        // getLastTextToSpeechInstance returns this test's engine.
        ShadowTextToSpeech.reset();
    }

    @After
    public void tearDown() throws Exception {
        // The same cleanup runs after each test, so this test's screens do not outlive it.
        TestSupport.forgetEarlierScreens();
    }

    private SettingsFragment open() {
        // setup() runs create, start and resume, so the fragment is attached by the time it is
        // looked up.
        settings = Robolectric.buildActivity(BriersAstray.class).setup().get();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The generic return lets callers assign to a ListPreference or TwoStatePreference without a
     * cast; an unknown key gives null.
     */
    private static <T extends Preference> T pref(SettingsFragment fragment, String key) {
        return fragment.findPreference(key);
    }

    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // Reads alarms from the shadow of the app's AlarmManager, so scheduled alarms can be
        // checked without firing them.
        return shadowOf((AlarmManager) TestSupport.context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private String nextStarted() {
        // Each call consumes one queued intent from the settings screen; with none queued,
        // getComponent is called on null and the test fails.
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    /** Picks an entry of a list setting through its dialog, as a tap on it does. */
    private static void choose(ListPreference list, int index) {
        list.performClick();
        // Lets the click show its dialog before the dialog is fetched.
        ShadowLooper.idleMainLooper();
        ListView entries = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position and id are both the index; entries are picked by position in the list.
        entries.performItemClick(null, index, index);
        // Runs the change listener's follow-up work before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsOpensFromTheMenuOfEveryScreen() throws Exception {
        // Every screen whose menu must offer settings; the two NotesActivity classes share a
        // simple name, so one is written in full.
        Class<?>[] screens = {HomeActivity.class, ChainsPluck.class, JosephOthniel.class, CertainImmer.class,
                VersesActivity.class, ChapterActivity.class, FavoritesActivity.class, ChildGraci.class,
                NotesActivity.class, the.amplified.bible.free.screens.NotesActivity.class, HighlightedActivity.class};
        for (Class<?> screen : screens) {
            // One intent serves every screen, with the extras for Genesis chapter 1, verse 1.
            Intent intent = new Intent(context, screen).putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 1)
                    .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis").putExtra("Daily", 0);
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            TestSupport.idleUntil(() -> true);
            while (shadowOf(activity).getNextStartedActivity() != null) {
                // forget what the screen started by itself
            }
            // A fresh MenuBuilder is filled by the screen's own create and prepare callbacks, so
            // visibility reflects onPrepareOptionsMenu.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            assertTrue(screen.getName(), menu.findItem(R.id.menu_settings).isVisible());
            assertTrue(screen.getName(), shadowOf(activity).clickMenuItem(R.id.menu_settings));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Each assertion message names the screen, so a failure shows which one lacks the
            // entry.
            assertEquals(screen.getName(), BriersAstray.class.getName(), started.getComponent().getClassName());
        }
        // Finally, the settings screen itself must build and hold its fragment.
        assertNotNull(open());
    }

    @Test
    public void nightModeSwitchShowsTheStoredModeAndSwitchesIt() {
        // modType 2 means night, so the switch must open checked.
        prefs.edit().putInt("modType", 2).commit();
        TwoStatePreference night = pref(open(), "pref_night_mode");
        assertTrue(night.isChecked());

        // Turning the switch off stores 1 and sets day mode.
        night.performClick();
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // A new screen must read the stored value back; after one toggle it shows unchecked.
        TwoStatePreference again = pref(open(), "pref_night_mode");
        assertFalse(again.isChecked());
        again.performClick();
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void dailyVerseFrequencyReschedulesOrCancelsTheAlarm() {
        // The time is stored as "H:mm" text; 6:30 must come out as the alarm's hour 6 and minute
        // 30.
        defaults.edit().putString("verTime", "6:30").commit();
        ListPreference frequency = pref(open(), "pref_daily_verses");
        // With nothing stored, the list shows its default value "0".
        assertEquals("0", frequency.getValue());

        // Entry 1 has value "1": a weekly repeat, 7 × INTERVAL_DAY, with verFreq set to "week".
        choose(frequency, 1);
        assertEquals("1", defaults.getString("pref_daily_verses", null));
        assertEquals(1, alarms().size());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms().get(0).interval);
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(6, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(java.util.Calendar.MINUTE));
        assertEquals("week", defaults.getString("verFreq", null));

        // Entry 0 replaces the alarm with a daily one; the count stays 1, so the weekly alarm is
        // not left beside it.
        choose(frequency, 0);
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

        // Entry 2 cancels: no alarm remains and verFreq becomes "never".
        choose(frequency, 2);
        assertEquals(0, alarms().size());
        assertEquals("never", defaults.getString("verFreq", null));
    }

    @Test
    public void timePickerOpensAtTheStoredTimeAndReschedulesTheAlarm() {
        // A weekly frequency is stored first, so confirming the picker must reschedule a weekly
        // alarm.
        defaults.edit().putString("verTime", "7:05").putString("pref_daily_verses", "1").commit();
        SettingsFragment fragment = open();
        pref(fragment, "btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(picker).getHourOfDay());
        assertEquals(5, shadowOf(picker).getMinute());

        // The time is given in 24-hour form and saved as "21:15".
        picker.updateTime(21, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:15", defaults.getString("verTime", null));
        assertEquals(1, alarms().size());
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

        // After "never" is chosen, confirming a new time schedules nothing and leaves verTime at
        // "21:15".
        choose(pref(fragment, "pref_daily_verses"), 2);
        pref(fragment, "btnDateFilter").performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, alarms().size());
        assertEquals("21:15", defaults.getString("verTime", null));
    }

    @Test
    public void onApi21To23TheSpinnerDialogSavesTwelvePmAsNoon() {
        defaults.edit().putString("verTime", "7:05").commit();
        SettingsFragment fragment = open();
        int sdk = Build.VERSION.SDK_INT;
        // SDK 23 is faked only while the click builds the dialog; finally restores the real level
        // for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            pref(fragment, "btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner hour = dialog.findViewById(R.id.spinner_hour);
        Spinner minute = dialog.findViewById(R.id.spinner_minute);
        Spinner amPm = dialog.findViewById(R.id.spinner_am_pm);
        // The stored 7:05 shows on a 12-hour clock as the two-digit strings "07" and "05" with
        // "AM".
        assertEquals("07", hour.getSelectedItem());
        assertEquals("05", minute.getSelectedItem());
        assertEquals("AM", amPm.getSelectedItem());

        // Position 12 with PM (position 1) must save "12:05", so 12 PM maps to hour 12 and not to
        // 0 or 24; the alarm hour confirms it.
        hour.setSelection(12);
        amPm.setSelection(1);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("12:05", defaults.getString("verTime", null));
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarms().get(0).triggerAtTime);
        assertEquals(12, at.get(java.util.Calendar.HOUR_OF_DAY));
    }

    @Test
    public void speechEngineFillsTheLanguageAndVoiceLists() {
        // Languages and voices are registered before the screen opens, so the engine the screen
        // creates sees them.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("fr", "FR"));
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-abc-local", Locale.FRANCE, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-def-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        defaults.edit().putString("pref_audio_lang", "fr").commit();
        SettingsFragment fragment = open();
        // Calls the engine's init listener with SUCCESS by hand; the lists are read only after it.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListPreference language = pref(fragment, "pref_audio_lang");
        assertTrue(new HashSet<>(java.util.Arrays.asList(language.getEntryValues())).contains("fr"));
        assertEquals("fr", language.getValue());
        ListPreference voice = pref(fragment, "pref_audio_voices");
        // Only the voice whose locale matches the chosen language "fr" is listed, one of the two
        // registered.
        assertEquals(1, voice.getEntries().length);
        // The label is the locale followed by the name's last two parts: "fr-fr-x-abc-local" gives
        // "fr_FR (abc local)".
        assertEquals("fr_FR (abc local)", voice.getEntries()[0].toString());
        // The value starts with the voice name and locale, separated by ";", and may carry more
        // after them.
        assertTrue(voice.getEntryValues()[0].toString().startsWith("fr-fr-x-abc-local;fr_FR;"));

        // The position of "en" is looked up at run time, because the entry order comes from the
        // engine.
        choose(language, java.util.Arrays.asList(language.getEntryValues()).indexOf("en"));
        assertEquals("en", defaults.getString("pref_audio_lang", null));
        // The same voice preference object is refilled with the English voice after the language
        // change.
        assertEquals("en_US (def local)", voice.getEntries()[0].toString());
    }

    @Test
    public void afterAPauseTheVoiceListComesFromALiveSpeechEngine() {
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-def-local", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, Collections.emptySet()));
        ActivityController<BriersAstray> screen = Robolectric.buildActivity(BriersAstray.class).setup();
        // After a pause and resume, the newest engine must still be running, and the voice list
        // must be built from it.
        screen.pause().resume();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(shadowOf(engine).isShutdown());
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference voice = ((SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container)).findPreference("pref_audio_voices");
        assertEquals("en_US (def local)", voice.getEntries()[0].toString());
    }

    @Test
    public void textSizeDialogStoresTheSizeAndReopensSettings() {
        pref(open(), "pref_text_size").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking position 2 stores fontSize 2.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(2, prefs.getInt("fontSize", 0));
        // The screen then starts a new copy of itself and finishes the current one.
        assertEquals(BriersAstray.class.getName(), nextStarted());
        assertTrue(settings.isFinishing());
    }

    /** Answers the system's permission dialog that the screen opened last. */
    private void answerPermissionDialog(String permission, int result) {
        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        // Skips other intents started for a result until the system permission request.
        while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(ask.intent.getAction())) {
            ask = shadowOf(settings).getNextStartedActivityForResult();
        }
        // Only the first requested permission is checked.
        assertEquals(permission, ask.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // Delivers the answer as the system dialog would: RESULT_OK, with the grant or refusal in
        // the results extra.
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, answer);
    }

    @Test
    public void permissionSwitchesAskForTheirPermissionAndARefusalTurnsThemOff() {
        SettingsFragment fragment = open();
        TwoStatePreference location = pref(fragment, "pref_perm_location");
        assertFalse(location.isChecked());
        location.performClick();
        answerPermissionDialog(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_DENIED);
        // A refusal turns the switch off, stores false and shows the permission_denied toast.
        assertFalse(location.isChecked());
        assertFalse(defaults.getBoolean("pref_perm_location", true));
        assertEquals(context.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());

        TwoStatePreference caller = pref(fragment, "pref_caller");
        // The caller switch is toggled off and on again, so the phone-state and overlay switches
        // are visible to click.
        caller.performClick();
        caller.performClick();
        TwoStatePreference state = pref(fragment, "pref_perm_state");
        state.performClick();
        answerPermissionDialog(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_DENIED);
        assertFalse(state.isChecked());
        assertFalse(defaults.getBoolean("pref_perm_state", true));

        TwoStatePreference overlay = pref(fragment, "pref_perm_overlay");
        // The overlay permission is asked through a system settings page rather than a permission
        // dialog; a cancelled result turns the switch off.
        overlay.performClick();
        Intent ask = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        shadowOf(settings).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertFalse(overlay.isChecked());
        assertFalse(defaults.getBoolean("pref_perm_overlay", true));
    }

    @Test
    public void callerSwitchShowsOrHidesItsPermissions() {
        SettingsFragment fragment = open();
        TwoStatePreference caller = pref(fragment, "pref_caller");
        // The caller switch starts checked, with its two permission switches shown.
        assertTrue(caller.isChecked());
        caller.performClick();
        assertFalse(pref(fragment, "pref_perm_state").isVisible());
        assertFalse(pref(fragment, "pref_perm_overlay").isVisible());
        caller.performClick();
        assertTrue(pref(fragment, "pref_perm_state").isVisible());
        assertTrue(pref(fragment, "pref_perm_overlay").isVisible());
    }

    @Test
    public void quickToolbarSwitchStartsAndStopsTheService() {
        TwoStatePreference toolbar = pref(open(), "pref_toolbar");
        // Switching on starts ToolbarService and stores toolbar_mode 1; switching off stops it and
        // stores 2.
        toolbar.performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(settings.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, prefs.getInt("toolbar_mode", 0));
        toolbar.performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(settings.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, prefs.getInt("toolbar_mode", 0));
    }

    @Test
    public void subscribeAndTheMenuJumpToTheOtherScreens() {
        SettingsFragment fragment = open();
        pref(fragment, "pref_subscribe").performClick();
        assertEquals(SubscriptionActivity.class.getName(), nextStarted());

        // Menu ids and target screens are matched by position in the two arrays.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_home, R.id.menu_ads};
        Class<?>[] targets = {FavoritesActivity.class, the.amplified.bible.free.screens.NotesActivity.class,
                HighlightedActivity.class, HomeActivity.class, SubscriptionActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(settings).clickMenuItem(items[i]));
            assertEquals(targets[i].getName(), nextStarted());
        }
        shadowOf(settings).clickMenuItem(R.id.menu_store);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), store.getComponent().getClassName());
        // The store and video entries open the same WebPageActivity, told apart by whoUrl "str" or
        // "vid".
        assertEquals("str", store.getStringExtra("whoUrl"));
        shadowOf(settings).clickMenuItem(R.id.menu_video);
        assertEquals("vid", shadowOf(settings).getNextStartedActivity().getStringExtra("whoUrl"));

        shadowOf(settings).clickMenuItem(R.id.menu_feedback);
        // Feedback opens a chooser; the mail intent itself is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(context.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
