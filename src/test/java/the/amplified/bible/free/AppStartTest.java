/*
 * Start-up tests. One follows the manifest's launcher activity through to HomeActivity in a fresh
 * process. The other opens every manifest activity with the extras its starters pass and takes it
 * through to destroy.
 */
package the.amplified.bible.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import adapters.cursor.ResultCursorAdapter;
import the.amplified.bible.free.meantaiug.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeOnceTheDatabaseIsReadyWithTheSavedTab() throws Exception {
        TestSupport.freshProcess();
        // The saved lastTab decides which books HomeActivity shows. This tab gives the 27 books
        // starting with Matthew.
        AppHelper.INSTANCE.getPreferences(TestSupport.context(), "test").edit().putString("lastTab", "otellAccept").commit();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TestSupport.context().getPackageName());
        ResolveInfo launcher = TestSupport.context().getPackageManager().resolveActivity(launch, 0);
        // The launcher class is resolved from the manifest rather than named, so the test follows
        // whichever activity carries the launcher category.
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // The launcher starts HomeActivity only once the database is ready, as the next assert
        // checks, so the test idles until a start is pending.
        TestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertTrue(AppState.databaseReady);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // HomeActivity learns from the "Ref" extra that it came from the splash.
        assertEquals("Splash", next.getStringExtra("Ref"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.csweetDisobed);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(27, grid.getAdapter().getCount());
        ResultCursorAdapter.ResultViewHolder cell = (ResultCursorAdapter.ResultViewHolder) grid.getAdapter().getView(0, null, grid).getTag();
        assertEquals("Matthew", cell.textView.getText().toString());
    }

    @Test
    public void everyActivityOfTheManifestOpensWithItsStartersExtras() throws Exception {
        TestSupport.readyDatabase();
        ActivityInfo[] activities = TestSupport.context().getPackageManager()
                .getPackageInfo(TestSupport.context().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Every activity gets the same set of extras: book, chapter and verse 1, three chapters,
        // "Genesis", daily index 0 and the "str" web section. The cast in the wait requires every
        // manifest activity to be a FragmentActivity.
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(info.packageName, info.name)
                    .putExtra("Book", 1).putExtra("Chap", 1).putExtra("Ver", 1).putExtra("ChapQuant", 3)
                    .putExtra("BookName", "Genesis").putExtra("Daily", 0).putExtra("whoUrl", "str");
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
            TestSupport.idleUntil(() -> TestSupport.loaded((FragmentActivity) controller.get()));
            controller.pause().stop().destroy();
        }
    }
}
