/*
 * Shows a list of verses filled from a cursor that a CursorLoader (loader id 112) queries in the
 * background. An anonymous ChapterCursorAdapter subclass binds each row: it decodes the verse text
 * and book name with AppState.textKey, colors the row from its "mark" column, and adds commentary
 * and note text looked up in BibleDatabase. A long press opens a context menu, and a color sheet
 * adds a bottom sheet; both act on one verse to favorite, share, copy, edit a note, color-mark or
 * share as an image. showColorSheet writes the chosen verse into SharedPreferences and
 * onBottomMenuClick reads it back, so the sheet's buttons depend on that earlier call. Favorite,
 * mark, bottom-sheet and returning-intent changes restart loader 112 so the list re-queries.
 */
package the.amplified.bible.free.activities;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import adapters.cursor.ChapterCursorAdapter;
import base.BaseActivity;
import app.database.BibleDatabase;
import notes.NoteManager;
import com.facebook.share.widget.ShareDialog;
import the.amplified.bible.free.AppState;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.vujsplane.CalleScourge;

/**
 * Lists the verses that have notes, loaded through a CursorLoader from HimselfFpuwg's notsUri.
 * Each row offers share, copy, favorite, note and color-mark actions through a context menu and a
 * bottom sheet.
 */
public class NotesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The android.R.id.content container; it is the parent passed to every showMessage call and
     * the host of the loadingView overlay.
     */
    private ViewGroup rootView;
    /**
     * Overlay with the spinner that covers the content from onCreate until onLoadFinished sets it
     * invisible; it is hidden, not removed.
     */
    private RelativeLayout loadingView;
    public Context context;
    /**
     * Read once from "fontSize" in onCreate; onResume turns it into a scale factor of "1."
     * followed by this number.
     */
    private int fontSize;
    /**
     * Cursor last taken from the adapter, refreshed in getView and onContextItemSelected so column
     * reads match the row just positioned; onDestroy closes it only when the activity is
     * finishing.
     */
    private Cursor currentCursor;
    private ChapterCursorAdapter adapter;
    private SharedPreferences prefs;
    private ListView verseList;
    /**
     * Background of unmarked rows. onCreateContextMenu compares a row's color with it to pick the
     * mark title, and it is the fallback prior color in onBottomMenuClick.
     */
    private int defaultBackground;
    /**
     * Holder of the row most recently bound in getView; onDestroy clears it.
     */
    private ChapterCursorAdapter.ChapterViewHolder currentHolder;
    /**
     * List position from the "Ver" extra; 0 means no scroll. The header view sits at position 0,
     * so this counts it.
     */
    private int initialVerse;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;
    private AppCompatActivity activity;
    private TextView headerText;
    private BibleDatabase bibleDb;
    /**
     * The color-picker sheet; onPause, onDestroy and every bottom-sheet click dismiss it and set
     * it back to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Set once NoteManager has been shown; onDestroy calls NoteManager.close only in that case.
     */
    private boolean notesChanged;
    /**
     * Handler with no looper argument, so it binds to the looper of the thread that builds the
     * activity; it runs the delayed message posted in onNewIntent.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(NotesActivity activity) {
            new WeakReference<>(activity);
        }
    }
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Last delayed message posted by onNewIntent; onPause and onDestroy remove it so it does not
     * run once the screen is gone.
     */
    private Runnable pendingRunnable;

    /**
     * Cursor columns that ChapterCursorAdapter copies into the views of toViewIds by index, so
     * both arrays must keep the same length and order; for example "numero" fills R.id.ver_num and
     * "capitulo" fills R.id.ver_chap.
     */
    String[] fromColumns = {"texto", "numero", "capitulo", "notas", "date"};
    int[] toViewIds = {
            R.id.kkzcoqNvfuj,
            R.id.ver_num,
            R.id.ver_chap,
            R.id.tweariedTurned,
            R.id.note_date
    };


    /**
     * Detaches the cursor before the loader drops it. swapCursor hands back the cursor the adapter
     * held, which is closed here; it is null when no cursor was ever swapped in.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    // Saves the selected verse and opens the color picker bottom sheet.
    public void showColorSheet(
            final String verseId,
            final int position,
            final int priorColor,
            final String verseNumber,
            final String verseText,
            final String bookName,
            final int chapter,
            final int bookId) {

        // Posting through runOnUiThread lets callers on any thread open the sheet; on the UI
        // thread the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The verse is saved before the sheet shows because onBottomMenuClick receives
                // only the clicked button and reads everything else from these keys. apply updates
                // the in-memory values at once, so the later reads see them even before the disk
                // write ends.
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapter);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("ver_number", verseNumber);
                editor.putString("ver_text", verseText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();

                // Picks one sheet layout on API 21 (LOLLIPOP) and newer and the other layout on
                // older releases.
                int layout = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                        ? R.layout.desir_israe
                        : R.layout.establi_nation;

                // Inflated with no parent, so the root's layout attributes are not applied until
                // setContentView places it.
                View view = getLayoutInflater().inflate(layout, null);

                // A new dialog is built on each call and replaces the reference held in
                // bottomSheet.
                bottomSheet = new BottomSheetDialog(NotesActivity.this);
                bottomSheet.setContentView(view);
                // Showing a dialog on a finishing activity has no window to attach to, so the
                // sheet is skipped then.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        int position = adapterContextMenuInfo.position;
        currentCursor = adapter.getCursor();
        // The header added in onCreate holds list position 0, so the cursor row is one less; a
        // long press on the first verse gives position 1 and moves the cursor to row 0.
        currentCursor.moveToPosition(position - 1);

        // With no rows there is nothing to act on, so the item goes to the default handler.
        if (currentCursor.getCount() == 0 || currentCursor == null) {
            return super.onContextItemSelected(menuItem);
        }

        // The menu's target view is the row root; ChapterCursorAdapter keeps its view holder in
        // the tag.
        LinearLayout v = (LinearLayout) adapterContextMenuInfo.targetView;
        ChapterCursorAdapter.ChapterViewHolder holder =
                (ChapterCursorAdapter.ChapterViewHolder) v.getTag();

                // Values are read from the bound row, so they are what getView wrote: decoded
                // verse text, the decoded book name and the chapter with a trailing colon.
                TextView v_number = holder.verseNumber;
                TextView v_text = holder.primaryText;
                TextView v_comments = holder.commentText;
                TextView n_comments = holder.noteText;
                TextView c_number = holder.chapterText;
                TextView b_name = holder.bookText;

        // The adapter row id, used as the verse id for every BibleDatabase call below.
        String id = String.valueOf(adapterContextMenuInfo.id);
        String verseNumber = String.valueOf(v_number.getText());
        // getView shows the chapter as "N:", so the colon is stripped; "3:" becomes "3" before
        // parsing and sharing.
        String chapterNumber = String.valueOf(c_number.getText()).replace(":", "");
        String verseText = String.valueOf(v_text.getText());
        String bookName = String.valueOf(b_name.getText());
        String verseComments = String.valueOf(v_comments.getText());
        String noteComments = String.valueOf(n_comments.getText());
        // All three share texts are built before the item is known; "FB", "WA" and "Other" select
        // the text variant for each channel.
        String shareMsgFB = utils.buildShareText(context, "FB", bookName, chapterNumber, verseNumber, verseText);
        String shareMsg = utils.buildShareText(context, "Other", bookName, chapterNumber, verseNumber, verseText);
        String shareMsgWA = utils.buildShareText(context, "WA", bookName, chapterNumber, verseNumber, verseText);

        int menuId = menuItem.getItemId();

        // toggleFlag's result picks which of two messages is shown; the loader restart then
        // re-queries so the row reflects the new state.
        if (menuId == R.id.fav) {
            if (bibleDb.toggleFlag(id)) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT", 1);
            } else {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT", 1);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (menuId == R.id.share) {
            // Plain-text share through the system chooser, with the verse share text as body.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idontClothed));
            intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.rbondagePerhap)));
            return true;
        } else if (menuId == R.id.whats) {
            // Runs only when the package check passes; setPackage targets that app alone, a
            // missing activity is ignored, and the item is consumed either way.
            if (utils.isWhatsAppInstalled(context)) {
                try {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage("com.whatsapp");
                    intent.putExtra(Intent.EXTRA_TEXT, shareMsgWA);
                    intent.setType("text/plain");
                    startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        } else if (menuId == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }
            // Facebook share dialog with the verse as quote and a store page link whose referrer
            // parameters embed the package name.
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(shareMsgFB)
                    .setContentUrl(Uri.parse(
                            "https://play.google.com/store/apps/details?id="
                                    + getPackageName()
                                    + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                    + getPackageName()))
                    .build();
            ShareDialog shareHelper = new ShareDialog(this);
            shareHelper.show(content);
            return true;
        } else if (menuId == R.id.note) {
            // Opens the note editor for this verse id parsed to int; a value outside int range
            // would throw NumberFormatException. notesChanged makes onDestroy close NoteManager.
            NoteManager.INSTANCE.show(context, Integer.parseInt(id), 2);
            notesChanged = true;
            return true;
        } else if (menuId == R.id.copy) {
            // Copies the general share text, not the raw verse, to the clipboard.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareMsg);
                clipboard.setPrimaryClip(clip);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
            }
            return true;
        } else if (menuId == R.id.copycom) {
            // getView clears the commentary text when commentary is hidden, so an empty string
            // means the row has none and nothing is copied.
            if (!verseComments.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComments);
                    clipboard.setPrimaryClip(clip);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                }
            }
            return true;
        } else if (menuId == 7777) {
            // Copy the note text; this item is added in onCreateContextMenu
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the text shown in the note view, the quoted first segment of the note.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteComments);
                clipboard.setPrimaryClip(clip);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
            }
            return true;
        } else if (menuId == R.id.mark) {
            // getView always sets the background with setBackgroundColor, which yields a
            // ColorDrawable; its color is where the sheet's animation starts.
            int priorColor = ((ColorDrawable) v.getBackground()).getColor();
            String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
            int bookNumber = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

            // Mark "0" means unmarked, so the color sheet opens. Any other value clears the mark
            // by writing 0 and fades the row from its color to defaultBackground over 300 ms.
            if (mark.equals("0")) {
                showColorSheet(id, position, priorColor, verseNumber, verseText, bookName, Integer.parseInt(chapterNumber), bookNumber);
            } else {
                bibleDb.toggleMark(id, 0);
                utils.animateBackground(context, v, priorColor, defaultBackground, 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qgroupsMaaca)), "SHORT", 3);
            }
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
            return true;
        } else if (menuId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            // The raw "libro" value is the book id passed to CalleScourge and used for the chapter
            // count.
            int b_id = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
            Intent intent2 = new Intent(context, CalleScourge.class);
            intent2.putExtra("ChapQuant", bibleDb.getChapterCount(b_id));
            intent2.putExtra("v_text", verseText);
            intent2.putExtra("b_name", bookName);
            intent2.putExtra("v_number", Integer.parseInt(verseNumber));
            intent2.putExtra("c_number", Integer.parseInt(chapterNumber));
            intent2.putExtra("b_id", b_id);
            intent2.putExtra("imgBg", utils.getImageBackground(context));
            intent2.putExtra("ref", "Verses");
            intent2.putExtra("from", "verse");
            // The action is set to the current time in milliseconds, so each launch intent carries
            // a distinct action.
            intent2.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent2);
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.elijah_boast);

        context = this;
        activity = this;

        // Window setup is delegated to AppHelper before any views are looked up.
        utils.setupWindow(this, getWindow());

        // The title area is replaced by a custom view whose text view becomes headerText.
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
            supportActionBar.setDisplayShowTitleEnabled(false);

            @SuppressLint("InflateParams")
            View view = LayoutInflater.from(this).inflate(R.layout.happen_house, null);
            headerText = view.findViewById(R.id.hgjncfImage);
            supportActionBar.setCustomView(view);
            supportActionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets the shared AppState.counter each time this screen is created.
        AppState.counter = 0;

        if (analytics != null) {
            analytics.logScreen(this, "Notes");
        }

        headerText.setText(getResources().getString(R.string.mwhoeverSanctu));

        // The same private preferences file holds the font size, the text key and the verse data
        // passed to the color sheet.
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

        // Default 0 gives a font scale of 1.0 in onResume.
        fontSize = prefs.getInt("fontSize", 0);
        // The text variant is read once here. getView passes it to decode for every verse
        // text and book name.
        AppState.textKey = prefs.getString("paztrjcniVain", "DEFAULT");

        // initLoader reuses an existing loader 112 after a configuration change instead of
        // querying again; results arrive in onLoadFinished. Every restart in this class uses the
        // same id.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        defaultBackground = getResources().getColor(R.color.newpxtMade);

        rootView = (ViewGroup) findViewById(android.R.id.content);

        // With no extras initialVerse stays 0 and the list is not scrolled.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            initialVerse = extras.getInt("Ver");
        }

        // Opened here and paired with release in onDestroy under this class's simple name.
        bibleDb = BibleDatabase.getInstance(context);
        bibleDb.open();

        verseList = findViewById(R.id.lgalileAnger);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay shares the default row background, so the list is hidden until the first
        // load ends.
        loadingView = new RelativeLayout(this);
        loadingView.setBackgroundColor(getResources().getColor(R.color.newpxtMade));

        // The spinner is both the list's empty view and the child of loadingView; ListView makes
        // it visible while the adapter is empty, but it can only be seen while loadingView is
        // visible.
        ProgressBar progressBar =
                new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);

        verseList.setEmptyView(progressBar);

        // These 100-by-100 pixel centered params replace the MATCH_PARENT ones when addView
        // attaches the spinner.
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        loadingView.addView(progressBar, params);
        // Added after the layout's own views, so the overlay draws above them.
        rootView.addView(loadingView);

        // Title shown as the first, non-selectable list row above the verses.
        TextView header = new TextView(this);
        header.setText(getResources().getString(R.string.mwhoeverSanctu));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.fnxacmHumblin));
        header.setPadding(
                utils.dpToPx(context, 15),
                utils.dpToPx(context, 15),
                0,
                utils.dpToPx(context, 15));
        header.setGravity(Gravity.START);

        // A newly built TextView has no layout params, so the else branch normally runs; ListView
        // rows need AbsListView.LayoutParams.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        header.setLayoutParams(lp);

        // Adding the header shifts every list position by one, which is why onContextItemSelected
        // subtracts one.
        verseList.addHeaderView(header, null, false);

        // Built with no cursor; rows appear when onLoadFinished swaps one in. The flag makes the
        // adapter observe content changes on that cursor.
        adapter = new ChapterCursorAdapter(
                this,
                R.layout.discip_streets,
                null,
                fromColumns,
                toViewIds,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                2) {

            // super.getView binds the mapped columns; the code then replaces text with decoded or
            // derived values and sets colors and listeners. It runs for every row each time it is
            // bound, with several database lookups per row.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // CursorAdapter.getView moves the cursor to this position, so column reads after
                // super.getView return this row's values.
                currentCursor = getCursor();
                View v = super.getView(position, convertView, parent);
                currentHolder = (ChapterCursorAdapter.ChapterViewHolder) v.getTag();

                TextView v_text = currentHolder.primaryText;
                TextView v_number = currentHolder.verseNumber;
                TextView c_number = currentHolder.chapterText;
                TextView b_name = currentHolder.bookText;
                TextView v_comments = currentHolder.commentText;
                TextView n_comments = currentHolder.noteText;
                ImageView img_share = currentHolder.leftIcon;
                ImageView img_favorite = currentHolder.rightIcon;

                // Chapter and verse come from the text views just filled from "capitulo" and
                // "numero"; both are parsed below and a non-numeric value throws
                // NumberFormatException.
                final String chapterNumber = c_number.getText().toString();
                final String verseNumber = v_number.getText().toString();
                final String verseText = utils.decode(v_text.getText().toString(), AppState.textKey);
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                // A "bis" value of "1" renders the verse in italics; any other value renders it
                // normal.
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                final int chapter = Integer.parseInt(chapterNumber);
                final int verse = Integer.parseInt(verseNumber);
                int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                // Commentary and notes are looked up by the converted number bookNumber. The book name,
                // chapter count and click target use the raw "libro" value bookId.
                int bookNumber = bibleDb.getBookNumber(bookId);
                final String bookName = utils.decode(bibleDb.getBookName(bookId), AppState.textKey);

                v_text.setText(Html.fromHtml(verseText));
                b_name.setText(bookName);
                // The colon added here is stripped again in onContextItemSelected before parsing.
                c_number.setText(String.format("%s:", chapterNumber));

                // A nonzero mark is parsed to an int, mapped to a color name and then to a color.
                // When the "modType" preference is 2, marked rows also get different icon and
                // label colors.
                if (!mark.equals("0")) {
                    v.setBackgroundColor(utils.getColorByName(context, utils.getColorName(Integer.parseInt(mark))));
                    if (prefs.getInt("modType", 1) == 2) {
                        img_favorite.setColorFilter(context.getResources().getColor(R.color.abrvgqMutter));
                        img_share.setColorFilter(context.getResources().getColor(R.color.ufellowsWasted));
                        c_number.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                        v_number.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                        b_name.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                    }
                } else {
                    // Unmarked rows get the default background and icon and label colors.
                    v.setBackgroundColor(defaultBackground);
                    img_favorite.setColorFilter(context.getResources().getColor(R.color.japartKeturah));
                    img_share.setColorFilter(context.getResources().getColor(R.color.fnxacmHumblin));
                    c_number.setTextColor(context.getResources().getColor(R.color.abrvgqMutter));
                    v_number.setTextColor(context.getResources().getColor(R.color.abrvgqMutter));
                    b_name.setTextColor(context.getResources().getColor(R.color.abrvgqMutter));
                }

                v_text.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                String comment;
                // Commentary is looked up only when the resource flag is "1"; the assignment
                // inside the condition stores the result. When hidden, the text is emptied so the
                // context menu sees "".
                if (getResources().getString(R.string.zcircumcPeaby).equals("1")
                        && (comment = bibleDb.getCommentary(bookNumber, chapter, verse)) != null) {
                    v_comments.setVisibility(View.VISIBLE);
                    v_comments.setText(Html.fromHtml(comment));
                } else {
                    v_comments.setVisibility(View.GONE);
                    v_comments.setText("");
                }

                String note;
                // The note is shown only when its flag resource is "1" and a note exists. Only the
                // part before the first "|" is shown, in quotes; "Hello|x" displays as "Hello"
                // with quote marks, and a note without "|" shows whole.
                if (getResources().getString(R.string.gjfnqSundial).equals("1")
                        && (note = bibleDb.getNoteText(bookNumber, chapter, verse)) != null) {
                    String notesShort = note.split("\\|")[0];
                    n_comments.setVisibility(View.VISIBLE);
                    n_comments.setText(String.format("\"%s\"", notesShort));
                } else {
                    n_comments.setVisibility(View.GONE);
                }

                // Tapping a row opens its chapter at this verse using the raw book id and that
                // book's chapter count.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        utils.openChapter(context, bookName, chapter, bookId, verse, bibleDb.getChapterCount(bookId), 0);
                    }
                });

                // showContextMenu on the icon is passed up to the list registered in onCreate,
                // which supplies the row's AdapterContextMenuInfo, so the same menu as a long
                // press opens.
                img_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openContextMenu(view);
                    }
                });

                // This icon shares the verse to Facebook with the same quote and store link as the
                // context menu item.
                img_favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String msgFB = utils.buildShareText(context, "FB", bookName, chapterNumber, verseNumber, verseText);
                        if (analytics != null) {
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(msgFB)
                                .setContentUrl(Uri.parse(
                                        "https://play.google.com/store/apps/details?id="
                                                + getPackageName()
                                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                                + getPackageName()))
                                .build();
                        ShareDialog shareHelper = new ShareDialog(NotesActivity.this);
                        shareHelper.show(content);
                    }
                });

                return v;
            }
        };
        // The header was added first, so the list wraps this adapter and offsets its positions by
        // one.
        verseList.setAdapter(adapter);

        // Registering the list makes a long press on any row call onCreateContextMenu with that
        // row's position and id.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                view.setSelected(true);
            }
        });

        // Posted so the selection is applied after the list has laid out; the position includes
        // the header row.
        if (initialVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The menu is inflated afresh for each press, then items are hidden or retitled for the
        // pressed row.
        getMenuInflater().inflate(R.menu.prophe_almig, contextMenu);

        MenuItem fav = contextMenu.findItem(R.id.fav);
        MenuItem mark = contextMenu.findItem(R.id.mark);
        MenuItem whats = contextMenu.findItem(R.id.whats);
        MenuItem note = contextMenu.findItem(R.id.note);
        MenuItem copyCom = contextMenu.findItem(R.id.copycom);
        MenuItem listen = contextMenu.findItem(R.id.listen);

        // Row texts below are read from the view holder, so they reflect what getView last wrote
        // into that row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

        LinearLayout v = (LinearLayout) info.targetView;
        ChapterCursorAdapter.ChapterViewHolder holder =
                (ChapterCursorAdapter.ChapterViewHolder) v.getTag();

                TextView v_comments = holder.commentText;
                TextView n_comments = holder.noteText;
        String id = String.valueOf(info.id);
        String verseComments = String.valueOf(v_comments.getText());
        String noteComments = String.valueOf(n_comments.getText());

        // The listen item is hidden on this screen in every case.
        listen.setVisible(false);

        // Copy-commentary is hidden when commentary is turned off, when the row has none, or when
        // its text equals the copy confirmation string.
        if (getResources().getString(R.string.zcircumcPeaby).equals("0")) {
            copyCom.setVisible(false);
        }

        if (verseComments.equals("") || verseComments.contentEquals(context.getResources().getText(R.string.pplundWildern))) {
            copyCom.setVisible(false);
        }

        // With notes turned off the note item is hidden. When the row shows a note, the item is
        // retitled and item 7777 is added at order 9, handled in onContextItemSelected.
        if (getResources().getString(R.string.gjfnqSundial).equals("0")) {
            note.setVisible(false);
        } else if (!noteComments.equals("")) {
            note.setTitle(getResources().getText(R.string.gimmorAllow));
            contextMenu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.wgivingWsqxe));
        }

        // The WhatsApp item appears only when the app is installed.
        whats.setVisible(utils.isWhatsAppInstalled(context));

        // A flagged verse gets the other favorite title.
        if (bibleDb.isFlagged(id)) {
            fav.setTitle(getResources().getText(R.string.kpointHurried));
        }

        // A background equal to defaultBackground means unmarked, which picks between the two mark
        // titles.
        int priorColor = ((ColorDrawable) v.getBackground()).getColor();

        if (priorColor == defaultBackground) {
            mark.setTitle(getResources().getText(R.string.oherselReproac));
        } else {
            mark.setTitle(getResources().getText(R.string.zwalkedTertu));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers must be enabled before inflating for them to show.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.offer_jesus, menu);

        MenuItem noteItem = menu.findItem(R.id.menu_notes);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        // The store and video items show only when their feature flags "str" and "vid" are on.
        if (!utils.isFeatureEnabled(context, "str")) {
            storeItem.setVisible(false);
        }

        if (!utils.isFeatureEnabled(context, "vid")) {
            videoItem.setVisible(false);
        }

        // The notes item is hidden on the notes screen itself.
        noteItem.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops a message still pending from onNewIntent.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (adapter != null) {
            // Detaching before the list's adapter is removed stops further binding against this
            // cursor.
            adapter.swapCursor(null);
        }

        // A screen recreated by a configuration change gets the same cursor from the loader.
        if (currentCursor != null && isFinishing()) {
            currentCursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        // NoteManager is closed only if this screen opened it.
        if (notesChanged) {
            NoteManager.INSTANCE.close();
        }

        // Dismissing here avoids a dialog outliving its activity's window.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        if (bibleDb != null) {
            // Pairs with bibleDb.open in onCreate under this class's simple name.
            bibleDb.release(activity.getClass().getSimpleName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the screen.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A missing or 0 "From" does nothing. A value of 1 picks one message and any other
            // nonzero value picks another; the list is re-queried and the message appears 300 ms
            // later through handler.
            int from = extras.getInt("From");
            if (from != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                final int messageId;
                if (from == 1) {
                    messageId = R.string.bbittePrayed;
                } else {
                    messageId = R.string.avarietPurify;
                }
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                };
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Most branches log and build an intent that the single startActivity at the end launches;
        // store, video, blocked ads and the up arrow return earlier.
        int id = menuItem.getItemId();
        Intent intent;

        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightedActivity.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Feedback");
            }
            // Email-type intent with fixed recipient and a subject ending in the package name,
            // offered through a chooser.
            Intent mail = new Intent(Intent.ACTION_SEND);
            mail.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.npursueLeft)});
            mail.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.avillageTelas) + ": " + getPackageName());
            mail.setType("message/rfc822");
            intent = Intent.createChooser(mail, getResources().getString(R.string.jgaowHoegy));
        } else if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Settings");
            }
            intent = new Intent(this, BriersAstray.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Store");
            }
            // Store and video are opened through AppHelper and need no intent here.
            utils.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Video");
            }
            utils.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Remove ads");
            }
            // If either required string resource is empty, the subscription screen is not opened
            // and the item is still consumed.
            if (context.getResources().getString(R.string.ztabithaSanctua).equals("") || context.getResources().getString(R.string.ceasternMiddl).equals("")) {
                return true;
            }
            intent = new Intent(this, SubscriptionActivity.class);
        } else if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Note menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
        } else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(menuItem);
        } else {
            return super.onOptionsItemSelected(menuItem);
        }

        startActivity(intent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Same cleanup as onDestroy, so a delayed message never shows while the screen is paused.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scale is the text "1." plus fontSize: 0 gives 1.0 and 5 gives 1.5, while a two-digit
        // value such as 10 parses as 1.1.
        String fontScaleText = "1." + fontSize + "f";

        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScaleText));

        // Clears "ExtraData" each time this screen comes to the front.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // The first result ends the loading overlay; later restarts deliver here too.
        loadingView.setVisibility(View.INVISIBLE);
        // swapCursor hands the loader's cursor to the adapter and does not close the previous one,
        // which stays the loader's to manage.
        adapter.swapCursor(cursor);

        // An empty result keeps the list empty and shows a long message instead.
        if (cursor.getCount() == 0) {
            utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gmorninConce)), "LONG", 0);
        }
    }

    // Click handler for the color and action buttons of the bottom sheet.
    public void onBottomMenuClick(View v) {
        // The sheet is closed first so every button, including the share ones, leaves no dialog
        // behind.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // All verse data comes from showColorSheet's keys; defaults apply if it never ran, such as
        // id "1" and defaultBackground as the prior color.
        String id = prefs.getString("ver_id_color", "1");
        String verse_number = prefs.getString("ver_number", "1");
        String verse_text = prefs.getString("ver_text", "");
        String book_name = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", defaultBackground);
        int capitulo = prefs.getInt("ver_capitulo", 0);
        int id_libro = prefs.getInt("ver_id_libro", 0);

        // The saved position is the list position from the context menu, header included, so it
        // finds the on-screen row to animate.
        View row = utils.getViewByPosition(position, verseList);

        // The share text is rebuilt from the saved values, with the chapter number turned back
        // into a string.
        String shareMsg = utils.buildShareText(context, "Other", book_name, String.valueOf(capitulo), verse_number, verse_text);

        int viewId = v.getId();

        // Each color button follows one pattern: toggleMark with that color's index returns true
        // when the mark is set, so the row fades from its prior color to the new one and a message
        // shows; false fades it back from that color to the prior one, with no message.
        if (viewId == R.id.gray) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftGray"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftGray"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftGray"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.blue) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftBlue"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftBlue"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftBlue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.pink) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftPink"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftPink"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftPink"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.skyblue) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftSkyblue"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftSkyblue"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftSkyblue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.marineblue) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftMarineblue"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftMarineblue"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftMarineblue"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.yellow) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftYellow"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftYellow"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftYellow"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.orange) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftOrange"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftOrange"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftOrange"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.violet) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftViolet"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftViolet"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftViolet"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.green) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftGreen"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftGreen"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftGreen"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.brown) {
            if (bibleDb.toggleMark(id, utils.getColorIndex("SoftBrown"))) {
                utils.animateBackground(context, row, priorColor, utils.getColorByName(context, "SoftBrown"), 300, 0);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
            } else {
                utils.animateBackground(context, row, utils.getColorByName(context, "SoftBrown"), priorColor, 300, 0);
            }
        } else if (viewId == R.id.vashamImages) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            if (bibleDb.toggleFlag(id)) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT", 1);
            } else {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT", 1);
            }
        } else if (viewId == R.id.qtimothIckj) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_text);
                clipboard.setPrimaryClip(clip);
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
            }
        } else if (viewId == R.id.othrewHeritag) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            NoteManager.INSTANCE.show(context, Integer.parseInt(id), 2);
            notesChanged = true;
        } else if (viewId == R.id.travageBagga) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idontClothed));
            intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
            intent.setType("text/plain");
            Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.rbondagePerhap));
            startActivity(chooser);
        } else if (viewId == R.id.vnowheSend) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            Intent intent2 = new Intent(context, CalleScourge.class);
            intent2.putExtra("ChapQuant", bibleDb.getChapterCount(id_libro));
            intent2.putExtra("v_text", verse_text);
            intent2.putExtra("b_name", book_name);
            intent2.putExtra("v_number", Integer.parseInt(verse_number));
            intent2.putExtra("c_number", capitulo);
            intent2.putExtra("b_id", id_libro);
            intent2.putExtra("imgBg", utils.getImageBackground(context));
            intent2.putExtra("ref", "Verses");
            intent2.putExtra("from", "verse");
            intent2.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent2);
        }

        // Whichever button was pressed, the list is re-queried afterwards.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI comes from HimselfFpuwg's notsUri; null projection, selection and sort order ask
        // the provider for all columns in its default order, and CursorLoader runs the query off
        // the main thread.
        Uri uri = HimselfFpuwg.getInstance().notsUri;
        return new CursorLoader(this.context, uri, null, null, null, null);
    }
}
