/*
 * Lists the user's favorite verses and lets the user mark, unflag, annotate, copy or share each
 * one. A CursorLoader with id 112 queries the favorites URI, and onLoadFinished swaps each new
 * cursor into a ChapterCursorAdapter whose getView decodes and styles every row. Every action that
 * changes a verse restarts loader 112, so the list re-queries and rebinds. Marking an unmarked
 * verse is a two-step path: showVerseSheet writes the row's data to shared preferences and opens a
 * bottom sheet, then bnoiseHirams reads those same keys back to act on the chosen option. The
 * fields cursor, bottomSheetDialog and currentRowHolder are shared by the adapter, the menus and
 * the lifecycle methods, which clear them.
 */
package the.amplified.bible.free.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import adapters.cursor.ChapterCursorAdapter;
import notes.NoteManager;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import app.database.BibleDatabase;

import the.amplified.bible.free.AppState;
import base.BaseActivity;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.screens.NotesActivity;

/**
 * This activity displays the favorites
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    //Cursor Adapter
    private ChapterCursorAdapter adapter;
    //Listview to show the favorite verses
    private ListView verseList;
    /**
     * List position taken from the "Ver" extra. Zero means no scroll is done after setup.
     */
    private int initialPosition;
    /**
     * Background of an unmarked row. The context menu compares a row's background with it to
     * choose the mark title, and bnoiseHirams uses it as the fallback prior color.
     */
    private int defaultRowColor;
    /**
     * Holds the adapter's cursor as last read by getView or onContextItemSelected. onDestroy
     * closes it only when the activity is finishing.
     */
    private Cursor cursor;
    private ViewGroup contentRoot;
    /**
     * Refers to this activity. It owns the LoaderManager for every reload and is checked with
     * isFinishing before the sheet is shown.
     */
    private AppCompatActivity hostActivity;
    /**
     * The open color sheet, or null when none is open. bnoiseHirams, onPause and onDestroy each
     * dismiss it and set it back to null.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * View holder of the row that getView bound most recently.
     */
    private ChapterCursorAdapter.ChapterViewHolder currentRowHolder;
    private TextView titleText;
    /**
     * Set once any note editor has been opened. onDestroy then calls NoteManager close.
     */
    private boolean notesChanged;
    /**
     * Full-screen overlay with a spinner, shown until the first load finishes.
     */
    private RelativeLayout loadingLayout;
    /**
     * Read once in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Cursor columns bound in order to the view ids in columnViewIds. Both arrays must keep the
     * same length and order.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo"};
    int[] columnViewIds = new int[]{R.id.kkzcoqNvfuj, R.id.ver_num, R.id.ver_chap};

    // Handles a tap on one of the options of the verse bottom sheet
    public void bnoiseHirams(View view) {
        // The sheet is closed before any option runs, and the field is cleared so onPause and
        // onDestroy do not dismiss it again.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
        // These keys are written by showVerseSheet. If it never ran, the defaults apply: verse id
        // "1", position 0 and the default row color as the prior color.
        String verseId = prefs.getString("ver_id_color", "1");
        String verNum = prefs.getString("wveixuAtonemeber", "1");
        String verseText = prefs.getString("ver_text", "");
        String book_name = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int prior_color = prefs.getInt("ver_prior_color", defaultRowColor);
        int chapter_number = prefs.getInt("ver_capitulo", 0);
        int book_id = prefs.getInt("ver_id_libro", 0);
        // The row is found from the saved list position, which counts the header. It is the view
        // whose background is animated below.
        View row = appUtils.getViewByPosition(position, verseList);
        // The share text is built for every option, though only the share branch sends it.
        String a_message = appUtils.buildShareText(context, "Other", book_name, String.valueOf(chapter_number), verNum, verseText);
        int id = view.getId();
        // Name of the mark color, set only when a color button was tapped
        String colorName = null;
        // Each color button only picks a color name here. The mark itself is toggled once, after
        // the chain, for whichever color was chosen.
        if (id == R.id.gray) {
            colorName = "ghastenWallo";
        } else if (id == R.id.blue) {
            colorName = "pbetrayEnthron";
        } else if (id == R.id.pink) {
            colorName = "smarriePhilip";
        } else if (id == R.id.skyblue) {
            colorName = "cqvcwArtaxe";
        } else if (id == R.id.marineblue) {
            colorName = "earrowsGrows";
        } else if (id == R.id.yellow) {
            colorName = "agraceJourne";
        } else if (id == R.id.orange) {
            colorName = "oseverWtxbu";
        } else if (id == R.id.violet) {
            colorName = "xmorningWithi";
        } else if (id == R.id.green) {
            colorName = "kofferinEleaza";
        } else if (id == R.id.brown) {
            colorName = "ihadraSevere";
        } else if (id == R.id.fxskiValue) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            }
            if (bibleDb.toggleFlag(verseId)) {
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.ewxfeqSendi)), "SHORT", 1);
            } else {
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.hrejoiKorah)), "SHORT", 1);
            }
        } else if (id == R.id.jmatriAcb) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            }
            // verseId must parse as an integer. The preference default "1" does.
            NoteManager.INSTANCE.show(context, Integer.parseInt(verseId), 1);
            notesChanged = true;
        } else if (id == R.id.yawoOjvu) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Copy");
            }
            // When the clipboard service is null, nothing is copied and no message is shown.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }
        } else if (id == R.id.araidinFirstb) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mincorruGranti));
            sendIntent.putExtra(Intent.EXTRA_TEXT, a_message);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ecouldnFollows)));
        } else if (id == R.id.udispeLetter) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            }
            // The book's chapter count is looked up from the database on each tap, using the book
            // id that showVerseSheet saved.
            appUtils.shareAsImage(context, "Verse", bibleDb.getChapterCount(book_id), verseText, book_name, verNum, chapter_number, book_id, appUtils.getImageBackground(context));
        }
        // The chosen name is turned into a color index for the database and into a color for the
        // row. When toggleMark returns true, the row animates from its prior color to the chosen
        // one and a message is shown. Otherwise it animates from the chosen color back to the
        // prior one.
        if (colorName != null) {
            if (bibleDb.toggleMark(verseId, appUtils.getColorIndex(colorName))) {
                appUtils.animateBackground(context, row, prior_color, appUtils.getColorByName(context, colorName), 300, 0);
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
            } else {
                appUtils.animateBackground(context, row, appUtils.getColorByName(context, colorName), prior_color, 300, 0);
            }
        }
        // Every option, including copy and share, ends by reloading loader 112, so the list
        // re-queries and rebinds.
        view.setSelected(true);
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    /**
     * Builds the screen in order: custom title, preferences, loader start, list, loading overlay,
     * header, adapter and listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doesnt_animals);
        AppState.counter = 0;
        hostActivity = this;
        appUtils.setupWindow(context, getWindow());
        ActionBar actionBar = getSupportActionBar();
        // display custom title
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Create a view to act as the custom title
            View view = LayoutInflater.from(this).inflate(R.layout.thousa_drink, null);
            titleText = view.findViewById(R.id.mmahanaThrou);
            // set the custom title
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (analytics != null) {
            analytics.logScreen(this, "Favorites");
        }
        //Title bar
        titleText.setText(getResources().getString(R.string.bbreakiPhineha));
        //Es la variable entera que guarda el tamaño de la fuente de la perención
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ddishonRevea)));
        // getView passes this key to appUtils.decode for the verse and book text of every row.
        AppState.textKey = prefs.getString("hdrivenAssyria", "DEFAULT");
        // forceLoad starts the query at once. Its result arrives in onLoadFinished, which uses
        // adapter and loadingLayout, both assigned further down in this method.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        defaultRowColor = getResources().getColor(R.color.kheighCountin);
        // The window's content frame. Messages are shown against it, and the loading overlay is
        // added to it.
        contentRoot = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        // With no extras, initialPosition stays 0 and no scroll is scheduled.
        if (extras != null) {
            initialPosition = extras.getInt("Ver");
        }
        verseList = findViewById(R.id.mmeasurPvkdr);
        // Single choice lets the setSelected call in onItemClick highlight one row at a time.
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.kheighCountin));
        ProgressBar progress = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progress.setLayoutParams(params);
        progress.setIndeterminate(true);
        // The spinner also serves as the list's empty view. ListView only toggles the visibility
        // of an empty view, so the spinner can still be a child of the overlay.
        verseList.setEmptyView(progress);
        // The spinner is held to 100 by 100 pixels in the center of the overlay.
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(100, 100);
        overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, overlayParams);
        contentRoot.addView(loadingLayout);
        android.widget.TextView titleHeader = new android.widget.TextView(this);
        titleHeader.setText(getResources().getString(R.string.bbreakiPhineha));
        titleHeader.setTextSize(34.0f);
        titleHeader.setTextColor(getResources().getColor(R.color.aiyubeJerich));
        titleHeader.setPadding(appUtils.dpToPx(context, 15.0f), appUtils.dpToPx(context, 15.0f), 0, appUtils.dpToPx(context, 15.0f));
        titleHeader.setGravity(Gravity.START);
        // A view that has not been attached has no layout params, so the else branch normally
        // runs. A list header needs AbsListView.LayoutParams.
        AbsListView.LayoutParams myLayoutParams = (AbsListView.LayoutParams) titleHeader.getLayoutParams();
        if (myLayoutParams != null) {
            myLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            myLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            myLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        titleHeader.setLayoutParams(myLayoutParams);
        // The header cannot be selected and takes list position 0. Cursor row n therefore sits at
        // list position n + 1, which is why onContextItemSelected moves the cursor to pos - 1.
        verseList.addHeaderView(titleHeader, null, false);
        // The adapter starts with no cursor. onLoadFinished swaps one in when the query completes.
        adapter = new ChapterCursorAdapter(this, R.layout.where_persia, null, columnNames, columnViewIds, 0, 0) {
            //Here we configure each row
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The mark and libro columns are read from this cursor right after super.getView,
                // which relies on the cursor being positioned at this row.
                cursor = getCursor();
                final View row = super.getView(position, convertView, parent);
                currentRowHolder = (ChapterCursorAdapter.ChapterViewHolder) row.getTag();
                final TextView verseTextView = currentRowHolder.primaryText, verseNumberTextView = currentRowHolder.verseNumber, chapterTextView = currentRowHolder.chapterText, bookTextView = currentRowHolder.bookText, commentaryTextView = currentRowHolder.commentText, noteTextView = currentRowHolder.noteText;
                final ImageView noteButton = currentRowHolder.leftIcon, shareFacebookButton = currentRowHolder.rightIcon;
                // The chapter and verse numbers are taken from text the superclass has just bound.
                // The verse text is decoded with AppState.textKey before it is rendered as HTML.
                final String chapterString = chapterTextView.getText().toString(), verNum = verseNumberTextView.getText().toString(), verseText = appUtils.decode(verseTextView.getText().toString(), AppState.textKey), mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                // Both numbers must parse as integers, or parseInt throws while the row is bound.
                final int capitulo = Integer.parseInt(chapterString), numero = Integer.parseInt(verNum);
                // bId is the raw libro column and is used to look up names and chapter counts.
                // libro is the book number from the database and is used for commentary and note
                // lookups.
                final int bId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro"))), libro = bibleDb.getBookNumber(bId);
                final String bookName = appUtils.decode(bibleDb.getBookName(bId), AppState.textKey);

                verseTextView.setText(Html.fromHtml(verseText));
                bookTextView.setText(bookName);
                // A colon is appended to the chapter, for example "3" becomes "3:".
                // onContextItemSelected strips it again before parsing.
                chapterTextView.setText(String.format("%s:", chapterString));
                // A mark of "0" means the row is unmarked and gets the default background and
                // tints. Any other value is a color index whose color fills the row. Icon and text
                // tints change for a marked row only when modType is 2.
                final int mark_int = Integer.parseInt(mark);
                if (!mark.equals("0")) {
                    row.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(mark_int)));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareFacebookButton.setColorFilter(context.getResources().getColor(R.color.swaywaSimon));
                        noteButton.setColorFilter(context.getResources().getColor(R.color.hnorthwNoamon));
                        chapterTextView.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                        verseNumberTextView.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                        bookTextView.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                    }
                } else {
                    row.setBackgroundColor(defaultRowColor);
                    shareFacebookButton.setColorFilter(context.getResources().getColor(R.color.hfalsehFemale));
                    noteButton.setColorFilter(context.getResources().getColor(R.color.aiyubeJerich));
                    chapterTextView.setTextColor(context.getResources().getColor(R.color.swaywaSimon));
                    verseNumberTextView.setTextColor(context.getResources().getColor(R.color.swaywaSimon));
                    bookTextView.setTextColor(context.getResources().getColor(R.color.swaywaSimon));
                }
                // Commentary is shown only when the resource flag is "1" and the database returns
                // text. Otherwise the text is cleared as well as hidden, so the context menu sees
                // it empty and hides the copy item.
                if (getResources().getString(R.string.uitselPulled).equals("1")) {
                    String commentary = bibleDb.getCommentary(libro, capitulo, numero);
                    if (commentary != null) {
                        commentaryTextView.setVisibility(View.VISIBLE);
                        commentaryTextView.setText(Html.fromHtml(commentary));
                    } else {
                        commentaryTextView.setVisibility(View.GONE);
                        commentaryTextView.setText("");
                    }
                } else {
                    commentaryTextView.setVisibility(View.GONE);
                    commentaryTextView.setText("");
                }
                // Only the part of the note before the first "|" is shown. For example, "abc|def"
                // shows "abc". When notes are disabled the view is hidden, but its text is not
                // cleared.
                if (getResources().getString(R.string.fgovernmBehin).equals("1")) {
                    String note = bibleDb.getNoteText(libro, capitulo, numero);
                    if (note != null) {
                        noteTextView.setVisibility(View.VISIBLE);
                        noteTextView.setText(note.split("\\|")[0]);
                    } else {
                        noteTextView.setVisibility(View.GONE);
                        noteTextView.setText("");
                    }
                } else {
                    noteTextView.setVisibility(View.GONE);
                }

                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row opens the verse's chapter, passing the chapter count of
                        // its book and the source tag "Fav".
                        appUtils.openChapter(context, bookName, capitulo, bId, numero, bibleDb.getChapterCount(bId), 0, "Fav");
                    }
                });
                noteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The left icon opens the activity's context menu for that icon view.
                        openContextMenu(view);
                    }
                });
                shareFacebookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String shareText = appUtils.buildShareText(context, "FB", bookName, chapterString, verNum, verseText);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        // The shared link points to this package's store page with referrer
                        // parameters, and the verse text is set as the quote.
                        final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                .setQuote(shareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + FavoritesActivity.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + FavoritesActivity.this.getPackageName())).build();
                        ShareDialog shareContent = new ShareDialog(FavoritesActivity.this);
                        shareContent.show(linkContent);
                    }
                });
                return row;
            }
        };
        verseList.setAdapter(adapter);
        // Registering the list makes a long press deliver AdapterContextMenuInfo, which both
        // context-menu methods cast and read.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                v.setSelected(true);
                // A tap marks the row as selected and reloads the favorites.
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, FavoritesActivity.this);
            }
        });
        if (initialPosition != 0) {
            // The selection is posted so that it runs after the list has laid out. The value is a
            // list position that counts the header.
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(initialPosition);
                }
            });
        }

    }

    //Context menu for long press the item
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.there_towar, menu);
        MenuItem menu_mark = menu.findItem(R.id.mark);
        MenuItem menu_fav = menu.findItem(R.id.fav);
        MenuItem menu_whatsapp = menu.findItem(R.id.whats);
        MenuItem menu_note = menu.findItem(R.id.note);
        MenuItem menu_copy = menu.findItem(R.id.copycom);
        MenuItem menu_listen = menu.findItem(R.id.listen);
        // targetView is the pressed row, and info.id is the adapter's item id for it, which serves
        // as the verse id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The target must be a LinearLayout that carries a ChapterViewHolder tag, as the adapter's
        // rows do.
        LinearLayout targetView = (LinearLayout) info.targetView;
        ChapterCursorAdapter.ChapterViewHolder vh = (ChapterCursorAdapter.ChapterViewHolder) targetView.getTag();
        // The context menu reads the commentary and note texts from the row's views, which getView
        // filled or cleared.
        TextView commentaryTextView = vh.commentText, noteTextView = vh.noteText;
        String verseId = String.valueOf(info.id);
        // commentaryText holds the commentary view's text, not the verse.
        String commentaryText = String.valueOf(commentaryTextView.getText()), noteText = String.valueOf(noteTextView.getText());
        // The listen item is always hidden on this screen.
        menu_listen.setVisible(false);
        if (getResources().getString(R.string.uitselPulled).equals("0")) {
            menu_copy.setVisible(false);
        }
        // Copy commentary is also hidden when the commentary text is empty or equals the copied
        // message text.
        if (commentaryText.equals("") || commentaryText.contentEquals(context.getResources().getText(R.string.hjebusName))) {
            menu_copy.setVisible(false);
        }
        if (getResources().getString(R.string.fgovernmBehin).equals("0")) {
            menu_note.setVisible(false);
        } else if (!noteText.equals("") && !noteText.contentEquals(context.getResources().getText(R.string.cthoughtStrap))) {
            menu_note.setTitle(getResources().getText(R.string.mfountaMeshel));
            menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.ztalkCreep));
        }
        // The WhatsApp item is visible only when appUtils reports WhatsApp as installed.
        menu_whatsapp.setVisible(appUtils.isWhatsAppInstalled(context));

        // When the verse is flagged, the favorite item gets its other title.
        if (bibleDb.isFlagged(verseId)) {
            menu_fav.setTitle(getResources().getText(R.string.tthornLest));
        }
        // getView sets the background with setBackgroundColor, which leaves a ColorDrawable, so
        // the cast holds for rows this adapter bound. A row in the default color gets one mark
        // title, and any other color gets the other.
        int mark_color = ((ColorDrawable) targetView.getBackground()).getColor();
        if (mark_color == defaultRowColor) {
            menu_mark.setTitle(getResources().getText(R.string.zkayofAfterw));
        } else {
            menu_mark.setTitle(getResources().getText(R.string.tabtxoAcej));
        }
    }

    //Context item selected
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // pos counts the header row, so pos - 1 is the matching cursor row. The cursor columns
        // read in the mark and share-as-image branches depend on this move.
        int pos = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(pos - 1);
        if (cursor.getCount() == 0 || cursor == null)
            return super.onContextItemSelected(item);
        LinearLayout targetView = (LinearLayout) info.targetView;
        ChapterCursorAdapter.ChapterViewHolder vh = (ChapterCursorAdapter.ChapterViewHolder) targetView.getTag();
        final TextView verseNumberTextView = vh.verseNumber, verseTextTextView = vh.primaryText, commentaryTextView = vh.commentText, noteTextView = vh.noteText, chapterTextView = vh.chapterText, bookTextView = vh.bookText;
        //Get the verseId of item
        final String verseId = String.valueOf(info.id), verseNumber = String.valueOf(verseNumberTextView.getText()), chapterString = String.valueOf(chapterTextView.getText()).replace(":", ""), textoVer = String.valueOf(verseTextTextView.getText()), book_name = String.valueOf(bookTextView.getText()), commentaryText = String.valueOf(commentaryTextView.getText()), noteText = String.valueOf(noteTextView.getText());
        // The same verse is formatted three ways, for Facebook, for general sharing and for
        // WhatsApp.
        String a_facebook = appUtils.buildShareText(context, "FB", book_name, chapterString, verseNumber, textoVer), a_message = appUtils.buildShareText(context, "Other", book_name, chapterString, verseNumber, textoVer), a_whatsapp = appUtils.buildShareText(context, "WA", book_name, chapterString, verseNumber, textoVer);
        int itemId = item.getItemId();
        // Toggles the favorite flag and reloads, since the verse's flag may have changed.
        if (itemId == R.id.fav) {
            if (bibleDb.toggleFlag(verseId)) {
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.ewxfeqSendi)), "SHORT", 1);
            } else {
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.hrejoiKorah)), "SHORT", 1);
            }
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return true;
        } else if (itemId == R.id.note) {
            // The verse id must parse as an integer for the note editor.
            NoteManager.INSTANCE.show(context, Integer.parseInt(verseId), 1);
            notesChanged = true;
            return true;
        } else if (itemId == R.id.copycom) {
            // Nothing is copied when the commentary text is empty, but the item still counts as
            // handled.
            if (!commentaryText.equals("")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentaryText);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
                }
            }
            return true;
        } else if (itemId == 7777) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.copy) {
            ClipboardManager clipboardH = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardH != null) {
                ClipData clipH = ClipData.newPlainText(getResources().getText(R.string.app_name), a_message);
                clipboardH.setPrimaryClip(clipH);
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }
            return true;
        } else if (itemId == R.id.share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mincorruGranti));
            sendIntent.putExtra(Intent.EXTRA_TEXT, a_message);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ecouldnFollows)));
            return true;
        } else if (itemId == R.id.share_as_img) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Share with img");
            }
            // The book id comes from the cursor row selected above, not from the row's views.
            int bookId= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            appUtils.shareAsImage(context, "Verse", bibleDb.getChapterCount(bookId), textoVer, book_name, verseNumber, Integer.parseInt(chapterString), bookId, appUtils.getImageBackground(context));
            return true;
        } else if (itemId == R.id.face) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter", "Menu", "Facebook");
            }
            final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(a_facebook)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + FavoritesActivity.this.getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + FavoritesActivity.this.getPackageName())).build();
            ShareDialog shareContent = new ShareDialog(FavoritesActivity.this);
            shareContent.show(linkContent);
            return true;
        } else if (itemId == R.id.whats) {
            if (appUtils.isWhatsAppInstalled(context)) {
                try {

                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                    }
                    Intent sendIntent2 = new Intent();
                    sendIntent2.setAction(Intent.ACTION_SEND);
                    sendIntent2.setPackage("com.whatsapp");
                    sendIntent2.putExtra(Intent.EXTRA_TEXT, a_whatsapp);
                    sendIntent2.setType("text/plain");
                    startActivity(sendIntent2);

                } catch (android.content.ActivityNotFoundException ex) {

                }
            }
            return true;
        } else if (itemId == R.id.mark) {
            //Current background color of the row
            int previous_color = ((ColorDrawable) targetView.getBackground()).getColor();
            String vmark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
            int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
            if (vmark.equals("0")) {
                showVerseSheet(verseId, pos, previous_color, verseNumber, textoVer, book_name, Integer.parseInt(chapterString), libro);
            } else {
                bibleDb.toggleMark(verseId, 0);
                appUtils.animateBackground(context, targetView, previous_color, defaultRowColor, 300, 0);
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.xstretUncir)), "SHORT", 3);
            }
            // The reload runs in both cases. When the sheet was just opened, bnoiseHirams reloads
            // again after the user picks an option.
            LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are turned on before the menu is inflated, so they apply to its groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.morni_destruc, menu);
        MenuItem menu_fav = menu.findItem(R.id.menu_fav);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);
        // The store and video items are hidden unless their features are enabled.
        if (!appUtils.isFeatureEnabled(context, "str")) {
            menu_store.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(context, "vid")) {
            menu_video.setVisible(false);
        }
        // This screen already shows the favorites
        menu_fav.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that open a screen set i and fall through to startActivity. The store, video,
        // early-return ads and home branches return on their own.
        Intent i;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Marked");
            }
            i = new Intent(this, HighlightedActivity.class);
        } else if (itemId == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Notes");
            }
            i = new Intent(this, NotesActivity.class);
        } else if (itemId == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Home");
            }
            i = new Intent(this, HomeActivity.class);
        } else if (itemId == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Settings");
            }
            i = new Intent(this, BriersAstray.class);
        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Feedback");
            }
            // Builds an email chooser whose subject ends with this app's package name.
            Intent send = new Intent(Intent.ACTION_SEND);
            send.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.kgoatsEphes)});
            send.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.kwouldJehoaha) + ": " + getPackageName());
            send.setType("message/rfc822");
            i = Intent.createChooser(send, getResources().getString(R.string.jplacedTouches));
        } else if (itemId == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Store");
            }
            appUtils.openFeature(context, "str");
            return true;
        } else if (itemId == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Video");
            }
            appUtils.openFeature(context, "vid");
            return true;
        } else if (itemId == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            }
            // When either string resource is empty, nothing opens.
            if (context.getResources().getString(R.string.tforsaAfqgy).equals("") || context.getResources().getString(R.string.ecustomSometh).equals("")) {
                return true;
            }
            i = new Intent(this, SubscriptionActivity.class);
        } else if (itemId == android.R.id.home) {
            // The up button behaves like back, then the event is still passed to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        startActivity(i);
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * Saves the tapped row's data to preferences, then shows the color sheet. bnoiseHirams
     * reads the data back when an option is tapped. verseId carries the row's item id.
     */
    public void showVerseSheet(final String verseId, final int pos, final int prior_color, final String verseNumber, final String textoVer, final String book_name, final int chapter_number, final int book_id) {
        // runOnUiThread runs the block at once when called on the main thread, and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor e = prefs.edit();
                e.putString("ver_id_color", verseId);
                e.putInt("ver_position_color", pos);
                e.putInt("ver_prior_color", prior_color);
                e.putInt("ver_capitulo", chapter_number);
                e.putInt("ver_id_libro", book_id);
                e.putString("wveixuAtonemeber", verseNumber);
                e.putString("ver_text", textoVer);
                e.putString("ver_nombre_libro", book_name);

                // apply writes to disk later but updates the in-memory values at once, so
                // bnoiseHirams sees them.
                e.apply();


                // API 21 and above use one sheet layout, and older versions use the other.
                final int layout;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.daughte_priests;
                } else {
                    layout = R.layout.brought_scatter;
                }
                final View item = getLayoutInflater().inflate(layout, null);

                // The dialog is created and stored even when the activity is finishing. In that
                // case it is only not shown.
                bottomSheetDialog = new BottomSheetDialog(FavoritesActivity.this);
                bottomSheetDialog.setContentView(item);
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheetDialog.show();
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The note editor delivers this screen again after a save or a delete: the list reloads.
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built from the digits of fontSize. For example, 5 gives "1.5f", which
        // parses to 1.5, while 12 gives "1.12f", which parses to 1.12. Float.parseFloat accepts
        // the trailing f.
        String fontScaleText = "1." + fontSize + "f";
        appUtils.applyFontScale(FavoritesActivity.this, FavoritesActivity.this.getResources().getConfiguration(), Float.parseFloat(fontScaleText));
        // The "ExtraData" preference is reset to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the sheet on pause leaves the saved preference keys in place. A later
        // showVerseSheet call overwrites them.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the cursor from the adapter first means the list no longer reads from it.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        // A screen recreated by a configuration change gets the same cursor from the loader.
        if (cursor != null && isFinishing()) {
            cursor.close();
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (currentRowHolder != null) {
            currentRowHolder = null;
        }
        // The note manager is closed only if a note editor was opened from this screen.
        if (notesChanged) {
            NoteManager.INSTANCE.close();
        }
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
            bottomSheetDialog.cancel();
            bottomSheetDialog = null;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every column of the favorites URI with no selection or sort order. The loader id
        // and args are not used.
        return new CursorLoader(context, HimselfFpuwg.getInstance().favsUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden on every load, whether or not the data can be used.
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            // CursorLoader owns the cursors it delivers and closes an old one when a new one
            // arrives, so swapCursor is used because it does not close the replaced cursor.
            adapter.swapCursor(data);
            // An empty result keeps the spinner as the list's empty view and shows a long message.
            if (data.getCount() == 0) {
                appUtils.showMessage(context, contentRoot, String.valueOf(getResources().getText(R.string.omulberrPiece)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //Clear the adapter on reset
        if (adapter != null) {
            // The cursor detached here is closed once the adapter no longer holds it.
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

}
