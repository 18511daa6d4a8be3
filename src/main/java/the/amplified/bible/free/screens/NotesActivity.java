/*
 * Shows a scrolling list of verse rows loaded with a CursorLoader (loader id 112) from
 * HimselfFpuwg's notsUri, and lets the user act on each verse. The anonymous ChapterCursorAdapter
 * builds each row: it decodes the verse text and book name with AppState.textKey, colours the row
 * from its mark column, and adds commentary and note text. A long press or the note icon opens a
 * context menu. From there a verse can be flagged, marked with a colour, copied, shared or given a
 * note. Choosing a colour goes through showColorSheet, which stores the verse in
 * SharedPreferences, and then bnoiseHirams, which reads those values back when a sheet view is
 * tapped, so showColorSheet must run first. Nearly every action ends by restarting loader 112, and
 * onLoadFinished swaps the fresh cursor into the adapter.
 */
package the.amplified.bible.free.screens;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import notes.NoteManager;
import adapters.cursor.ChapterCursorAdapter;

import the.amplified.bible.free.AppState;
import base.BaseActivity;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;

public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ChapterCursorAdapter adapter;
    private Cursor cursor;
    /**
     * Row view ids, parallel to columnNames: entry i of columnNames is shown in the view at entry
     * i of this array. Both arrays go to the adapter together, so adding, removing or reordering a
     * column means editing both at the same index.
     */
    int[] columnViewIds = {
            R.id.kkzcoqNvfuj
            , R.id.ver_num
            , R.id.ver_chap
            , R.id.tweariedTurned
            , R.id.note_date
    };

    private ListView verseList;
    /**
     * Cursor column names read by the adapter, in the same order as columnViewIds. For example
     * "numero" at index 1 goes to R.id.ver_num, and "date" at index 4 goes to R.id.note_date.
     */
    String[] columnNames = {
            "texto"
            , "numero"
            , "capitulo"
            , "notas"
            , "date"
    };

    /**
     * Holds the activity only weakly, so a delayed message posted from onNewIntent does not keep
     * the activity alive. pendingRunnable is the one posted task, and both onPause and onDestroy
     * remove it from this handler.
     */
    private final NotesActivity.WeakHandler handler = new NotesActivity.WeakHandler(this);
    private Runnable pendingRunnable;
    /**
     * Set to this in onCreate and used as the LoaderManager owner for every restart of loader 112.
     * showColorSheet checks it is not finishing before it shows the sheet.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Becomes true once a note dialog is opened from this screen, from either the sheet or the
     * context menu. onDestroy then closes NoteManager.INSTANCE.
     */
    private boolean notesChanged;
    /**
     * Taken from the "fontSize" preference in onCreate. onResume turns it into a font scale.
     */
    private int fontSize;
    private ViewGroup rootView;
    private RelativeLayout loadingLayout;
    /**
     * Background for rows with no mark. onCreateContextMenu compares a row's background to this
     * value to choose the Mark item title, and clearing a mark fades the row back to it.
     */
    private int defaultColor;
    private TextView headerText;
    /**
     * List position from the "Ver" extra, applied after layout in onCreate. A value of 0,
     * including when the extra is missing, leaves the list at the top.
     */
    private int scrollPosition;
    /**
     * The colour bottom sheet currently open, if any. bnoiseHirams, onPause and onDestroy each
     * dismiss it and set it to null, so a new sheet never sits on top of an old one.
     */
    private BottomSheetDialog colorSheet;
    /**
     * Holder of the row most recently built in getView.
     */
    private ChapterCursorAdapter.ChapterViewHolder currentHolder;

    /**
     * Handles a tap on any view of the colour sheet. The verse is not passed in: its id, list
     * position, prior colour, chapter, book and text are all read from the preferences written by
     * showColorSheet. The clicked view's id chooses the action. Every branch falls through to the
     * end, which marks the view selected and restarts loader 112 so the list shows the new mark or
     * flag.
     */
    public void bnoiseHirams(View view) {

        // Dismiss any previous sheet
        if (colorSheet != null) {
            // Any open sheet is closed first, so each swatch tap also closes the sheet.
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }

        // These defaults apply only if showColorSheet never stored a verse. In that case the verse
        // id becomes "1", the position 0 and the prior colour defaultColor.
        String ver_id_color = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("wveixuAtonemeber", "1");
        String ver_text = prefs.getString("ver_text", "");
        String ver_nombre_libro = prefs.getString("ver_nombre_libro", "");
        int ver_position_color = prefs.getInt("ver_position_color", 0);
        int ver_prior_color = prefs.getInt("ver_prior_color", defaultColor);
        int ver_capitulo = prefs.getInt("ver_capitulo", 0);
        int ver_libro_id = prefs.getInt("ver_id_libro", 0);
        // The stored position came from AdapterContextMenuInfo, so it counts the header row. It is
        // used without adjustment to find the row view whose background will be animated.
        View v = appUtils.getViewByPosition(ver_position_color, verseList);
        // Built for every tap, but read only by the plain Share branch.
        String share_text = appUtils.buildShareText(context, "Other"
                , ver_nombre_libro
                , String.valueOf(ver_capitulo)
                , verseNumber
                , ver_text);

        int id = view.getId();
        if (id == R.id.gray) {
            // Each swatch uses one colour name twice: getColorIndex for the stored value and
            // getColorByName for the drawn colour, so the two names must stay the same. On success
            // the row fades from its old colour to the new one over 300 ms; otherwise it fades
            // back to the old colour.
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("ghastenWallo"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "ghastenWallo"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "ghastenWallo"), ver_prior_color, 300, 0);
        } else if (id == R.id.blue) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("pbetrayEnthron"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "pbetrayEnthron"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "pbetrayEnthron"), ver_prior_color, 300, 0);
        } else if (id == R.id.pink) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("smarriePhilip"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "smarriePhilip"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "smarriePhilip"), ver_prior_color, 300, 0);
        } else if (id == R.id.skyblue) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("cqvcwArtaxe"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "cqvcwArtaxe"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "cqvcwArtaxe"), ver_prior_color, 300, 0);
        } else if (id == R.id.marineblue) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("earrowsGrows"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "earrowsGrows"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "earrowsGrows"), ver_prior_color, 300, 0);
        } else if (id == R.id.yellow) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("agraceJourne"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "agraceJourne"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "agraceJourne"), ver_prior_color, 300, 0);
        } else if (id == R.id.orange) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("oseverWtxbu"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "oseverWtxbu"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "oseverWtxbu"), ver_prior_color, 300, 0);
        } else if (id == R.id.violet) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("xmorningWithi"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "xmorningWithi"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "xmorningWithi"), ver_prior_color, 300, 0);
        } else if (id == R.id.green) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("kofferinEleaza"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "kofferinEleaza"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "kofferinEleaza"), ver_prior_color, 300, 0);
        } else if (id == R.id.brown) {
            if (bibleDb.toggleMark(ver_id_color, appUtils.getColorIndex("ihadraSevere"))) {
                appUtils.animateBackground(context, v, ver_prior_color, appUtils.getColorByName(context, "ihadraSevere"), 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else
                appUtils.animateBackground(context, v, appUtils.getColorByName(context, "ihadraSevere"), ver_prior_color, 300, 0);
        } else if (id == R.id.fxskiValue) {          // Favorites

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            // toggleFlag's boolean result chooses between two messages, both shown as type 1.
            if (bibleDb.toggleFlag(ver_id_color))
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ewxfeqSendi)), "SHORT", 1);
            else
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hrejoiKorah)), "SHORT", 1);

        } else if (id == R.id.jmatriAcb) {           // Note (open verse note dialog)

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // The verse id must be numeric for parseInt. notesChanged makes onDestroy release
            // NoteManager.
            NoteManager.INSTANCE.show(context, Integer.parseInt(ver_id_color), 2);
            notesChanged = true;

        } else if (id == R.id.yawoOjvu) {            // Copy (clipboard)

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            // If no clipboard service is returned, nothing is copied and no message appears.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), ver_text);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }

        } else if (id == R.id.araidinFirstb) {        // Share

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            // Plain-text share through the system chooser, with a subject taken from a string
            // resource.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.mincorruGranti));
            intent.putExtra(Intent.EXTRA_TEXT, share_text);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.ecouldnFollows)));

        } else if (id == R.id.udispeLetter) {         // Share as image

            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The book's chapter count is looked up here and passed along with the verse for the
            // image share.
            appUtils.shareAsImage(context, "Verse", bibleDb.getChapterCount(ver_libro_id), ver_text, ver_nombre_libro, verseNumber, ver_capitulo, ver_libro_id, appUtils.getImageBackground(context));

        }
        // The reload runs after every branch, including copy and share, which change no data.
        view.setSelected(true);
        // Loader 112 is restarted through loaderOwner, so onCreateLoader builds a new query and
        // onLoadFinished swaps in the result.
        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored. The loader asks the URI for every column and row, with no
        // selection or sort order, so row order comes from the provider.
        Uri uri = HimselfFpuwg.getInstance().notsUri;
        return new CursorLoader(context
                , uri
                , null
                , null
                , null
                , null);

    }

    @Override
    public void onBackPressed() {
        // No extra work beyond the default back behaviour. The toolbar's up item also calls this
        // method.
        super.onBackPressed();

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Position 0 is the header added in onCreate, so the first verse is at position 1 and maps
        // to cursor row 0 after the minus one below.
        int listPosition = menuInfo.position;
        cursor = adapter.getCursor();
        // Row positions include the list header
        cursor.moveToPosition(listPosition - 1);

        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }

        // All verse fields except the id are read from the row's visible TextViews rather than
        // from the cursor, so they hold exactly what getView put on screen.
        View v = (LinearLayout) menuInfo.targetView;
        ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) v.getTag();
        TextView tvNumero = holder.verseNumber;
        TextView tvTexto = holder.primaryText;
        TextView tvFootnote = holder.commentText;
        TextView tvNotes = holder.noteText;
        TextView tvCapitulo = holder.chapterText;
        TextView libroTitulo = holder.bookText;


        // The adapter's row id for the pressed row. It is passed as a string to the database calls
        // and parsed back to an int for the note dialog.
        String ID = String.valueOf(menuInfo.id);
        String N_VERSICULO = String.valueOf(tvNumero.getText());
        // The chapter view shows text such as "3:", so the colon is stripped to leave "3" for
        // parseInt and the share text.
        String N_CAPITULO = String.valueOf(tvCapitulo.getText()).replace(":", "");
        String TEXTO = String.valueOf(tvTexto.getText());
        String NOMBRE_LIBRO = String.valueOf(libroTitulo.getText());
        String FOOTNOTE = String.valueOf(tvFootnote.getText());
        String NOTE = String.valueOf(tvNotes.getText());
        // Three share texts are built in the "FB", "Other" and "WA" styles. Each branch below uses
        // at most one of them.
        String TEXTO_FB = appUtils.buildShareText(context, "FB", NOMBRE_LIBRO, N_CAPITULO, N_VERSICULO, TEXTO);
        String TEXTO_OTHER = appUtils.buildShareText(context, "Other", NOMBRE_LIBRO, N_CAPITULO, N_VERSICULO, TEXTO);
        String TEXTO_WA = appUtils.buildShareText(context, "WA", NOMBRE_LIBRO, N_CAPITULO, N_VERSICULO, TEXTO);

        int id = item.getItemId();
        // Toggles the favourite flag, reports the new state, and reloads the list so the row
        // reflects it.
        if (id == R.id.fav) {
            if (bibleDb.toggleFlag(ID)) {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ewxfeqSendi)), "SHORT", 1);
            } else {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hrejoiKorah)), "SHORT", 1);
            }
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share) {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.mincorruGranti));
            intent.putExtra(Intent.EXTRA_TEXT, TEXTO_OTHER);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.ecouldnFollows)));

            return true;
        } else if (id == R.id.whats) {
            // If the com.whatsapp package is not installed, or the send fails with
            // ActivityNotFoundException, nothing happens, but the item is still consumed.
            if (appUtils.isWhatsAppInstalled(context)) {
                Intent whatsappIntent;
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    whatsappIntent = new Intent();
                    whatsappIntent.setAction(Intent.ACTION_SEND);
                    whatsappIntent.setPackage("com.whatsapp");
                    whatsappIntent.putExtra(Intent.EXTRA_TEXT, TEXTO_WA);

                    whatsappIntent.setType("text/plain");
                    startActivity(whatsappIntent);
                } catch (ActivityNotFoundException ane) {
                }
            }

            return true;
        } else if (id == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }
            // The share carries the verse as a quote and a store-listing link for this package,
            // with referrer parameters that also name the package.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(TEXTO_FB)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                            + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);

            return true;

        } else if (id == R.id.note) {
            // Opens the note dialog for this verse id, which must parse as an int. Setting
            // notesChanged makes onDestroy close NoteManager.
            NoteManager.INSTANCE.show(context, Integer.parseInt(ID), 2);
            notesChanged = true;
            return true;
        } else if (id == R.id.copy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), TEXTO_OTHER);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }

            return true;
        } else if (id == R.id.copycom) {
            // Copies only when the commentary view has text. An empty footnote does nothing and
            // shows no message.
            if (!(FOOTNOTE.equals(""))) {
                ClipboardManager clipboardFoot =
                        (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardFoot != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), FOOTNOTE);
                    clipboardFoot.setPrimaryClip(clip);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
                }
            }

            return true;
        } else if (id == 7777) {
            ClipboardManager clipboardNote =
                    (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardNote != null) {
                ClipData clipNote = ClipData.newPlainText(getResources().getText(R.string.app_name), NOTE);
                clipboardNote.setPrimaryClip(clipNote);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }

            return true;
        } else if (id == R.id.mark) {
            // getView always sets a plain background colour, so the row background can be cast to
            // ColorDrawable and used as the starting colour of the fade.
            ColorDrawable cd = (ColorDrawable) v.getBackground();
            int color = cd.getColor();
            // The mark column decides the action. "0" means unmarked and opens the colour sheet.
            // Any other value clears the mark to 0 and fades the row to defaultColor straight
            // away.
            String verColor = cursor.getString(cursor
                    .getColumnIndexOrThrow("mark"));

            String libro = cursor.getString(cursor
                    .getColumnIndexOrThrow("libro"));
            int _ver_id_libro = Integer.parseInt(libro);
            if (verColor.equals("0")) {
                // listPosition is passed with the header still counted, because bnoiseHirams later
                // finds the row view with that same value.
                showColorSheet(ID, listPosition, color, N_VERSICULO, TEXTO, NOMBRE_LIBRO, Integer.parseInt(N_CAPITULO), _ver_id_libro);
            } else {
                bibleDb.toggleMark(ID, 0);
                appUtils.animateBackground(context, v, color, defaultColor, 300, 0);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xstretUncir)), "SHORT", 3);
            }
            // Restarts the loader in both cases, even though the sheet path has not changed any
            // mark yet. The change happens later, in bnoiseHirams.
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            return true;
        } else if (id == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the cursor's "libro" column, because the row shows only the
            // decoded book name.
            String libro = cursor.getString(cursor
                    .getColumnIndexOrThrow("libro"));
            int _ver_id_libro = Integer.parseInt(libro);
            appUtils.shareAsImage(context, "Verse", bibleDb.getChapterCount(_ver_id_libro), TEXTO, NOMBRE_LIBRO, N_VERSICULO, Integer.parseInt(N_CAPITULO), _ver_id_libro, appUtils.getImageBackground(context));

            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before any findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daught_bxmty);
        // Set before any restart of loader 112, since both the restarts and showColorSheet go
        // through loaderOwner.
        loaderOwner = this;
        // The action bar shows a custom title view in place of the default title. Its text view is
        // kept in headerText.
        appUtils.setupWindow(context, getWindow());
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View titleView = inflater.inflate(R.layout.thousa_drink, null);
            headerText = titleView.findViewById(R.id.mmahanaThrou);
            ab.setCustomView(titleView);

            ab.setDisplayShowCustomEnabled(true);
        }
        // Resets a shared counter in AppState each time this screen is created.
        AppState.counter = 0;

        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }

        headerText.setText(getResources().getString(R.string.cochraProph));

        // The default size is a string resource parsed as an int, so that resource must hold
        // digits.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ddishonRevea)));
        // The text key must be set before rows are built, because getView decodes both verse text
        // and book names with it.
        AppState.textKey = prefs.getString("hdrivenAssyria", "DEFAULT");
        // Starts loader 112 with this activity as the callbacks and forces a load, so
        // onLoadFinished hides the loading overlay and fills the adapter.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        defaultColor = getResources().getColor(R.color.kheighCountin);

        rootView = findViewById(android.R.id.content);

        // Only the "Ver" extra is read here. onNewIntent handles the "From" extra for later
        // intents.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            scrollPosition = extras.getInt("Ver");
        }

        verseList = findViewById(R.id.mmeasurPvkdr);
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

// Loading Layout and progess bar

        loadingLayout = new RelativeLayout(this);
        // A full-screen overlay with the default row colour and a centred progress bar. It is
        // added to the content root and made invisible in onLoadFinished.
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.kheighCountin));

        // Create the progress bar
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(true);

        // Set the progress bar as the empty view
        verseList.setEmptyView(progressBar);
        RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(100, 100);
        loadingLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, loadingLayoutParams);
        rootView.addView(loadingLayout);

// Add header to your ListView
        TextView headerView = new TextView(this);
        // The list's own header repeats the screen title in a larger font, with 15 dp padding on
        // the left, top and bottom.
        headerView.setText(getResources().getString(R.string.cochraProph));
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.aiyubeJerich));
        headerView.setPadding(
                appUtils.dpToPx(context, 15)  // left
                , appUtils.dpToPx(context, 15)  // top
                , 0  // right
                , appUtils.dpToPx(context, 15) // bottom
        );
        headerView.setGravity(Gravity.START);

        // The header fills the width of the list and wraps its height
        AbsListView.LayoutParams params1 = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params1 == null) {
            params1 = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, // width
                    AbsListView.LayoutParams.WRAP_CONTENT   // height
            );
        } else {
            params1.width = AbsListView.LayoutParams.MATCH_PARENT;
            params1.height = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        headerView.setLayoutParams(params1);

        // The header is added as not selectable. That is why list positions are one higher than
        // cursor positions throughout this screen.
        verseList.addHeaderView(headerView, null, false);

        /** Defining a CursorAdapter that'll handle the data of TextView and ListView */
        adapter = new ChapterCursorAdapter(this, R.layout.sprinkl_those, null,
                columnNames, columnViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {


                // Keep the adapter's current cursor
                cursor = getCursor();
                //Pass convertView as a reference to use a previously generated
                //view for another row.
                View v = super.getView(position, convertView, parent);
                // The base adapter's row keeps a ChapterViewHolder in its tag. The context-menu
                // code reads the same tag.
                currentHolder = (ChapterViewHolder) v.getTag();

                TextView tvTexto = currentHolder.primaryText;
                TextView tvNumero = currentHolder.verseNumber;
                TextView tvCapitulo = currentHolder.chapterText;
                TextView libroTitulo = currentHolder.bookText;
                TextView tvFootnote = currentHolder.commentText;
                TextView tvNotes = currentHolder.noteText;

                ImageView ivNotes = currentHolder.leftIcon;
                ImageView ivShare = currentHolder.rightIcon;

                // Chapter and verse number are read back from the views. Both must be plain digits
                // for parseInt below, otherwise the row fails to build.
                String capi = tvCapitulo.getText().toString();
                String vers = tvNumero.getText().toString();
                // Verse text is stored encoded and is decoded with AppState.textKey, then rendered
                // as HTML.
                String text = appUtils.decode(tvTexto.getText().toString(), AppState.textKey);
                String mark = cursor.getString(cursor
                        .getColumnIndexOrThrow("mark"));
                String ver_estado = cursor.getString(cursor
                        .getColumnIndexOrThrow("bis"));

                int _ver_capitulo = Integer.parseInt(capi);
                int _ver_numero = Integer.parseInt(vers);
                String libro = cursor.getString(cursor
                        .getColumnIndexOrThrow("libro"));
                int _ver_id_libro = Integer.parseInt(libro);
                // Two book ids are in use. _ver_id_libro, from the "libro" column, is used for the
                // name and chapter count. _libro_id, from getBookNumber, keys the commentary and
                // note lookups.
                int _libro_id = bibleDb.getBookNumber(_ver_id_libro);
                String _ver_nombre_libro = appUtils.decode(bibleDb.getBookName(_ver_id_libro), AppState.textKey);
                tvTexto.setText(Html.fromHtml(text));
                libroTitulo.setText(_ver_nombre_libro);
                // The chapter is shown with a trailing colon, for example "3:". The context menu
                // strips it off again.
                tvCapitulo.setText(String.format("%s:", capi));
                // A non-zero mark is an index that getColorName turns into a colour name, and that
                // name sets the row background. When the "modType" preference is 2, the icons and
                // labels also switch to colours that stay readable on marked rows.
                if (!mark.equals("0")) {
                    v.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(Integer.parseInt(mark))));
                    if (prefs.getInt("modType", 1) == 2) {
                        ivShare.setColorFilter(context.getResources().getColor(R.color.swaywaSimon));
                        ivNotes.setColorFilter(context.getResources().getColor(R.color.hnorthwNoamon));
                        tvCapitulo.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                        tvNumero.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                        libroTitulo.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                    }

                } else {
                    // Unmarked rows reset every colour explicitly, because a recycled view may
                    // still carry a marked row's colours.
                    v.setBackgroundColor(defaultColor);
                    ivShare.setColorFilter(context.getResources().getColor(R.color.hfalsehFemale));
                    ivNotes.setColorFilter(context.getResources().getColor(R.color.aiyubeJerich));
                    tvCapitulo.setTextColor(context.getResources().getColor(R.color.swaywaSimon));
                    tvNumero.setTextColor(context.getResources().getColor(R.color.swaywaSimon));
                    libroTitulo.setTextColor(context.getResources().getColor(R.color.swaywaSimon));

                }
                // A "bis" value of "1" shows the verse in italics. Every other value shows it
                // upright.
                tvTexto.setTypeface(null, ver_estado.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // Commentary is shown only when the resource flag is "1" and the lookup returns
                // text. Otherwise the view is hidden and emptied, which stops a recycled row
                // showing stale commentary and keeps the context menu's copy item hidden.
                if (getResources().getString(R.string.uitselPulled).equals("1")) {
                    String ver_footnote = bibleDb.getCommentary(_libro_id, _ver_capitulo, _ver_numero);
                    if (ver_footnote != null) {
                        tvFootnote.setVisibility(View.VISIBLE);
                        tvFootnote.setText(Html.fromHtml(ver_footnote));
                    } else {
                        tvFootnote.setVisibility(View.GONE);
                        tvFootnote.setText("");
                    }
                } else {
                    tvFootnote.setVisibility(View.GONE);
                    tvFootnote.setText("");
                }
                // Only the part before the first '|' is shown, in quotes. For example "Pray
                // daily|x" is shown as "Pray daily" with quote marks around it. A null result
                // hides the view.
                if (getResources().getString(R.string.fgovernmBehin).equals("1")) {
                    String verNote = bibleDb.getNoteText(_libro_id, _ver_capitulo, _ver_numero);
                    if (verNote != null) {
                        tvNotes.setVisibility(View.VISIBLE);
                        tvNotes.setText(String.format("\"%s\"", verNote.split("\\|")[0]));
                    } else {
                        tvNotes.setVisibility(View.GONE);
                    }
                } else tvNotes.setVisibility(View.GONE);
                // Open the verse when the row is clicked
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the chapter at this verse using the values captured for this row,
                        // with "Note" passed as the source label.
                        appUtils.openChapter(context, _ver_nombre_libro, _ver_capitulo, _ver_id_libro, _ver_numero, bibleDb.getChapterCount(_ver_id_libro), 0, "Note");
                    }
                });
                ivNotes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // The note icon calls openContextMenu on itself rather than waiting for a
                        // long press on the row.
                        openContextMenu(view1);

                    }
                });

                ivShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share reuses the decoded text and the chapter and verse strings
                        // captured when the row was built.
                        String n_texto_as_fb = appUtils.buildShareText(context, "FB", _ver_nombre_libro, capi, vers, text);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(n_texto_as_fb)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                        + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(NotesActivity.this);
                        shareDialog.show(content);
                    }
                });
                return v;
            }

        };
        // The adapter starts with no cursor. onLoadFinished supplies one.
        verseList.setAdapter(adapter);

        // Long presses on list rows lead to onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only marks the row selected. Opening the chapter is handled by the per-row click
                // listener set in getView.
                view.setSelected(true);
            }
        });
        if (scrollPosition != 0) {
            // Posted so it runs after the list has been laid out. The position counts the header
            // row.
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(scrollPosition);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.there_towar, menu);
        MenuItem Fav = menu.findItem(R.id.fav);
        MenuItem Mark = menu.findItem(R.id.mark);
        MenuItem Whats = menu.findItem(R.id.whats);
        MenuItem Note = menu.findItem(R.id.note);
        MenuItem Copy = menu.findItem(R.id.copycom);
        MenuItem Listen = menu.findItem(R.id.listen);


        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout targetView = (LinearLayout) info.targetView;
        ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) targetView.getTag();
        TextView tvFootnote = holder.commentText;
        TextView tvNotes = holder.noteText;

        String ID = String.valueOf(info.id);
        String FOOTNOTE = String.valueOf(tvFootnote.getText());
        String NOTE = String.valueOf(tvNotes.getText());

        // The listen item is always hidden on this screen.
        Listen.setVisible(false);

        // The copy-commentary item is hidden when commentary is disabled, when the commentary view
        // is empty, or when it only holds the copied-message text.
        if (getResources().getString(R.string.uitselPulled).equals("0")) {
            Copy.setVisible(false);
        }
        if (FOOTNOTE.equals("") || FOOTNOTE.contentEquals(context.getResources().getText(R.string.hjebusName))) {
            Copy.setVisible(false);
        }
        // When notes are enabled and the row shows a note, the note item gets another title. Item
        // 7777, handled in onContextItemSelected, is also added to copy that note.
        if (getResources().getString(R.string.fgovernmBehin).equals("0")) {
            Note.setVisible(false);
        } else {
            if (!NOTE.equals("")) {
                Note.setTitle(getResources().getText(R.string.mfountaMeshel));
                menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.ztalkCreep));
            }
        }

        Whats.setVisible(appUtils.isWhatsAppInstalled(context));

        // A flagged verse gets another favourite title, so the item reads as the opposite action.
        if (bibleDb.isFlagged(ID)) {
            Fav.setTitle(getResources().getText(R.string.tthornLest));
        }
        ColorDrawable cd = (ColorDrawable) targetView.getBackground();
        // The Mark title depends only on whether the background equals defaultColor. For this to
        // match the mark column, rows must keep exactly defaultColor when unmarked.
        if (cd.getColor() == defaultColor)
            Mark.setTitle(getResources().getText(R.string.zkayofAfterw));
        else
            Mark.setTitle(getResources().getText(R.string.tabtxoAcej));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables dividers between menu groups before inflating.
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.morni_destruc, menu);
        MenuItem menu_notes = menu.findItem(R.id.menu_notes);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);

        // The store and video items are shown only when the matching feature key, "str" or "vid",
        // is enabled. The notes item is always hidden here.
        if (!appUtils.isFeatureEnabled(context, "str")) {
            menu_store.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            menu_video.setVisible(false);
        }
        menu_notes.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Removes the delayed message posted by onNewIntent, if it has not run yet.
        if (this.handler != null && pendingRunnable != null)
            this.handler.removeCallbacks(pendingRunnable);


        if (adapter != null) {
            // Detaching the cursor first keeps the adapter from touching it after it is closed
            // below.
            adapter.swapCursor(null); // Ensure adapter no longer uses the cursor
        }

        // Close the cursor, unless a configuration change recreates the screen, which gets the
        // same cursor from the loader.
        if (cursor != null && isFinishing()) {
            cursor.close();
        }

        // Clear other resources if needed
        if (verseList != null) {
            // Detaching the adapter drops the list's hold on it and its rows.
            verseList.setAdapter(null);
        }
        // Clear the reference to the row holder
        if (currentHolder != null) {
            currentHolder = null;
        }
        // NoteManager is closed only when a note dialog was opened from this screen.
        if (notesChanged) {
            NoteManager.INSTANCE.close();
        }
        // fail safe clear any accidental sheets
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // A missing or 0 "From" value does nothing. Any other value reloads the list and, after a
        // short delay, shows one of two messages: one for 1, the other for every other non-zero
        // value.
        int from = extras.getInt("From");
        if (from != 0) {
            LoaderManager.getInstance(loaderOwner)
                    .restartLoader(112, null, this);
            int messageId = from == 1 ? R.string.lcovereDawning : R.string.lgentilCalves;
            // Execute the callback after delay
            this.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                }
            };

            // The message is delayed 300 ms. onPause and onDestroy remove it if it has not run by
            // then.
            this.handler.postDelayed(this.pendingRunnable, 300L);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        Intent intent;
        // Each item logs a "Note menu" click when analytics is present, then opens its screen or
        // action.
        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Feedback");
            }
            // Sends feedback as email through a chooser. The address, subject and chooser title
            // all come from string resources, and the subject ends with the package name.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.kgoatsEphes)});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT
                    , getResources().getString(R.string.kwouldJehoaha) + ": " + getPackageName());
            // set the type to 'email'
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent
                            , getResources().getString(R.string.jplacedTouches)));
            return true;
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Settings");
            }
            intent = new Intent(this, BriersAstray.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Store");
            }
            appUtils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Video");
            }
            appUtils.openFeature(context, "vid");

            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Remove ads");
            }
            // The subscription screen opens only when both string resources are non-empty.
            // Otherwise the item is consumed with no action.
            if (context.getResources().getString(R.string.tforsaAfqgy).equals("")
                    ||
                    context.getResources().getString(R.string.ecustomSometh).equals("")
            )
                return true;
            else {
                intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);
            }

            return true;
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            // The up arrow acts like back. It then falls through to the superclass, because this
            // branch does not return.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pending delayed message is dropped when the screen pauses, so it cannot show after
        // the user has left.
        if (this.handler != null && this.pendingRunnable != null)
            this.handler.removeCallbacks(this.pendingRunnable);
        // Dismiss color sheet if showing
        if (colorSheet != null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet = null; // Set to null to ensure it's not reused
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale is built as text: "1." followed by the font size and an "f" suffix, which
        // Float.parseFloat accepts. For example, 5 gives "1.5f", which is 1.5, and 12 gives
        // "1.12f", which is 1.12, so 5 scales larger than 12.
        float fontScale = Float.parseFloat("1." + fontSize + "f");
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // Clears the "ExtraData" preference each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Stores the chosen verse in SharedPreferences under the exact keys bnoiseHirams reads, then
     * shows the colour sheet. If the keys in both methods do not stay the same, a swatch tap acts
     * on defaults or on an earlier verse.
     */
    public void showColorSheet(
            String id,
            int position_color,
            int prior_color,
            String n_versiculo,
            String n_texto,
            String n_libro,
            int n_capitulo,
            int n_id_libro
    ) {
        // Runs on the UI thread, so the sheet can be built and shown even if this method is called
        // from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position_color);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", n_capitulo);
                editor.putInt("ver_id_libro", n_id_libro);
                editor.putString("wveixuAtonemeber", n_versiculo);
                editor.putString("ver_text", n_texto);
                editor.putString("ver_nombre_libro", n_libro);
                // apply() writes asynchronously, but a later read through the same preferences
                // object returns the new values.
                editor.apply();

                int layout = R.layout.brought_scatter;
                // On Lollipop and later one sheet layout is used; earlier versions use another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.daughte_priests;
                }

                final View colorSheetGroups = getLayoutInflater().inflate(layout,
                        null);
                colorSheet = new BottomSheetDialog(NotesActivity.this);

                colorSheet.setContentView(colorSheetGroups);
                // The sheet is not shown if the activity is already finishing, so it cannot appear
                // over a closing screen.
                if (loaderOwner != null && !loaderOwner.isFinishing())
                    colorSheet.show();
            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hides the loading overlay on every result, including an empty one.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // A null or closed cursor is ignored, so the list keeps its previous rows. swapCursor
            // does not close the old cursor, which remains the loader's to manage.
            adapter.swapCursor(data);
            // An empty result shows a long message. The progress bar set as the list's empty view
            // may still be visible.
            if (data.getCount() == 0) {
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xneithCzrhw)), "LONG", 0);
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Unlike swapCursor in onLoadFinished, the cursor removed here is closed explicitly.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    // Handler that holds the activity only through a weak reference.
    private static class WeakHandler extends Handler {
        /**
         * The only state of the handler. With no handleMessage override, it only runs the
         * Runnables posted to it.
         */
        private final WeakReference<NotesActivity> activityRef;

        public WeakHandler(NotesActivity activity) {
            this.activityRef = new WeakReference<NotesActivity>(activity);
        }


    }


}
