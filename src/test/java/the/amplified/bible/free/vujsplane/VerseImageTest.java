/*
 * Tests the CalleScourge verse-image screen. It is opened with a reader's share-as-image extras,
 * with no verse, before isUpgraded is set, or with a Random extra, and in each case it must show a
 * quoted verse and a "Book chapter:verse" title. Helpers open the screen with fixed Genesis 1:2
 * extras, read its texts and background resource, register apps that accept image/jpeg sends, and
 * unwrap the chooser a share starts. The share tests check that the saved image goes out as a
 * content Uri. They also check that below API 29 the storage permission is requested first, with
 * SDK_INT forced to 28 and restored afterwards.
 */
package the.amplified.bible.free.vujsplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.TestSupport;
import the.amplified.bible.free.activities.VersesActivity;

@RunWith(RobolectricTestRunner.class)
public class VerseImageTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.readyDatabase();
        context = TestSupport.context();
        // The phone's media store takes the saved images; Robolectric only records the inserts.
        for (int id = 1; id <= 5; id++) {
            // Ids 1 to 5 each get a fresh in-memory stream, so an image written to any of the
            // first five inserted image Uris lands in a ByteArrayOutputStream.
            shadowOf(context.getContentResolver()).registerOutputStreamSupplier(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), ByteArrayOutputStream::new);
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears the screens recorded by earlier tests after each test.
        TestSupport.forgetEarlierScreens();
    }

    /** Opens the screen with the intent a reader's "share as image" entry builds. */
    private CalleScourge openWithVerse() {
        // The extras match Genesis 1:2 with 3 chapters; imgBg 3 shows as R.drawable.bg4, which the
        // first test checks.
        Intent intent = new Intent(context, CalleScourge.class).putExtra("ChapQuant", 3)
                .putExtra("v_text", "Sample verse 2 of chapter 1 of Genesis").putExtra("b_name", "Genesis")
                .putExtra("v_number", 2).putExtra("c_number", 1).putExtra("b_id", 1).putExtra("imgBg", 3)
                .putExtra("ref", "Verses").putExtra("from", "verse");
        CalleScourge screen = Robolectric.buildActivity(CalleScourge.class, intent).setup().get();
        // Idling lets posted work finish before a test reads the texts.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String text(CalleScourge screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int background(CalleScourge screen) {
        // getCreatedFromResId gives the resource the background drawable came from, so it can be
        // compared with R.drawable ids.
        return shadowOf(screen.findViewById(R.id.qlivedZbkeu).getBackground()).getCreatedFromResId();
    }

    /** Lets one app take shared images, as any phone has one. */
    private void installImageReceiver(String packageName) {
        // The fake receiver is an activity named after the package with ".Share" appended.
        ComponentName receiver = new ComponentName(packageName, packageName + ".Share");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        try {
            // addDataType throws a checked exception on a malformed type; it is rethrown as an
            // AssertionError so that a bad type fails the test.
            filter.addDataType("image/jpeg");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // Implicit activity starts carry CATEGORY_DEFAULT, so a filter without it would not match
        // the share.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(receiver, filter);
    }

    private static Intent sharedIntent(CalleScourge screen) {
        // A share starts a chooser, and the send intent itself is carried in its EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsTheVerseOnItsBackgroundAndTheTitleChangesTheBackground() {
        CalleScourge screen = openWithVerse();
        assertEquals("\"Sample verse 2 of chapter 1 of Genesis\"", text(screen, R.id.iburneUgvqt));
        assertEquals("Genesis 1:2", text(screen, R.id.rmonthListen));
        assertEquals(R.drawable.bg4, background(screen));

        // The new background is random and may repeat bg4, so the two title views are tapped in
        // turn, up to 50 times, until it differs.
        for (int tap = 0; tap < 50 && background(screen) == R.drawable.bg4; tap++) {
            screen.findViewById(tap % 2 == 0 ? R.id.lsamarSprout : R.id.ffireSomeo).performClick();
        }
        assertNotEquals(R.drawable.bg4, background(screen));
        assertEquals("Genesis 1:2", text(screen, R.id.rmonthListen));
    }

    @Test
    public void openedWithoutAVerseShowsARandomOneAndTheTitleBringsAnother() {
        CalleScourge screen = Robolectric.buildActivity(CalleScourge.class).setup().get();
        ShadowLooper.idleMainLooper();
        String first = text(screen, R.id.rmonthListen);
        // The actual text is the failure message, so a mismatch shows what was displayed.
        assertTrue(text(screen, R.id.iburneUgvqt), text(screen, R.id.iburneUgvqt).startsWith("\"Sample verse "));
        assertTrue(first, first.matches("\\w+ \\d+:\\d+"));

        screen.findViewById(R.id.lsamarSprout).performClick();
        String second = text(screen, R.id.rmonthListen);
        assertTrue(second, second.matches("\\w+ \\d+:\\d+"));
        assertNotEquals(first, second);
        // For a title such as "John 3:5" the replacement builds "Sample verse 5 of chapter 3 of
        // John", which the verse must contain.
        assertTrue(text(screen, R.id.iburneUgvqt).contains(second.replaceAll("(\\w+) (\\d+):(\\d+)", "Sample verse $3 of chapter $2 of $1")));
    }

    @Test
    public void openedWithoutAVerseBeforeTheDatabaseIsSetUpShowsOneOnTheTitleTapOnceItIs() {
        SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // With isUpgraded false at creation the screen gets no verse; setting it true before the
        // title tap lets the tap load one.
        prefs.edit().putBoolean("isUpgraded", false).commit();
        CalleScourge screen = Robolectric.buildActivity(CalleScourge.class).setup().get();
        prefs.edit().putBoolean("isUpgraded", true).commit();
        screen.findViewById(R.id.lsamarSprout).performClick();
        assertTrue(text(screen, R.id.rmonthListen), text(screen, R.id.rmonthListen).matches("\\w+ \\d+:\\d+"));
    }

    @Test
    public void aRandomLaunchOfTheOtherVersionShowsARandomVerse() {
        Intent random = new Intent(TestSupport.context(), CalleScourge.class).putExtra("qvimQomea", "Random");
        CalleScourge screen = Robolectric.buildActivity(CalleScourge.class, random).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(text(screen, R.id.iburneUgvqt), text(screen, R.id.iburneUgvqt).startsWith("\"Sample verse "));
        assertTrue(text(screen, R.id.rmonthListen), text(screen, R.id.rmonthListen).matches("\\w+ \\d+:\\d+"));
    }

    @Test
    public void theVerseOpensInTheReaderAndHomeOpensTheHomeScreen() {
        CalleScourge screen = openWithVerse();
        screen.findViewById(R.id.iburneUgvqt).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals(VersesActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", reader.getStringExtra("BookName"));
        assertEquals(1, reader.getIntExtra("Daily", 0));

        screen.findViewById(R.id.ivintagArmor).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareSendsTheSavedImageAsAContentUriToAllAppsOrToOneApp() {
        installImageReceiver("com.example.gallery");
        CalleScourge screen = openWithVerse();
        screen.findViewById(R.id.travageBagga).performClick();
        Intent all = sharedIntent(screen);
        assertEquals(Intent.ACTION_SEND, all.getAction());
        assertEquals("image/jpeg", all.getType());
        // A null package means the send is not aimed at one app, so the chooser offers every
        // matching app.
        assertNull(all.getPackage());
        assertTrue(all.getStringExtra(Intent.EXTRA_TEXT), all.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:2"));
        Uri image = all.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());

        // The arrays are paired by index; each app is installed just before its button is tapped,
        // and that share must target its package.
        String[] apps = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
        int[] buttons = {R.id.dstringeLike, R.id.fmoreoCommits, R.id.mqrmtDarken};
        for (int i = 0; i < apps.length; i++) {
            installImageReceiver(apps[i]);
            screen.findViewById(buttons[i]).performClick();
            Intent one = sharedIntent(screen);
            assertEquals(apps[i], one.getPackage());
            assertEquals("content", ((Uri) one.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        }
    }

    /** Below API 29 a tap on the WhatsApp share asks for storage first; answers it and returns the screen. */
    private CalleScourge shareToWhatsAppBelowApi29Answering(int answer) {
        installImageReceiver("com.whatsapp");
        CalleScourge screen = openWithVerse();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 28 through reflection so that the screen takes its pre-29 path; the
        // finally block restores the real value for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            screen.findViewById(R.id.rpeoplRealm).performClick();
            // The permission request must be the only activity started, so nothing has been shared
            // before the answer.
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivity().getAction());
            assertNull(shadowOf(screen).peekNextStartedActivity());
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

            // The permission is granted only for a granted answer, so the app's later permission
            // check agrees with the result delivered below.
            if (answer == PackageManager.PERMISSION_GRANTED) {
                shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            // The result is delivered with the request code the screen used, as the system would
            // deliver it.
            screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{answer});
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return screen;
    }

    @Test
    public void belowApi29TheStoragePermissionIsAskedBeforeSharing() {
        assertEquals("com.whatsapp", sharedIntent(shareToWhatsAppBelowApi29Answering(PackageManager.PERMISSION_GRANTED)).getPackage());
    }

    @Test
    public void belowApi29ARefusedStoragePermissionIsNotAskedAgainAndTheShareGoesOut() {
        // Even after a refusal the share goes out to the same package.
        assertEquals("com.whatsapp", sharedIntent(shareToWhatsAppBelowApi29Answering(PackageManager.PERMISSION_DENIED)).getPackage());
    }
}
