/*
 * Drives SubscriptionActivity as it is reached from the home menu. The tests check what a buy
 * click does without a recorded purchase, with one, and with no network, and what the manage view
 * starts. Every test begins with openFromHomeMenu, which readies the database, records no
 * purchase, opens home, clicks its menu_ads item and builds the screen from the intent home
 * started. Results are read from the isPurchased flag in BiblePreferences, the static AppState ad
 * flags, the latest toast and the latest dialog.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * The preferences file the screen writes isPurchased into; each buy test reads the flag back
     * from here.
     */
    private static SharedPreferences prefs() {
        return TestSupport.context().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Opens the screen as the user does: Remove ads in the home menu; waits until billing is ready. */
    private static SubscriptionActivity openFromHomeMenu() throws Exception {
        TestSupport.readyDatabase();
        // A null record leaves no completed purchase, which is the state the first test expects;
        // tests that need a purchase record one after opening the screen.
        BillingProcessor.recordPurchaseForTest(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's load has to finish before its menu is clicked, so the click runs on a settled
        // screen.
        TestSupport.idleUntil(() -> TestSupport.loaded(home));
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        Intent started = shadowOf(home).getNextStartedActivity();
        // The menu click has to start SubscriptionActivity; otherwise the rest of the test would
        // drive the wrong screen.
        assertEquals(SubscriptionActivity.class.getName(), started.getComponent().getClassName());
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, started).setup().get();
        // Drains tasks posted to the main looper during setup, so the screen's startup work has
        // run before the test clicks buy.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void buyingWithoutACompletedPurchaseLeavesTheAppUnpaid() throws Exception {
        SubscriptionActivity screen = openFromHomeMenu();
        Button buy = screen.findViewById(R.id.buy);
        // Buy has to be visible and enabled, or the click below would prove nothing.
        assertTrue(buy.isShown() && buy.isEnabled());

        buy.performClick();
        // The ofootmForbid toast marks the end of a buy attempt that found no purchase; waiting
        // for it keeps the asserts from running before that answer arrives.
        TestSupport.idleUntil(() -> screen.getString(R.string.ofootmForbid).equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(prefs().getBoolean("isPurchased", false));
        assertNull(ShadowDialog.getLatestDialog());
        // Both ad flags stay on because nothing was bought.
        assertTrue(AppState.admobEnabled && AppState.facebookEnabled);
    }

    @Test
    public void offlineTheBuyButtonDoesNotReachBilling() throws Exception {
        SubscriptionActivity screen = openFromHomeMenu();
        // A purchase is recorded here so that only the missing network can explain why nothing is
        // stored.
        BillingProcessor.recordPurchaseForTest(screen.getString(R.string.ztabithaSanctua));
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the device reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        screen.findViewById(R.id.buy).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prefs().getBoolean("isPurchased", false));
        assertNull(ShadowDialog.getLatestDialog());
        // No toast either: the click ends before any billing answer or user feedback.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aRecordedPurchaseIsStoredTurnsAdsOffAndAsksForARestart() throws Exception {
        SubscriptionActivity screen = openFromHomeMenu();
        BillingProcessor.recordPurchaseForTest(screen.getString(R.string.ztabithaSanctua));

        screen.findViewById(R.id.buy).performClick();
        // Storing the purchase happens after the click returns, so the test polls for the flag.
        TestSupport.idleUntil(() -> prefs().getBoolean("isPurchased", false));

        // Both ad flags are turned off in the running process, without waiting for the restart.
        assertFalse(AppState.admobEnabled || AppState.facebookEnabled);
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        // The jbirdsSpoke view in the dialog is checked as shown but not clicked.
        assertTrue(restart.findViewById(R.id.jbirdsSpoke).isShown());
        // The restart button ends the process (System.exit), so the test stops here.

        SubscriptionActivity again = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // A new screen opened after the purchase finds buy disabled, reading the stored state.
        assertFalse(again.findViewById(R.id.buy).isEnabled());
    }

    @Test
    public void manageSubscriptionsOpensTheStorePageOfTheProduct() throws Exception {
        SubscriptionActivity screen = openFromHomeMenu();

        // The usamueSalt view starts an ACTION_VIEW intent for the store's subscriptions page,
        // with the product and the package in its query.
        screen.findViewById(R.id.usamueSalt).performClick();

        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=remove_ads&package=the.amplified.bible.free",
                view.getData().toString());
    }
}
