/*
 * Builds the app's settings screen from one of two preference XML files, chosen by SDK level. It
 * hides entries according to stored flags and the SDK, then reacts to preference changes. Those
 * reactions request runtime permissions, schedule daily-verse alarms through the shared helper,
 * flip night mode and start or stop the toolbar service. A text-to-speech engine is created in
 * onCreatePreferences and again in onResume after onPause has shut it down; its onInit callback
 * fills the audio language and voice lists. The daily-verse time comes either from the platform
 * time picker, reported through onTimeSet, or from a custom spinner dialog on API 21 to 23. Both
 * paths pass an "hour:minute" string to scheduleAlarm together with the chosen frequency.
 */
package app.settings;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import dialogs.TextSizeDialog;
import pub.devrel.easypermissions.EasyPermissions;
import the.amplified.bible.free.BibleApplication;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.util.ToolbarService;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Four callback roles meet here: preference changes, time picker results, speech engine start-up,
 * and permission results that onRequestPermissionsResult forwards through EasyPermissions.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    /**
     * Shared singleton used for alarms, permission requests, window setup, feature flags and
     * per-class preferences.
     */
    private final AppHelper settingsHelper = AppHelper.INSTANCE;
    /**
     * Becomes true in onCreatePreferences when any autostart intent resolves to an activity, and
     * is never set back to false.
     */
    private boolean autostartAvailable = false;
    /**
     * These preference fields are assigned from findPreference in onCreatePreferences, so they
     * stay null until that runs or when the XML has no matching key.
     */
    private SwitchPreference locationPref, statePref, overlayPref;
    private ListPreference dailyVersesPref, audioLangPref, audioVoicesPref;
    /**
     * Created anew each time showTimePicker takes the spinner path; onDestroy dismisses the most
     * recent one.
     */
    private Dialog customTimeDialog;
    /**
     * Replaced in onResume after onPause nulls it; each new engine calls onInit, which rebuilds
     * the language and voice lists.
     */
    private TextToSpeech tts;
    private SharedPreferences defaultPrefs;
    /**
     * 1 means night mode off and 2 means on. It is stored under "modType" and read with 1 as the
     * default.
     */
    private int nightModeType;
    /**
     * Only set on SDK levels that use the platform picker; onDestroy dismisses it if one was
     * created.
     */
    private TimePickerDialog timePickerDialog;
    private Context context;
    private Activity activity;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Marks that the text size dialog was opened, so onStop and onDestroy know to close it.
     */
    private boolean textSizeChanged;
    /**
     * The daily-verse time as "hour:minute" text read from "verTime", shared by showTimePicker and
     * the "pref_daily_verses" handler.
     */
    private String verseTime;

    /**
     * Both bounds are inclusive, so isSdkInRange(21, 22) is true on API 21 and on API 22.
     */
    private static boolean isSdkInRange(int min, int max) {
        final int sdk = android.os.Build.VERSION.SDK_INT;
        return sdk >= min && sdk <= max;
    }

    /**
     * True only on API 21 and 22; showTimePicker also treats API 23 as needing the spinner dialog.
     */
    private static boolean isLollipopSdk() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    /**
     * Reads the saved verse time, splits it into hour and minute, and opens either the platform
     * 24-hour picker or a spinner dialog in 12-hour form. Both routes end in scheduleAlarm with
     * the "verTime" key.
     */
    private void showTimePicker() {
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", settingsHelper.getDefaultVerseTime());
        // A stored "0:00" is handled the same as a missing value and replaced with the helper's
        // default time.
        if (verseTime.equals("0:00")) verseTime = settingsHelper.getDefaultVerseTime();
        final String delims = ":";
        // The text must be hour then minute, for example "7:30" gives hour 7 and minute 30. A part
        // that is not a number makes parseInt throw NumberFormatException.
        final String[] convTime = verseTime.split(delims);
        final int minute = Integer.parseInt(convTime[1]);
        final int hour = Integer.parseInt(convTime[0]);
        // The platform picker is used on every level except API 21, 22 and 23, which get the
        // spinner dialog below.
        if (!SettingsFragment.isLollipopSdk() && android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.M) {
            // Theme 0 leaves the dialog on the context's default theme, and the final true asks
            // for the 24-hour view; the choice arrives in onTimeSet.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            // The dialog is shown only while a host activity exists and is not finishing;
            // otherwise it is built but never displayed.
            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        } else {
            // Converts the 24-hour value for the spinners, for example 15 becomes hour 3 with "PM"
            // and 9 stays 9 with "AM".
            String amPm;
            int hr = hour;
            if (hr > 12) {
                hr = hr - 12;
                amPm = "PM";
            } else {
                amPm = "AM";
            }
            // Pads to two digits so the text equals a spinner entry, for example 3 becomes "03".
            // getPosition compares whole strings, so "3" would not match.
            String hrS = hr < 10 ? "0" + hr : String.valueOf(hr);
            String minS = minute < 10 ? "0" + minute : String.valueOf(minute);
            // Thirteen hour entries, "00" through "12".
            ArrayList<String> hours = new ArrayList<String>();
            for (int i = 0; i <= 12; i++) {
                String temp = Integer.toString(i);
                if (i < 10) {
                    temp = "0" + temp;
                }
                hours.add(temp);
            }
            final ArrayAdapter<String> adapterHour = new ArrayAdapter<String>(context, R.layout.spinner_item, hours);
            ArrayList<String> minutes = new ArrayList<String>();
            // Sixty minute entries, "00" through "59".
            for (int i = 0; i <= 59; i++) {
                String temp = Integer.toString(i);
                if (i < 10) {
                    temp = "0" + temp;
                }
                minutes.add(temp);
            }
            final ArrayAdapter<String> adapterMinute = new ArrayAdapter<String>(context, R.layout.spinner_item, minutes);
            ArrayList<String> amandpm = new ArrayList<>();
            amandpm.add("AM");
            amandpm.add("PM");
            final ArrayAdapter<String> adapteramandpm = new ArrayAdapter<String>(context, R.layout.spinner_item, amandpm);
            // A cancellable dialog styled by popupRationaleStyle that holds the three spinners and
            // the two buttons.
            customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
            customTimeDialog.setCancelable(true);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with no parent; the window size is set after setContentView below.
            final LinearLayout inflatedLayout = (LinearLayout) layoutInflater.inflate(R.layout.dialog_time_picker, null);
            final Spinner hourSpinner = inflatedLayout.findViewById(R.id.spinner_hour);
            hourSpinner.setAdapter(adapterHour);
            final Spinner minuteSpinner = inflatedLayout.findViewById(R.id.spinner_minute);
            minuteSpinner.setAdapter(adapterMinute);
            final Spinner amPmSpinner = inflatedLayout.findViewById(R.id.spinner_am_pm);
            amPmSpinner.setAdapter(adapteramandpm);
            // Preselects the current time; for 15:05 the spinners show "03", "05" and "PM".
            int position = adapterHour.getPosition(hrS);
            hourSpinner.setSelection(position);
            position = adapterMinute.getPosition(minS);
            minuteSpinner.setSelection(position);
            position = adapteramandpm.getPosition(amPm);
            amPmSpinner.setSelection(position);
            ((Button) inflatedLayout.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    customTimeDialog.dismiss();
                }
            });
            ((Button) inflatedLayout.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // parseInt drops the padding ("07" gives 7), PM adds 12 below 12, so "03" PM is
                    // saved as 15 and "12" PM as 12. The minute text keeps its padding, e.g. "15:05".
                    int alarm_h = Integer.parseInt(hourSpinner.getSelectedItem().toString());
                    String alarm_amPm = amPmSpinner.getSelectedItem().toString();
                    if (alarm_amPm.equals("PM") && alarm_h < 12) {
                        alarm_h = alarm_h + 12;
                    }
                    // An alarm is scheduled only for frequency "0" (daily) or "1" (weekly); any
                    // other value just closes the dialog.
                    if (dailyVersesPref.getValue().equals("0")) {
                        settingsHelper.scheduleAlarm(1, alarm_h + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", "mantledesce.RepenHandker", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        settingsHelper.scheduleAlarm(1, alarm_h + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", "mantledesce.RepenHandker", 1, "verTime");
                    }
                    customTimeDialog.dismiss();
                }
            });
            customTimeDialog.setContentView(inflatedLayout);
            // getWindow can return null, so the full-width, wrap-height layout is applied only
            // when a window exists.
            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            if (activity != null && !activity.isFinishing()) {
                customTimeDialog.show();
            }
        }
    }

    /**
     * Fills the audio language list with every available locale the speech engine accepts. Each
     * entry's stored value is the locale's toString form, such as "en_US", and its label is the
     * display name. When nothing is saved yet, the default language is applied.
     */
    private void populateLanguages() {
        //Gathers all available languages on device into list:
        final List<SortableEntry> entries = new ArrayList<>();
        final Locale[] allLocales = Locale.getAvailableLocales();
        for (Locale loc : allLocales) {
            try {
                //Keep only locales the speech engine supports:
                if (tts != null && tts.isLanguageAvailable(loc) == TextToSpeech.LANG_AVAILABLE) {
                    // Raises only the first character of the display name and keeps the rest as
                    // returned.
                    final String language = loc.getDisplayName().substring(0, 1).toUpperCase() + loc.getDisplayName().substring(1); // Capitalized 1st letter
                    entries.add(new SortableEntry(String.valueOf(loc), language));
                }
            } catch (MissingResourceException e) {
                //continue
            }
        }
        // Orders entries by label without regard to case, so the two arrays built next are aligned
        // by index.
        Collections.sort(entries, SortableEntry.comparator);
        final CharSequence[] finalLanguageList;
        final CharSequence[] finalLanguageCode;

        finalLanguageList = new CharSequence[entries.size()];
        finalLanguageCode = new CharSequence[entries.size()];
        for (int i = 0; i < finalLanguageList.length; i++) {
            finalLanguageList[i] = entries.get(i).label;
            finalLanguageCode[i] = entries.get(i).value;
        }
        // With no matches, the preference keeps the entries and enabled state it had from the XML.
        if (finalLanguageList.length > 0) {
            audioLangPref.setEntries(finalLanguageList);
            audioLangPref.setEntryValues(finalLanguageCode);
            audioLangPref.setEnabled(true);
        }
        //If no language is saved yet, use the default one:
        String language = defaultPrefs.getString("pref_audio_lang", null);
        if (language == null) {
            // setValue persists the default, so the saved language that populateVoices reads
            // afterwards is no longer empty.
            audioLangPref.setValue(getString(R.string.default_audio_lang));
        }
    }

    /**
     * On API 21 and above, lists the engine's voices whose locale starts with the language part of
     * the saved audio language. For example "en_US" is cut to "en", so voices for "en_GB" are
     * listed too. Below API 21 the voice preference is hidden.
     */
    private void populateVoices() {
        if (tts != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            final List<SortableEntry> entries = new ArrayList<>();
            try {
                // A null voice set starts the engine's install-data activity and leaves the list
                // empty.
                final Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice voice : voices) {
                        // The saved language is read inside the loop; only the text before the
                        // first "_" is used for the prefix test.
                        String defLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_audio_lang));
                        if (defLang.contains("_")) {
                            defLang = defLang.split("_")[0];
                        }
                        if (voice.getLocale().toString().startsWith(defLang)) {
                            // The stored value joins name, locale, quality, latency, network need
                            // and features with ";"; the label starts as the bare voice name.
                            final String voiceInfo = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                            entries.add(new SortableEntry(voiceInfo, voice.getName()));
                        }
                    }
                } else {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);
                }
            } catch (Exception ignored) {
            }
            Collections.sort(entries, SortableEntry.comparator);

            final CharSequence[] finalVoiceList = new CharSequence[entries.size()];
            final CharSequence[] finalVoiceCode = new CharSequence[entries.size()];
            for (int i = 0; i < finalVoiceList.length; i++) {
                // Each label check works on the result of the previous one. For example a name
                // "en-us-x-abc-local" passes the "-x-" check and becomes "en_US (" plus
                // formatVoiceName("abc local") plus ")".
                String value = entries.get(i).label;
                // A label like "en-us#male_1-local" splits into "en-us" and "male 1 local", giving
                // "en_US (" plus the formatted name plus ")".
                if (value.contains("#")) {
                    String[] localeName = value.split("#");
                    String voiceName = localeName[1].replace("_", " ").replace("-", " ");
                    String[] langCou = localeName[0].split("-");
                    value = langCou[0] + "_" + (langCou[1].toUpperCase()) + " " + ("(" + settingsHelper.formatVoiceName(voiceName)) + ")";
                }
                if (value.contains("-x-")) {
                    String[] localeName = value.split("-x-");
                    String[] langCou = localeName[0].split("-");
                    String voiceName = localeName[1].replace("-", " ");
                    value = langCou[0] + "_" + (langCou[1].toUpperCase()) + " " + ("(" + settingsHelper.formatVoiceName(voiceName)) + ")";
                }
                // A label that still holds "-" is rebuilt by part count. "en-us" gives "en (" plus
                // formatVoiceName("us") plus ")", and "en-US-standard" gives "en_US (" plus the
                // formatted "standard" plus ")". Other counts are left unchanged.
                if (value.contains("-")) {
                    String[] parts = value.split("-");
                    if (parts.length == 2) {
                        value = parts[0] + " " + ("(" + settingsHelper.formatVoiceName(parts[1])) + ")";
                    } else if (parts.length == 3) {
                        value = parts[0] + "_" + parts[1] + " " + ("(" + settingsHelper.formatVoiceName(parts[2])) + ")";
                    }
                }
                finalVoiceList[i] = value;
                // The value comes from the same sorted entry as the label, so each shown name
                // stays paired with its full voice info.
                finalVoiceCode[i] = entries.get(i).value;
            }
            if (finalVoiceList.length > 0) {
                audioVoicesPref.setEntries(finalVoiceList);
                audioVoicesPref.setEntryValues(finalVoiceCode);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * context is cleared again in onDetach. onCreatePreferences falls back to the application context
     * when it is null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Group dividers are enabled on the menu before the items are inflated into it.
        MenuCompat.setGroupDividerEnabled(menu, true);
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);
        //Hide store and video items unless enabled:
        if (!settingsHelper.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }
        if (!settingsHelper.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }
        settingsItem.setVisible(false);
    }

    /**
     * Stops speech, closes the text size dialog if it was opened, and closes whichever time dialog was
     * ever created. The null checks cover a picker that was never opened.
     */
    @Override
    public void onDestroy() {
        // After onPause has nulled the field this call does nothing. Otherwise it stops the engine
        // that onDestroyView may already have shut down.
        shutdownSpeech(tts);
        if (textSizeChanged) {
            TextSizeDialog.INSTANCE.close();
        }
        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops and shuts down the engine but keeps the field, so onDestroy and onDetach may
        // repeat the same calls on it.
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This is the last point where the engine is stopped; context is cleared after it, so
        // later callbacks that read context get null.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item logs a "Conf menu" click and then opens a screen or chooser; handled
        // items return true.
        Intent myIntent;
        // Handle item selection
        if (item.getItemId() == R.id.menu_fav) {
            analytics.logEvent(context, "Conf menu", "Click", "Favorites");
            myIntent = new Intent(activity, FavoritesActivity.class);
            activity.startActivity(myIntent);
            return true;
        } else if (item.getItemId() == R.id.menu_notes) {
            analytics.logEvent(context, "Conf menu", "Click", "Notes");
            myIntent = new Intent(activity, NotesActivity.class);
            activity.startActivity(myIntent);
            return true;
        } else if (item.getItemId() == R.id.menu_high) {
            analytics.logEvent(context, "Conf menu", "Click", "High");
            myIntent = new Intent(activity, HighlightedActivity.class);
            activity.startActivity(myIntent);
            return true;
        } else if (item.getItemId() == R.id.menu_feedback) {
            analytics.logEvent(context, "Conf menu", "Click", "Feedback");
            // The mail intent takes its recipient and subject from resources, with the package
            // name appended to the subject after ": ". The chooser lets the user pick the mail
            // app.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
            emailIntent.setType("message/rfc822");
            Intent open = Intent.createChooser(emailIntent, getResources().getString(R.string.feedback_chooser_title));
            startActivity(open);
            return true;
        } else if (item.getItemId() == R.id.menu_store) {
            analytics.logEvent(context, "Conf menu", "Click", "Store");
            settingsHelper.openFeature(context, "str");
            return true;
        } else if (item.getItemId() == R.id.menu_video) {
            analytics.logEvent(context, "Conf menu", "Click", "Video");
            settingsHelper.openFeature(context, "vid");
            return true;
        } else if (item.getItemId() == R.id.menu_ads) {
            analytics.logEvent(context, "Conf menu", "Click", "Remove ads");
            String strWeb = context.getResources().getString(R.string.remove_ads_web);
            String strGoog = context.getResources().getString(R.string.remove_ads_google);
            // The subscription screen opens only when both strings are non-empty, but the click is
            // consumed either way.
            if (!(strWeb.equals("") || strGoog.equals(""))) { //If both values have been initialized properly.
                myIntent = new Intent(activity, SubscriptionActivity.class);
                activity.startActivity(myIntent);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_home) {
            analytics.logEvent(context, "Conf menu", "Click", "Home");
            myIntent = new Intent(activity, HomeActivity.class);
            activity.startActivity(myIntent);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation calls the activity's back handling and then still passes the item to
            // the superclass.
            activity.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //Un-registers this class with the SharedPreferences object from PreferenceManager:
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // The field is nulled after shutdown so that onResume builds a fresh engine.
        shutdownSpeech(tts);
        tts = null;
    }

    /**
     * Registration here pairs with unregistration in onPause, and so does a new speech engine for
     * the one that onPause shut down.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Registers this class with the SharedPreferences object from PreferenceManager:
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        if (tts == null) tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
    }

    @Override
    public void onStop() {
        // Closes the text size dialog whenever the screen stops, once that dialog has been opened.
        super.onStop();
        if (textSizeChanged) {
            TextSizeDialog.INSTANCE.close();
        }
    }

    /**
     * Works on the passed engine only and does not null the field, so callers that need a new
     * engine must clear it themselves.
     */
    private void shutdownSpeech(TextToSpeech tts) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Loads the preference XML, applies the stored font scale, and sets which preferences are
     * visible from stored flags, SDK level and autostart support. It then starts the speech
     * engine, registers the change listener and attaches the click handlers. Several later steps
     * depend on the fields found here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final int preferenceFile;
        // API 21 and above load pref; older levels load pref_low. The branch below casts to
        // SwitchPreference or CheckBoxPreference to match.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            preferenceFile = R.xml.pref;
        } else {
            preferenceFile = R.xml.pref_low;
        }
        setHasOptionsMenu(true);
        addPreferencesFromResource(preferenceFile);
        // Before attachment context is null, so the application context is used instead.
        if (context == null) {
            context = BibleApplication.getAppContext();
        }
        if (getActivity() != null) {
            settingsHelper.setupWindow(context, getActivity().getWindow());
        }
        // A preference file obtained through the helper by this class's simple name, separate from
        // the default preferences in defaultPrefs.
        SharedPreferences settings = settingsHelper.getPreferences(context, getClass().getSimpleName());
        nightModeType = settings.getInt("modType", 1);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        final int fontSize = settings.getInt("fontSize", 0);
        // Both defaults come from string resources parsed as integers; a value that is not a
        // number throws when parsed.
        int state = settings.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
        int find = settings.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        // The cast needs the XML entry to be a SwitchPreference, or a ClassCastException is
        // thrown.
        final Preference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        // set font size:
        final String fontText = "1." + fontSize + "f";
        final float fontSizeF = Float.parseFloat(fontText);
        settingsHelper.applyFontScale(context, getResources().getConfiguration(), fontSizeF);
        // The state preference starts hidden at every level; only a "pref_caller" change shows it
        // again.
        if (statePref != null) {
            statePref.setVisible(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Preference navBarPref = (SwitchPreference) findPreference("pref_toolbar");
            final Preference callerPref = (SwitchPreference) findPreference("pref_caller");
            final Preference nightModePref = (SwitchPreference) findPreference("pref_night_mode");
            if (navBarPref != null) {
                // A stored toolbar value of 0 hides the toolbar toggle; any other value leaves it
                // visible.
                int toolbar = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
                if (toolbar == 0) {
                    navBarPref.setVisible(false);
                }
            }
            // When state is 0, the caller and overlay toggles go through setVisible(false).
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            // With type 2 the night mode toggle is checked; the TwoStatePreference cast fits both
            // the switch and the checkbox form.
            if (nightModeType == 2) {
                if (nightModePref != null) {
                    ((TwoStatePreference) nightModePref).setChecked(true);
                }
            }
        } else {
            final Preference navBarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            final Preference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            final Preference nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");
            if (navBarPref != null) {
                int toolbar = settings.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
                if (toolbar == 0) {
                    navBarPref.setVisible(false);
                }
            }
            if (state == 0) {
                if (callerPref != null) {
                    callerPref.setVisible(false);
                }
                if (statePref != null) {
                    statePref.setVisible(false);
                }
                if (overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }
            if (nightModeType == 2) {
                if (nightModePref != null) {
                    ((TwoStatePreference) nightModePref).setChecked(true);
                }
            }
        }
        // Below API 23 all permission preferences and their category are hidden. From API 23 on,
        // only a stored find of 0 hides the location toggle.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (locationPref != null) {
                locationPref.setVisible(false);
            }
            if (statePref != null) {
                statePref.setVisible(false);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if (autostartPref != null) {
                autostartPref.setVisible(false);
            }
            final Preference catPerms = (PreferenceCategory) findPreference("pref_permissions");
            if (catPerms != null) {
                catPerms.setVisible(false);
            }
        } else {
            if (find == 0) {
                locationPref.setVisible(false);
            }
        }
        // The first autostart intent that resolves with MATCH_DEFAULT_ONLY marks autostart as
        // available and ends the search.
        for (Intent intent : settingsHelper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }
        if (autostartPref != null) {
            autostartPref.setVisible(autostartAvailable);
        }
        // Built here, so the first onResume sees a non-null engine and does not create a second
        // one; onInit fills the lists once the engine is ready.
        tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");
        analytics.logScreen(activity, "Settings");
        // The listener is registered here as well as in onResume; onPause unregisters it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
        final Preference verseTimePref = findPreference("btnDateFilter");
        if (verseTimePref != null) {
            // Returning false lets the preference continue its own click handling after the picker
            // opens.
            verseTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        }
        final Preference pref9 = findPreference("pref_subscribe");
        if (pref9 != null) {
            pref9.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                    Intent myIntent = new Intent(activity, SubscriptionActivity.class);
                    SettingsFragment.this.startActivity(myIntent);
                    return true;
                }
            });
        }
        final Preference textSizePref = findPreference("pref_text_size");
        if (textSizePref != null) {
            textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    TextSizeDialog.INSTANCE.show(context, 1, 1, 1, 1, "", 7);
                    // Once set, this flag is never cleared, so every later onDestroy and onStop closes
                    // the text size dialog.
                    textSizeChanged = true;
                    return true;
                }
            });
        }
        // Hide the permissions category when none of its preferences is shown:
        if (statePref != null && (!statePref.isVisible()) && (autostartPref != null && (!autostartPref.isVisible()))
                && (locationPref != null && !locationPref.isVisible()) && (overlayPref != null && !overlayPref.isVisible())) {
            PreferenceCategory catPerms = findPreference("pref_permissions");
            if (catPerms != null) {
                catPerms.setVisible(false);
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Codes 25 and 35 match the ones passed to buildPermissionRequest for location and phone
        // state. A denial stores false and unchecks the toggle.
        if (requestCode == 25) {//location
            analytics.logEvent(context, "Permission", "Location", "Denied");
            defaultPrefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPref.setChecked(false);
        } else if (requestCode == 35) {//state
            analytics.logEvent(context, "Permission", "State", "Denied");
            defaultPrefs.edit().putBoolean("pref_perm_state", false).apply();
            statePref.setChecked(false);
        }
        // The denial toast is shown for any request code, including codes other than 25 and 35.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // A grant is only logged, because the toggle was already on when the request was made.
        if (requestCode == 25) {//location
            analytics.logEvent(context, "Permission", "Location", "Granted");
        } else if (requestCode == 35) {//state
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    /**
     * onInit is used by tts for text to speech
     *
     */
    @Override
    public void onInit(int status) {
        // The status argument is not checked. Languages are filled first because populateVoices
        // reads the saved language, which populateLanguages may have just set to the default.
        populateLanguages();
        populateVoices(); //Update voices based on current language
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Each key is tested separately, so one call runs only the block whose key matches.
        SharedPreferences settings = settingsHelper.getPreferences(BibleApplication.getAppContext(), getClass().getSimpleName());
        if (key.equals("pref_perm_location")) {
            // A missing value counts as on; turning a toggle on asks for the permission only when
            // it is not already held.
            boolean perm = prefs.getBoolean("pref_perm_location", true);
            if (perm) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(settingsHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                CharSequence text = getResources().getText(R.string.permission_off);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, String.valueOf(text), duration);
                toast.show();
            }
        }
        if (key.equals("pref_perm_state")) {
            boolean perm = prefs.getBoolean("pref_perm_state", true);
            if (perm) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(settingsHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                CharSequence text = getResources().getText(R.string.permission_off);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context, String.valueOf(text), duration);
                toast.show();
            }
        }
        if (key.equals("pref_perm_overlay")) {
            boolean perm = prefs.getBoolean("pref_perm_overlay", true);
            if (perm) {
                // The overlay request's outcome is checked in onActivityResult, which unchecks the
                // toggle when the permission is still missing.
                settingsHelper.requestOverlayPermission(context, this);
            }
        }
        if (key.equals("pref_perm_autostart")) {
            // Runs whenever the toggle changes in either direction: the first resolvable autostart
            // intent is started and "chinesePermission" is set to 1.
            for (Intent intent : settingsHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    settings.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }
        if (key.equals("pref_toolbar")) {
            // The enabled state comes from the helper rather than from prefs; toolbar_mode is
            // stored as 2 when off and 1 when on.
            boolean enableToolbar = settingsHelper.isToolbarEnabled(context);
            if (!enableToolbar) {
                //Toolbar disabled: stop its service
                context.stopService(new Intent(context, ToolbarService.class));
                settings.edit().putInt("toolbar_mode", 2).apply();
            } else {
                settings.edit().putInt("toolbar_mode", 1).apply();
                settingsHelper.showToolbarNotification(context);
            }
            analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(enableToolbar));
        }
        if (key.equals("pref_caller")) {
            // The caller toggle shows or hides the state and overlay toggles together, with a
            // missing value counting as on.
            boolean caller = prefs.getBoolean("pref_caller", true);
            if (statePref != null) {
                statePref.setVisible(caller);
            }
            if (overlayPref != null) {
                overlayPref.setVisible(caller);
            }
        }
        if (key.equals("pref_night_mode")) {
            analytics.logEvent(BibleApplication.getAppContext(), "Preferences", "Action", "NightMode");
            // Any change flips the stored mode, whatever the new checked value is. For example 1
            // becomes 2 and applies MODE_NIGHT_YES, while any value other than 1 becomes 1 with
            // MODE_NIGHT_NO.
            if (nightModeType != 1) {
                nightModeType = 1;
                settings.edit().putInt("modType", nightModeType).apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                nightModeType = 2;
                settings.edit().putInt("modType", nightModeType).apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        }
        if (key.equals("pref_audio_voices")) {
            if (audioVoicesPref != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                final SharedPreferences.Editor editor = prefs.edit();
                // Writes the list's current value back under the same key on API 21 and above.
                editor.putString("pref_audio_voices", audioVoicesPref.getValue()); //Always save the selected voice
                editor.apply();
            }
        }
        if (key.equals("pref_audio_lang")) {
            // A language change rebuilds the voice list for the new language prefix.
            populateVoices(); //Update voices based on newly selected language
        }
        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                // Reschedules at the saved time whenever the frequency changes. The minute is
                // passed without padding, so "7:05" gives hour 7, minute 5 and the string "7:5".
                verseTime = prefs.getString("verTime", settingsHelper.getDefaultVerseTime());
                if (verseTime.equals("0:00")) verseTime = settingsHelper.getDefaultVerseTime();
                final String delims = ":";
                final String[] convTime = verseTime.split(delims);
                final int minute = Integer.parseInt(convTime[1]);
                final int hour = Integer.parseInt(convTime[0]);
                // "2" still calls scheduleAlarm, with "never"; any value other than "0", "1" or
                // "2" schedules nothing.
                switch (dailyVersesPref.getValue()) {
                    case "0": // Day
                        settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "day", "mantledesce.RepenHandker", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1": // Week
                        settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "week", "mantledesce.RepenHandker", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2": // Never
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        settingsHelper.scheduleAlarm(1, hour + ":" + minute, context, "never", "mantledesce.RepenHandker", 1, "verTime");
                        break;
                }
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        // Called by the platform picker. The minute is not padded, so 7 and 5 give "7:5", and
        // frequency "2" schedules nothing.
        if (dailyVersesPref.getValue().equals("0")) { // Day
            settingsHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "mantledesce.RepenHandker", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) { // Week
            settingsHelper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "mantledesce.RepenHandker", 1, "verTime");
        }
    }

    /**
     * Unchecks the overlay preference when the overlay permission is missing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check runs for every activity result, whatever its request code, and does nothing
        // below API 23.
        if ((android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(
                context.getApplicationContext()))) {
            defaultPrefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
        }
        // The superclass is called after the overlay check, in every case.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Used to sort display list alphabetically
     */
    static class SortableEntry implements Comparable<SortableEntry> {
        /**
         * Compares only labels: both are uppercased and then compared ignoring case. Equal labels
         * tie, and Collections.sort is stable, so tied entries keep the order they were added in.
         */
        public static Comparator<SortableEntry> comparator = new Comparator<SortableEntry>() {

            @Override
            public int compare(SortableEntry entry1, SortableEntry entry2) {
                final String key1 = entry1.getLabel().toUpperCase();
                final String key2 = entry2.getLabel().toUpperCase();
                return key1.compareToIgnoreCase(key2);
            }
        };
        /**
         * The value is what gets stored in the preference; the label is what the list shows.
         */
        private final String value;
        private final String label;

        SortableEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * Natural ordering treats every pair as equal, so the sorts in this file pass comparator
         * instead.
         */
        @Override
        public int compareTo(SortableEntry another) {
            return 0;
        }

        public String getLabel() {
            return label;
        }
    }
}
