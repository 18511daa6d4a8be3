/*
 * Checks the ad behaviour of VersesActivity opened through its chapter grid. Online and unpaid,
 * the reader asks the ad networks in a fixed order, ends with a web banner and keeps its
 * navigation working. Purchased or offline, it asks nothing. openGenesisOne taps the grid and
 * waits for the five verse rows. adAnswers rebuilds the request results from the AnalyticsTracker
 * log tag, so the asserts depend on log order.
 */
package the.amplified.bible.free.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.vujsplane.JosephOthniel;

@RunWith(RobolectricTestRunner.class)
public class VersesActivityAdsTest {

    /**
     * The URL the banner WebView is expected to load once every network request has answered with
     * an error.
     */
    private static final String BANNER = "https://example.com/a/the.amplified.bible.free.banner.html";

    private static SharedPreferences prefs() {
        return TestSupport.context().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Opens Genesis 1 as the user does: the chapter grid of Genesis, then a tap on chapter 1. */
    private static VersesActivity openGenesisOne() throws Exception {
        Intent toChapters = new Intent(TestSupport.context(), JosephOthniel.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        JosephOthniel chapters = Robolectric.buildActivity(JosephOthniel.class, toChapters).setup().get();
        GridView grid = chapters.findViewById(R.id.tdmhkzLabor);
        // The grid's adapter is filled after setup, so the tap waits until it has at least one
        // cell.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() > 0);
        // Position 0 is chapter 1; the view comes fresh from the adapter, so the click does not
        // depend on the grid having been laid out.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent toReader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), toReader.getComponent().getClassName());
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, toReader).setup().get();
        ListView verses = reader.findViewById(android.R.id.list);
        // Genesis 1 has five verses in the test data, so a count of 5 means the chapter load has
        // finished.
        TestSupport.idleUntil(() -> verses.getAdapter() != null && verses.getCount() == 5);
        return reader;
    }

    /** The ad requests the screen made, in order, as the analytics log records their answers. */
    public static List<String> adAnswers() {
        // Keeps only messages that start with one of the two network prefixes and cuts each one at
        // " | Error". For example, "P | Native | Error: x" becomes "P | Native". Every message
        // that matches must contain that marker for the substring call to work.
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTracker")) {
            if (item.msg.startsWith("Facebook") || item.msg.startsWith("Admob")) {
                answers.add(item.msg.substring(0, item.msg.indexOf(" | Error")));
            }
        }
        return answers;
    }

    @Test
    public void theReaderAsksEveryNetworkThenShowsTheWebBannerAndStaysUsable() throws Exception {
        TestSupport.readyDatabase();
        VersesActivity reader = openGenesisOne();
        WebView banner = reader.findViewById(R.id.oproduceAthali);
        // The banner is loaded only at the end of the request chain, so the test polls until a URL
        // has been loaded.
        TestSupport.idleUntil(() -> shadowOf(banner).getLastLoadedUrl() != null);

        assertEquals(BANNER, shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The same three requests, two native and one banner, appear twice in order before the web
        // banner is used.
        assertEquals(List.of("Facebook | Native", "Admob | Native", "Admob | Banner",
                "Facebook | Native", "Admob | Native", "Admob | Banner"), adAnswers());
        // No ad view was added to the yconcubiAllegia container, because every request failed.
        assertEquals(0, ((LinearLayout) reader.findViewById(R.id.yconcubiAllegia)).getChildCount());

        reader.findViewById(R.id.next).performClick();
        // The next icon still starts chapter 2, so the banner leaves the screen usable.
        assertEquals(2, shadowOf(reader).getNextStartedActivity().getIntExtra("Chap", 0));
    }

    @Test
    public void noAdIsAskedForWhenPurchasedOrOffline() throws Exception {
        TestSupport.readyDatabase();
        // commit() writes synchronously, so the reader opened next already sees the flag.
        prefs().edit().putBoolean("isPurchased", true).commit();
        VersesActivity purchased = openGenesisOne();
        // When purchased, the yconcubiAllegia container is GONE, not just empty.
        assertEquals(View.GONE, purchased.findViewById(R.id.yconcubiAllegia).getVisibility());
        // The banner WebView never loads a URL at all.
        assertNull(shadowOf((WebView) purchased.findViewById(R.id.oproduceAthali)).getLastLoadedUrl());

        // The flag is cleared before the offline half, so only the missing network keeps ads off
        // there.
        prefs().edit().putBoolean("isPurchased", false).commit();
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VersesActivity offline = openGenesisOne();
        assertNull(shadowOf((WebView) offline.findViewById(R.id.oproduceAthali)).getLastLoadedUrl());

        // Across both readers, not one request reached the analytics log.
        assertEquals(List.of(), adAnswers());
    }
}
