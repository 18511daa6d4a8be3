/*
 * Robolectric tests for WebPageActivity, reached the way a user reaches it: a HomeActivity is
 * built, one of its menu items is clicked, and the intent it starts is used to build the page. The
 * tests then check the URL loaded and the title shown, how the page's WebViewClient routes mail,
 * phone, map and other links, how back moves through history, and what happens offline.
 * Robolectric shadows record started activities, WebView loads and toasts, so each check reads
 * them after the action has run.
 */
package the.amplified.bible.free.vujsplane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebPageActivityTest {

    /** Clicks a menu item of the home screen and opens the web page it starts. */
    private static WebPageActivity openFromHomeMenu(int menuItem) throws Exception {
        TestSupport.readyDatabase();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        // The item must be visible, so a hidden menu entry fails here rather than at the click.
        assertTrue(menu.findItem(menuItem).isVisible());
        shadowOf(home).clickMenuItem(menuItem);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be read only once.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume, so any URL the page loads on opening is already
        // recorded.
        return Robolectric.buildActivity(WebPageActivity.class, started).setup().get();
    }

    private static String title(WebPageActivity page) {
        // The title is read from the custom action bar view, not from the activity's own title.
        return ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.hgjncfImage)).getText().toString();
    }

    @Test
    public void storeAndVideosOpenFromTheMenuWithTheirPages() throws Exception {
        WebPageActivity store = openFromHomeMenu(R.id.menu_store);
        // getLastLoadedUrl reports the last URL handed to the WebView; no network is touched.
        assertEquals("https://example.com/str/", shadowOf((WebView) store.findViewById(R.id.txhzuaPerve)).getLastLoadedUrl());
        assertEquals("Store", title(store));

        WebPageActivity videos = openFromHomeMenu(R.id.menu_video);
        assertEquals("https://example.com/vid/", shadowOf((WebView) videos.findViewById(R.id.txhzuaPerve)).getLastLoadedUrl());
        assertEquals("Videos", title(videos));
    }

    @Test
    public void linksToMailPhoneAndMapsOpenOutsideAndPagesOfTheSiteStayInside() throws Exception {
        WebPageActivity page = openFromHomeMenu(R.id.menu_store);
        WebView web = page.findViewById(R.id.txhzuaPerve);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:shop@example.com?subject=Order"));
        // The started intent carries the send intent inside EXTRA_INTENT, so the mail details are
        // read from that inner intent.
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The address is the part before "?", and the subject comes from its query, for example
        // "subject=Order" gives "Order".
        assertArrayEquals(new String[]{"shop@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Order", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5551234"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "map:Jerusalem"));
        // The text after "map:" becomes the q parameter of a maps URL.
        assertEquals("http://maps.google.com/maps?q=Jerusalem", shadowOf(page).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=hi"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/str/item.html"));
        // Neither of the last two links started anything: the whatsapp link is consumed, and the
        // site page returns false so the WebView loads it.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void backWalksThePageHistoryBeforeLeaving() throws Exception {
        WebPageActivity page = openFromHomeMenu(R.id.menu_video);
        WebView web = page.findViewById(R.id.txhzuaPerve);

        // setCanGoBack fakes a page history without loading any pages.
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        // With history present, back calls goBack once and keeps the page open.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineItShowsItsMessageAndLoadsNothing() throws Exception {
        TestSupport.readyDatabase();
        ConnectivityManager connectivity = (ConnectivityManager) TestSupport.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device looks offline; this is set before either activity is
        // built.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.menu_store);
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // Null means the WebView was never asked to load a URL.
        assertNull(shadowOf((WebView) page.findViewById(R.id.txhzuaPerve)).getLastLoadedUrl());
    }
}
