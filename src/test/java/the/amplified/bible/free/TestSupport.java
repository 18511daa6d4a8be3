package the.amplified.bible.free;

import android.content.Context;
import android.os.Handler;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.database.BibleDatabase;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;

/** Fresh process state for each test: Robolectric keeps static fields between tests. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the database singleton of an earlier test and installs a provider bound to a new one. */
    public static void freshProcess() throws Exception {
        dropEarlierLoads();
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppState.databaseReady = false;
        AppState.settingsInitialized = false;
        forgetEarlierScreens();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Robolectric.setupContentProvider(HimselfFpuwg.class, "the.amplified.bible.free");
    }

    /**
     * A loader that an earlier screen left running hands its result to the main looper, where it
     * would reach that screen in this process with no database behind it: it is waited for and
     * dropped.
     */
    private static void dropEarlierLoads() throws Exception {
        Class<?> task = Class.forName("androidx.loader.content.ModernAsyncTask");
        Field executor = task.getDeclaredField("THREAD_POOL_EXECUTOR");
        executor.setAccessible(true);
        ThreadPoolExecutor loads = (ThreadPoolExecutor) executor.get(null);
        for (int i = 0; i < 500 && (loads.getActiveCount() > 0 || !loads.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        Method handler = task.getDeclaredMethod("getHandler");
        handler.setAccessible(true);
        ((Handler) handler.invoke(null)).removeCallbacksAndMessages(null);
    }

    /** AppCompat remembers the screens of earlier tests and would recreate them on a night-mode change. */
    public static void forgetEarlierScreens() throws Exception {
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    /** Runs the first-launch set-up as the launcher does and waits until the database is ready. */
    public static BibleDatabase readyDatabase() throws Exception {
        freshProcess();
        BibleDatabase database = BibleDatabase.getInstance(context());
        database.initialize();
        idleUntil(() -> AppState.databaseReady);
        database.open();
        return database;
    }

    /** True once every loader of the screen has delivered its latest load. */
    public static boolean loaded(FragmentActivity screen) {
        return !LoaderManager.getInstance(screen).hasRunningLoaders();
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }
}
