package the.amplified.bible.free;

import android.location.Location;

/**
 * Process-wide state shared by the screens, receivers and the database. Each field is one value;
 * nothing here is stored on disk.
 */
public class AppState {

    // Set once the database file is copied or upgraded and can be opened.
    public static boolean databaseReady;

    // Key passed to AppHelper.decode, read from the "paztrjcniVain" / "hdrivenAssyria" pref.
    public static String textKey;

    // Reset to 0 when a screen is created.
    public static int counter;

    // Chapter reader openings in this process.
    public static int launchCount;

    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    public static Location lastLocation;

    // One-time-per-process setup flags.
    public static boolean settingsInitialized;
    public static boolean defaultsInitialized;
    public static boolean servicesInitialized;
    public static boolean secondaryServicesInitialized;

    // Chapter reader state.
    public static boolean activityVisible;
    public static int backPressCount;
    public static int lastOrientation;
    public static boolean openedFromReminder;

    // Set false when the user leaves through an exit dialog.
    public static boolean appRunning = true;

    // Read and cleared by the chapter grid when opened from the home screen.
    public static boolean mainFlag;
}
