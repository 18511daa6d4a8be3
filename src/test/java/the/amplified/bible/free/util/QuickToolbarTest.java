/*
 * Runs the quick-toolbar notification from end to end under Robolectric. A daily verse is stored,
 * AppHelper is asked for the toolbar, and the service it starts is built and started so that it
 * posts its notification. Each of the five notification actions is then replayed through a fresh
 * ToolbarService. That service must open HomeActivity, and building that HomeActivity must start
 * the screen listed for the entry and leave ExtraData empty. Destroying the first service must
 * remove the notification.
 */
package the.amplified.bible.free.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.vujsplane.CalleScourge;

@RunWith(RobolectricTestRunner.class)
public class QuickToolbarTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.forgetEarlierScreens();
    }

    @Test
    public void eachEntryOpensHomeWhichJumpsToItsScreenAndStoppingRemovesTheToolbar() throws Exception {
        TestSupport.readyDatabase();
        Context context = TestSupport.context();
        Application application = (Application) context;
        // The assertions for the "Daily" entry expect the verse text, a verse number of 5 and a
        // background of 2 from this stored string.
        AppHelper.INSTANCE.getPreferences(context, "test").edit()
                .putString("dailyVerse", "43|430|3|5|2|3|John|Sample verse 5 of chapter 3 of John").commit();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AppHelper.INSTANCE.showToolbarNotification(context);
        // The helper call posts nothing itself; it only records a service start, whose intent is
        // taken here and used to build the service.
        Intent start = shadowOf(application).getNextStartedService();
        // The controller is kept so that the same instance can be destroyed at the end, which is
        // what removes the notification.
        ServiceController<ToolbarService> toolbar = Robolectric.buildService(ToolbarService.class, start).create().startCommand(0, 1);
        Notification.Action[] entries = shadowOf(manager).getNotification(3020).actions;
        assertEquals(5, entries.length);

        // This list is in the same order as the notification's actions, and both "Daily" and
        // "Random" lead to CalleScourge.
        Class<?>[] screens = {FavoritesActivity.class, NotesActivity.class, BriersAstray.class, CalleScourge.class, CalleScourge.class};
        for (int i = 0; i < entries.length; i++) {
            // The PendingIntent's saved intent is what a tap would deliver, so replaying it
            // through a new service instance (start id 2) stands in for the tap.
            Intent tap = shadowOf(entries[i].actionIntent).getSavedIntent();
            Robolectric.buildService(ToolbarService.class, tap).create().startCommand(0, 2);
            Intent home = shadowOf(application).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

            // setup() runs the lifecycle through resume, which is where HomeActivity reads the
            // stored entry and starts the target screen.
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
            Intent jump = shadowOf(activity).getNextStartedActivity();
            assertEquals(entries[i].title.toString(), screens[i].getName(), jump.getComponent().getClassName());
            // After forwarding, the stored entry reads as an empty string rather than missing, and
            // this holds for every entry.
            assertEquals("", AppHelper.INSTANCE.getPreferences(context, "test").getString("ExtraData", null));
            if (entries[i].title.toString().equals("Daily")) {
                assertEquals("Sample verse 5 of chapter 3 of John", jump.getStringExtra("v_text"));
                assertEquals(5, jump.getIntExtra("v_number", 0));
                assertEquals(2, jump.getIntExtra("imgBg", 0));
            } else if (entries[i].title.toString().equals("Random")) {
                // For "Random" the intent has no extras at all, the launch without a verse that
                // VerseImageTest shows picking a random verse.
                assertNull(jump.getExtras());
            }
        }

        toolbar.destroy();
        assertNull(shadowOf(manager).getNotification(3020));
    }
}
