/*
 * Drives the ad path of the chapter reader under Robolectric. It opens the chapter grid for
 * Genesis, taps the first cell and checks that the started intent targets ChapterActivity, then
 * builds the reader from that same intent. After idling until both the verses and a banner URL
 * appear, it checks the web banner, the recorded ad answers and the empty native container.
 * Finally it checks that the next-chapter button still starts chapter 2.
 */
package the.amplified.bible.free.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.VersesActivityAdsTest;
import the.amplified.bible.free.fycsclovenf.CertainImmer;

@RunWith(RobolectricTestRunner.class)
public class ChapterActivityAdsTest {

    @Test
    public void theReaderAsksEveryNetworkThenShowsTheWebBannerAndStaysUsable() throws Exception {
        TestSupport.readyDatabase();
        Intent toChapters = new Intent(TestSupport.context(), CertainImmer.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        CertainImmer chapters = Robolectric.buildActivity(CertainImmer.class, toChapters).setup().get();
        GridView grid = chapters.findViewById(R.id.osophereZdwus);
        // The grid fills its adapter asynchronously, so the click waits until the adapter reports
        // at least one cell; clicking earlier would index an empty adapter.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        Intent toReader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), toReader.getComponent().getClassName());
        ChapterActivity reader = Robolectric.buildActivity(ChapterActivity.class, toReader).setup().get();
        ListView verses = reader.findViewById(android.R.id.list);
        WebView banner = reader.findViewById(R.id.mclothesAutho);
        // Both conditions are polled together because the verse rows and the banner load
        // separately; reading the URL too early would give null.
        TestSupport.idleUntil(() -> verses.getCount() == 5 && shadowOf(banner).getLastLoadedUrl() != null);

        assertEquals("https://example.com/a/the.amplified.bible.free.banner.html", shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The expected answers repeat the same three network and format pairs twice, in this exact
        // order, so any change in request order fails here.
        assertEquals(List.of("Facebook | Native", "Admob | Native", "Admob | Banner",
                "Facebook | Native", "Admob | Native", "Admob | Banner"), VersesActivityAdsTest.adAnswers());
        // Zero children here means the native slot stays empty while the web banner is the one
        // shown.
        assertEquals(0, ((LinearLayout) reader.findViewById(R.id.xwhollZechar)).getChildCount());

        reader.findViewById(R.id.next).performClick();
        assertEquals(2, shadowOf(reader).getNextStartedActivity().getIntExtra("Chap", 0));
    }
}
