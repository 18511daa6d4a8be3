/*
 * Runs one start much as HomeActivityTest.startApp does, but takes the second screen's class from
 * the launcher's intent rather than assuming HomeActivity, and prints instead of asserting.
 */
package the.amplified.bible.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adapters.cursor.ResultCursorAdapter;

/**
 * The host's part of a start: resolves the manifest's launcher, drives it until the home screen
 * shows its books, and prints what that screen shows. Run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.freshProcess();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(TestSupport.context().getPackageName());
        ResolveInfo launcher = TestSupport.context().getPackageManager().resolveActivity(launch, 0);
        // The launch intent is made explicit with the resolved package and class, as a launcher
        // sends it.
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        TestSupport.idleUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent next = shadowOf(first).getNextStartedActivity();
        // The class comes from the recorded intent, so the printout shows whatever screen the
        // launcher really opens.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        GridView grid = home.findViewById(R.id.csweetDisobed);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);

        System.out.println("Title: " + ((TextView) home.findViewById(R.id.hgjncfImage)).getText());
        System.out.println("Tabs: " + ((TextView) home.findViewById(R.id.znecksClothes)).getText()
                + " | " + ((TextView) home.findViewById(R.id.enumberKidne)).getText()
                + " | " + ((TextView) home.findViewById(R.id.otellAccept)).getText());
        ListAdapter books = grid.getAdapter();
        StringBuilder names = new StringBuilder();
        // Each cell is built through the adapter so every book is listed, not just the visible
        // ones; the names are joined with commas.
        for (int i = 0; i < books.getCount(); i++) {
            ResultCursorAdapter.ResultViewHolder cell = (ResultCursorAdapter.ResultViewHolder) books.getView(i, null, grid).getTag();
            names.append(i == 0 ? "" : ", ").append(cell.textView.getText());
        }
        System.out.println("Books: " + names);
    }
}
