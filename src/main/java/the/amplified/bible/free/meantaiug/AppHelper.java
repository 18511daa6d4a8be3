/*
 * Serves the screens, dialogs and receivers through the single INSTANCE. It reads and writes
 * preferences, applies night mode and font scale, maps mark colours to codes and opens the chapter
 * readers with the standard extras. It also schedules the daily-verse alarm, builds and saves
 * verse images and shows the rating and exit prompts. Stored values live in two places: the
 * "BiblePreferences" file returned by getPreferences, and the default preferences, which hold the
 * settings-screen values and the alarm time and frequency. In-memory flags go to AppState, and
 * every openChapter overload ends in the one that takes an Intent, so each reader gets the same
 * set of extras.
 */
package the.amplified.bible.free.meantaiug;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;
import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.activities.VersesActivity;
import the.amplified.bible.free.ui.ChapterActivity;
import the.amplified.bible.free.util.ToolbarService;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.vujsplane.WebPageActivity;

/**
 * The app's shared helper: preferences, settings, sharing, colour marks, navigation, the daily
 * verse alarm and the small prompts.
 */
public class AppHelper {

    /**
     * The only instance, since the constructor is private; it keeps no per-caller state.
     */
    public static final AppHelper INSTANCE = new AppHelper();

    // Mark colours by code 1..10 (0 = unmarked). Both screen families name the same ten colours.
    private static final String[] MARK_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * getColorIndex looks here only after a name is missing from MARK_NAMES; the name at position
     * i still yields code i + 1, but getColorName always answers from MARK_NAMES.
     */
    private static final String[] MARK_NAMES_OTHER = {"ghastenWallo", "pbetrayEnthron", "smarriePhilip",
            "cqvcwArtaxe", "earrowsGrows", "agraceJourne", "oseverWtxbu", "xmorningWithi", "kofferinEleaza",
            "ihadraSevere"};

    // Verse image backgrounds; a background id is an index into this array.
    private static final int[] BACKGROUNDS = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,
            R.drawable.bg4, R.drawable.bg5};

    /**
     * addShortcut stores this number under "ShorcutInstalled" after requesting the pin, and
     * getShortcutVersion returns it, so the two can be compared.
     */
    private static final int SHORTCUT_VERSION = 1;

    // Vendor screens that let the user allow the app to start on boot.
    public final Intent[] autostartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"))
    };

    private AppHelper() {
    }

    // ---------------------------------------------------------------- preferences and settings

    /**
     * The app keeps one preferences file; the name passed by callers does not pick another one.
     */
    public SharedPreferences getPreferences(Context context, String name) {
        // Whatever name is passed, the same file comes back, so keys written through here are the
        // ones ChapterDialog, TextSizeDialog and AppManager use directly, such as "last" + book
        // name and "fontSize".
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void applySettings(Context context) {
        // Without a stored "modType" the value 1 is used, which AppCompatDelegate defines as
        // MODE_NIGHT_NO, so the app starts in light mode; setDefaultNightMode applies to every
        // activity of the process.
        AppCompatDelegate.setDefaultNightMode(getPreferences(context, "AppHelper").getInt("modType", 1));
        AppState.settingsInitialized = true;
    }

    public boolean isInitialized(Context context) {
        // True only after applySettings has run in this process; the flag lives in memory, so it
        // is false again after a restart.
        return AppState.settingsInitialized;
    }

    public void initDefaults(Context context) {
        // With readAgain false, the library writes the defaults from R.xml.pref only the first
        // time and never replaces a value the user has already set.
        PreferenceManager.setDefaultValues(context, R.xml.pref, false);
        AppState.defaultsInitialized = true;
    }

    // No analytics or crash service exists here, so there is nothing to start.
    public void initServices(Context context) {
        AppState.servicesInitialized = true;
    }

    public void initSecondaryServices(Context context) {
        AppState.secondaryServicesInitialized = true;
    }

    public void register(Context context) {
    }

    public void setupWindow(Context context, Window window) {
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // The caller's Configuration object is changed in place, not copied.
        configuration.fontScale = scale;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // sp sizes are multiplied by scaledDensity, so this line carries the scale into text: with
        // density 2.0 and scale 1.2, a 10 sp text becomes 24 px.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Only text measured after this update uses the new scale; views already laid out keep
        // their size, which is why TextSizeDialog reopens the calling screen.
        context.getResources().updateConfiguration(configuration, metrics);
    }

    public boolean isEnabled(Context context) {
        // Reads the default preferences, not "BiblePreferences"; a key that was never written
        // counts as on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true);
    }

    public boolean isToolbarEnabled(Context context) {
        // Also from the default preferences, but unlike pref_caller an unset key counts as off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void showToolbarNotification(Context context) {
        // If ToolbarService is already running, the system delivers this start to the running
        // instance instead of creating a second one.
        context.startService(new Intent(context, ToolbarService.class));
    }

    public void requestOverlayPermission(Context context, Fragment fragment) {
        // Opens the system screen where the user allows drawing over other apps for this package;
        // the answer arrives in the fragment's onActivityResult with request code 1, not in an
        // activity's.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        fragment.startActivityForResult(intent, 1);
    }

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The request is tied to the fragment, so the permission result is delivered to that
        // fragment under requestCode.
        return new PermissionRequest.Builder(fragment, requestCode, permission).build();
    }

    public String formatVoiceName(String voiceName) {
        return voiceName;
    }

    public String getDeviceId(Context context) {
        // ANDROID_ID comes from the system settings; on Android 8 and later it differs for each
        // app signing key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // ---------------------------------------------------------------- app state

    public void setRunning(Context context, boolean running) {
        // In memory only: showExitPrompt clears it before closing the app, and a new process
        // starts with it true again, as AppState declares.
        AppState.appRunning = running;
    }

    public void setActivityActive(boolean active, Activity activity) {
        // AppState holds one flag for all screens, so with several screens the last one to call
        // decides its value.
        AppState.activityVisible = active;
    }

    public boolean shouldFinish(Activity activity) {
        return false;
    }

    public boolean isMainFlagSet(Context context) {
        // Pairs with setMainFlag; the flag lives in memory only and starts false in each process.
        return AppState.mainFlag;
    }

    public void setMainFlag(Context context, boolean value) {
        AppState.mainFlag = value;
    }

    // ---------------------------------------------------------------- text

    // Texts and keys are used as they are stored.
    public String decode(String text, String key) {
        return text;
    }

    public String encrypt(String text) {
        return text;
    }

    /**
     * Dates are stored as "yyyy-MM-dd HH:mm:ss"; they are shown as a medium date.
     */
    public String formatDate(String date) {
        // Parsing uses the device locale and only needs the start of the string to match, so text
        // after the seconds is ignored; the time of day is dropped from the result.
        try {
            return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date));
        } catch (ParseException e) {
            // A string that does not match the stored pattern is shown as it is.
            return date;
        }
    }

    /**
     * "FB" is the quote of a Facebook share, which carries the link itself; the other kinds end
     * with the store link of the app.
     */
    public String buildShareText(Context context, String kind, String bookName, String chapter, String verse, String text) {
        // With text In the beginning, bookName Genesis, chapter 1 and verse 1, this gives the text
        // in double quotes followed by Genesis 1:1.
        String shareText = "\"" + text + "\" " + bookName + " " + chapter + ":" + verse;
        // The comparison is exact and case-sensitive, and kind must not be null.
        if (kind.equals("FB")) {
            return shareText;
        }
        // Every other kind gets a new line and the store page address built from this app's
        // package name.
        return shareText + "\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public float fitTextSize(int textSizeSp, String text) {
        return textSizeSp;
    }

    // ---------------------------------------------------------------- messages, network, packages

    public void showMessage(Context context, View root, String message, String length, int kind) {
        // length must not be null; only the exact string "LONG" selects the long toast, and any
        // other value, "long" included, gives the short one.
        Toast.makeText(context, message, length.equals("LONG") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives false here; a
        // connected network counts even if it cannot reach the internet.
        return info != null && info.isConnected();
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // A thrown NameNotFoundException is the absent case; any return from getPackageInfo
            // counts as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramEnabled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookEnabled(Context context) {
        return true;
    }

    public boolean shouldShowSpeechNotice(Context context) {
        return true;
    }

    // ---------------------------------------------------------------- lists, colour marks, sizes

    /**
     * The row view at a list position (header rows included); rows off screen are built by the
     * adapter.
     */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        // Example: first visible 5 with 4 children gives last 8, so position 7 returns child 2.
        // Position 10 is off screen and gets a fresh view from the adapter with no convertView;
        // that view is not attached, so changes to it are not seen on screen.
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public int getColorIndex(String name) {
        // Example: SoftBlue sits at index 1 in MARK_NAMES and yields code 2; a name in neither
        // array, or null, gives indexOf -1 and so code 0, the unmarked code.
        int index = Arrays.asList(MARK_NAMES).indexOf(name);
        if (index < 0) {
            index = Arrays.asList(MARK_NAMES_OTHER).indexOf(name);
        }
        return index + 1;
    }

    public String getColorName(int code) {
        // code must be 1..10: code 2 gives SoftBlue, while code 0, the unmarked value, falls
        // outside the array and throws ArrayIndexOutOfBoundsException.
        return MARK_NAMES[code - 1];
    }

    public int getColorByName(Context context, String name) {
        // The name is looked up as a colour resource of this package; getIdentifier returns 0 for
        // an unknown name, and getColor then throws Resources.NotFoundException.
        return ContextCompat.getColor(context, context.getResources().getIdentifier(name, "color", context.getPackageName()));
    }

    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        // ArgbEvaluator blends alpha, red, green and blue separately, so the view passes through
        // mixed colours instead of jumping; the last frame leaves toColor as the background.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        // duration is in milliseconds.
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Blocks touches on the view for the given time, so a second tap cannot restart a load.
     */
    public void animateView(final View view, int duration) {
        // A second call before the time ends does not extend it: the first posted runnable
        // re-enables the view when its own delay runs out.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, duration);
    }

    public int dpToPx(Context context, float dp) {
        // Example: at density 2.625, 16 dp is 42 px; rounding can make a round trip through pxToDp
        // inexact.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // Example: 42 px at density 2.625 is 16 dp, but 1 dp becomes 3 px, and 3 px comes back as
        // 1.14, rounded to 1.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    // ---------------------------------------------------------------- screens and links

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // VersesActivity receives the standard extras only, with no origin extra.
        openChapter(context, new Intent(context, VersesActivity.class), bookName, chapter, bookId, verse, chapterCount, daily);
    }

    // The lists that open ChapterActivity tell it where they opened it from.
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String from) {
        // The origin travels as the "qvimQomea" extra; the rest are the standard extras added by
        // the Intent overload.
        openChapter(context, new Intent(context, ChapterActivity.class).putExtra("qvimQomea", from), bookName, chapter, bookId, verse, chapterCount, daily);
    }

    // Opens the reader that intent names at the given chapter and verse.
    public void openChapter(Context context, Intent intent, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        // The passed intent is filled and started as it is, so its target class and any extras
        // already set stay; TextSizeDialog passes an intent for its own screen class here.
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        context.startActivity(intent);
    }

    public void shareAsImage(Context context, String ref, int chapterCount, String verseText, String bookName, String verse, int chapter, int bookId, int imageBackground) {
        // The image screen uses its own extra keys (b_id, c_number, v_number and so on), not the
        // Book/Chap/Ver set of openChapter.
        Intent intent = new Intent(context, CalleScourge.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", verseText);
        intent.putExtra("b_name", bookName);
        // verse must be a decimal number string such as "16"; Integer.parseInt throws
        // NumberFormatException for anything else.
        intent.putExtra("v_number", Integer.parseInt(verse));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", imageBackground);
        intent.putExtra("ref", ref);
        intent.putExtra("from", "verse");
        context.startActivity(intent);
    }

    /**
     * The web sections ("str", "vid") live under the site address; without one they are hidden.
     */
    public boolean isFeatureEnabled(Context context, String section) {
        return !context.getString(R.string.aafterRobbe).isEmpty();
    }

    public void openFeature(Context context, String section) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("whoUrl", section);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        // The device needs an app that can view the address, or startActivity throws
        // ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void rateApp(Context context) {
        // The market scheme needs a store app; without one, startActivity throws the same
        // exception.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    // ---------------------------------------------------------------- daily verse

    public int[] getDefaultTime() {
        return new int[]{8, 0};
    }

    public String getDefaultVerseTime() {
        // Minutes are not zero-padded, so the result is "8:0", which scheduleAlarm still parses as
        // hour 8 and minute 0.
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    /**
     * Sets (or, for "never", cancels) the repeating alarm that sends action id to the receiver at
     * time "H:M", today or, if that is past, tomorrow. Time and frequency are kept in the default
     * preferences, where the boot receiver reads them back.
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String frequency, String receiverName, int id, String timeKey) {
        // Time and frequency are saved even when frequency is "never", so the boot receiver reads
        // the latest choice.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(timeKey, time)
                .putString("verFreq", frequency)
                .apply();
        Intent intent = new Intent(String.valueOf(id));
        // The action id and the receiver class package + "." + receiverName identify the alarm.
        // With the same requestCode and an equal intent, getBroadcast returns the same
        // PendingIntent, so a later call replaces or cancels the alarm set before.
        intent.setClassName(context, context.getPackageName() + "." + receiverName);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (frequency.equals("never")) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // time must be "H:M" with numeric parts, as getDefaultVerseTime gives; parseInt throws
        // NumberFormatException otherwise.
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a time of 8:0 when the clock reads 9:15 is already past, so the first alarm is
        // tomorrow at 8:00; a time equal to now also moves to tomorrow because of <=.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Only "week" gives a seven-day interval; every other value that is not "never" repeats
        // daily.
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
    }

    /**
     * Reads a verse stored as "bookId|bookNumber|chapter|verse|bg|chapQuant|bookName|text" and
     * returns [chapQuant, text, bookId, bookName, verse, chapter, bookNumber, bg], or an empty
     * list when nothing is stored.
     */
    public ArrayList<String> getDailyVerse(Context context, String key) {
        // Daily verses are read from "BiblePreferences", unlike the alarm settings above, which go
        // to the default preferences.
        String stored = getPreferences(context, "AppHelper").getString(key, "");
        if (stored.isEmpty()) {
            return new ArrayList<>();
        }
        // The limit of 8 keeps any '|' inside the text, the last field, as part of it. Example:
        // 43|43|3|16|2|21|John|For God so loved gives [21, For God so loved, 43, John, 16, 3, 43,
        // 2]. A value with fewer than 8 fields throws ArrayIndexOutOfBoundsException.
        String[] p = stored.split("\\|", 8);
        return new ArrayList<>(Arrays.asList(p[5], p[7], p[0], p[6], p[3], p[2], p[1], p[4]));
    }

    // ---------------------------------------------------------------- verse image

    public int getImageBackground(Context context) {
        // Returns an index from 0 to 4 into BACKGROUNDS; each pick is independent, so the same
        // background can repeat.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        // backgroundId must be a valid index into BACKGROUNDS, as getImageBackground returns;
        // anything else throws ArrayIndexOutOfBoundsException.
        return ContextCompat.getDrawable(context, BACKGROUNDS[backgroundId]);
    }

    public Bitmap loadBackground(Context context, int backgroundId) {
        // Decodes the resource at its density-scaled size, under the same index rule as
        // getBackgroundDrawable.
        return BitmapFactory.decodeResource(context.getResources(), BACKGROUNDS[backgroundId]);
    }

    // Notification views take small bitmaps: wider images are scaled down to 480 px.
    public Bitmap resizeBitmap(Bitmap bitmap) {
        // A bitmap 480 px wide or less is returned as the same object, not copied.
        if (bitmap.getWidth() <= 480) {
            return bitmap;
        }
        // The height keeps the aspect ratio, and multiplying before dividing keeps precision in
        // int math. Example: 1080 x 1920 becomes 480 x 853, from 1920 * 480 / 1080 = 853.3
        // truncated.
        return Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
    }

    public Bitmap captureView(View view) {
        // The view must be laid out, because a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view and its children as they look now, without the window around them.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public Uri saveImage(Context context, Bitmap bitmap, boolean newImage, String reference, String text, String key, String folder, boolean share) {
        // The image goes into the shared media store with key as its title and reference as its
        // description; insertImage returns null on failure, which becomes a null Uri.
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, key, reference);
        return url == null ? null : Uri.parse(url);
    }

    // ---------------------------------------------------------------- prompts

    public boolean canShowDialog(Context context) {
        // The prompts are allowed exactly when isOnline reports a connected network.
        return isOnline(context);
    }

    /**
     * Asks for a rating. The "tool" and "dial" prompts stop once answered with "Rate".
     */
    public Dialog showDialogOfType(final Context context, String type) {
        // Type "tool" uses "rateMeTool"; every other type, "dial" included, uses "rateMeCall".
        final String key = type.equals("tool") ? "rateMeTool" : "rateMeCall";
        // show creates and displays the dialog and returns it, so the caller can dismiss it later.
        return new AlertDialog.Builder(context)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Rate writes 1; Later or a cancel writes nothing, so the key stays
                        // as it was.
                        getPreferences(context, "AppHelper").edit().putInt(key, 1).apply();
                        rateApp(context);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    public Dialog showPromoDialog(final Context context, Activity activity) {
        // The dialog window uses activity, while preferences and the store link use context; Rate
        // stores "rateMeNow" instead of a per-type key.
        return new AlertDialog.Builder(activity)
                .setMessage("Do you like this app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPreferences(context, "AppHelper").edit().putInt("rateMeNow", 1).apply();
                        rateApp(context);
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    /**
     * The last question before leaving: either answer uses up one of the remaining "exits" and
     * closes the app.
     */
    public void showExitPrompt(final int exits, final Context context, final Activity activity) {
        DialogInterface.OnClickListener leave = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: exits 3 stores 2. Back or a tap outside cancels the dialog without a
                // click, so nothing is stored and the app stays open.
                getPreferences(context, "AppHelper").edit().putInt("exits", exits - 1).apply();
                // Only Rate opens the store before closing; Exit just closes.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    rateApp(context);
                }
                setRunning(context, false);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, after setRunning has recorded the exit.
                activity.finishAffinity();
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage("Before you go: would you rate this app?")
                .setPositiveButton("Rate", leave)
                .setNegativeButton("Exit", leave)
                .show();
    }

    // ---------------------------------------------------------------- chapters and shortcut

    public String getLastChapter(Context context, String bookName) {
        // Reads the string ChapterDialog stores under "last" + book name. The key uses the display
        // name, so only the exact same name matches, and null comes back when nothing is stored.
        return getPreferences(context, "AppHelper").getString("last" + bookName, null);
    }

    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean canAddShortcut(Context context) {
        // False when the launcher cannot pin shortcuts.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void addShortcut(Context context) {
        // The shortcut has id "home" and starts the app's own launch intent, the same one as the
        // launcher icon.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()))
                .build();
        // This only asks the launcher: the user may still decline, and a launcher that does not
        // support pinning makes the request return false.
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        // The version is stored right after the request, whatever the user answers.
        getPreferences(context, "AppHelper").edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
    }

    // ---------------------------------------------------------------- ads (no ad is ever filled here)

    // No ad settings are had here: every screen starts its ad chain with Facebook native and asks
    // AdMob for a native ad.
    public int getAdClient(Context context) {
        return 1;
    }

    public int getAdmobFormat(Context context) {
        return 1;
    }

    public AdSize getAdSize(Context context, Activity activity) {
        // AdSize.BANNER is the standard 320 x 50 dp banner.
        return AdSize.BANNER;
    }

    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean large) {
        adView.setNativeAd(nativeAd);
    }

    public void loadInterstitial(Context context, Activity activity) {
    }

    public void initAds(Context context) {
    }

    public void prepareAds(Context context) {
    }

    public boolean allowsPopupWindows(Context context) {
        return false;
    }
}
