/*
 * Checks the ads on the CalleScourge verse-image screen when it is reached from HomeActivity
 * through a stored "Random" entry. The web banner must be loaded and visible after the networks
 * answer in the recorded order, and the native ad container must stay empty. The verse text must
 * still open the reader.
 */
package the.amplified.bible.free.vujsplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.VersesActivityAdsTest;

@RunWith(RobolectricTestRunner.class)
public class CalleScourgeAdsTest {

    @Test
    public void theVerseImageAsksEveryNetworkThenShowsTheWebBannerAndStaysUsable() throws Exception {
        TestSupport.readyDatabase();
        // The "Random" entry of the quick toolbar: the home screen opens a random verse image.
        TestSupport.context().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putString("ExtraData", "Random").commit();
        // Building the home screen reads ExtraData and starts CalleScourge, whose intent is taken
        // next.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent toImage = shadowOf(home).getNextStartedActivity();
        assertEquals(CalleScourge.class.getName(), toImage.getComponent().getClassName());
        CalleScourge image = Robolectric.buildActivity(CalleScourge.class, toImage).setup().get();
        WebView banner = image.findViewById(R.id.jpartlySodom);
        // The banner loads asynchronously, so the looper is idled until a URL has been recorded;
        // otherwise the assertions could run before any load.
        TestSupport.idleUntil(() -> shadowOf(banner).getLastLoadedUrl() != null);

        assertEquals("https://example.com/a/the.amplified.bible.free.banner.html", shadowOf(banner).getLastLoadedUrl());
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The same three network answers appear twice and in this order before the web banner is
        // used.
        assertEquals(List.of("Facebook | Native", "Admob | Native", "Admob | Banner",
                "Facebook | Native", "Admob | Native", "Admob | Banner"), VersesActivityAdsTest.adAnswers());
        // Zero children means no native ad view was added to the container.
        assertEquals(0, ((LinearLayout) image.findViewById(R.id.pforekFhkon)).getChildCount());

        TextView verse = image.findViewById(R.id.iburneUgvqt);
        assertTrue(verse.getText().toString().startsWith("\""));
        verse.performClick();
        // A tap on the verse starts the reader with Daily set to 1, the same flag VerseImageTest
        // checks for a direct launch.
        assertEquals(1, shadowOf(image).getNextStartedActivity().getIntExtra("Daily", 0));
    }
}
