/*
 * Lists the verse rows returned by the content URI HimselfFpuwg.favsUri and lets each row be
 * opened, shared, copied, flagged, given a note or given a color mark. onCreate builds the toolbar
 * title, a list header, a loading overlay and an anonymous ChapterCursorAdapter, and starts loader
 * 112; onLoadFinished hands each new cursor to that adapter. The adapter's getView decodes the
 * verse and book name with AppState.textKey, colors the row by its mark, and looks up commentary
 * and note text in bibleDb. Every flag, mark or note action restarts loader 112 so the list is
 * queried again. Color marking takes two steps: showColorSheet saves the verse to
 * SharedPreferences and shows a bottom sheet, and onBottomMenuClick reads the verse back when a
 * sheet button is pressed.
 */
package the.amplified.bible.free.vujsplane;

import android.content.ActivityNotFoundException;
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
import com.google.android.material.bottomsheet.BottomSheetDialog;

import base.BaseActivity;
import app.database.BibleDatabase;
import adapters.cursor.ChapterCursorAdapter;
import notes.NoteManager;
import com.facebook.share.widget.ShareDialog;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.NotesActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.meantaiug.AppHelper;

/**
 * Loader callbacks are implemented here, so this activity is passed as the callback for every
 * initLoader and restartLoader call on id 112.
 */
public class ChildGraci extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds this same activity, set in onCreate; the adapter, the listeners and the helper calls
     * use it as their Context.
     */
    public Context  context;
    /**
     * Also this activity; it is the owner passed to LoaderManager.getInstance, and its simple
     * class name is the key passed to bibleDb.release in onDestroy.
     */
    private AppCompatActivity hostActivity;

    /**
     * Built once in onCreate with no cursor; cursors arrive only through swapCursor in
     * onLoadFinished and leave through onLoaderReset and onDestroy.
     */
    private ChapterCursorAdapter adapter;
    /**
     * Refreshed from the adapter in getView and in onContextItemSelected, so it points at whatever
     * cursor the adapter held on the last of those calls.
     */
    private Cursor             currentCursor;
    private SharedPreferences  prefs;
    private BibleDatabase    bibleDb;
    /**
     * Set when a note editor is opened from either menu; onDestroy calls
     * NoteManager.INSTANCE.close only when it is true.
     */
    private boolean            noteChanged;
    /**
     * Full-screen overlay added over the content view in onCreate and hidden in onLoadFinished
     * once the first result arrives.
     */
    private RelativeLayout     loadingOverlay;
    private TextView           headerTitle;
    private BottomSheetDialog bottomSheet;
    /**
     * fontSize is the stored font step that onResume turns into a scale, highlightColor is the
     * background of unmarked rows, and scrollToVerse is the "Ver" extra, 0 when it is absent.
     */
    private int                fontSize, highlightColor, scrollToVerse;
    private ViewGroup          rootView;
    private ListView           listView;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper utils   = AppHelper.INSTANCE;
    /**
     * Last row holder bound by getView; the context-menu methods read their own holder from the
     * row's tag instead.
     */
    private ChapterCursorAdapter.ChapterViewHolder holder;

    /*------------------------------------------------------------
     * Life-Cycle
     *----------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mbsyq_covena);
        AppState.counter = 0;
        context = this;
        hostActivity = this;
        // Window setup runs before the action bar and the views are configured.
        utils.setupWindow(this, getWindow());
        
        //ActionBar  
        ActionBar actionBar = getSupportActionBar();
        if (actionBar !=  null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // The default title is turned off so that the custom view inflated below is the only
            // title shown.
            actionBar.setDisplayShowTitleEnabled(false);
            
            //Custom Toolbar Title  
            View headerView = LayoutInflater.from(this).inflate(R.layout.happen_house, null);
            headerTitle  = headerView.findViewById(R.id.hgjncfImage);
            
            actionBar.setCustomView(headerView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        
        //Analytics tracking
        if (analytics != null) analytics.logScreen(this, "Favorites");
        
        headerTitle.setText(getResources().getString(R.string.rfaceFriends));
        
        //Theme and Colors  
        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // Stored font step, 0 when absent; onResume turns it into a scale such as 1.0 for 0.
        fontSize = prefs.getInt("fontSize", 0);
        // The theme goes into a static field that decode reads in getView, so it must be set
        // before any row is bound.
        AppState.textKey = prefs.getString("paztrjcniVain","DEFAULT");
        
        // Loader 112 queries favsUri; every restartLoader call in this class reruns this same
        // loader, and its cursor reaches the adapter through onLoadFinished.
        LoaderManager.getInstance(this).initLoader(112, null, this);
        
        // Unmarked rows get this background, and the context menu compares a row's background
        // against it to choose the mark item's title.
        highlightColor = getResources().getColor(R.color.newpxtMade);
        rootView = findViewById(android.R.id.content);
        
        //Get Extras  
        Bundle extras = getIntent().getExtras();
        if(extras !=  null) {
            // Extras.getInt gives 0 for a missing key, and 0 turns the scroll at the end of
            // onCreate off.
            scrollToVerse = extras.getInt("Ver");
        }

        //Db  
        bibleDb = BibleDatabase.getInstance(context);
        // Opened here and released in onDestroy; getView and the menu handlers call bibleDb
        // between those two points.
        bibleDb.open();

        //List  
        listView = findViewById(R.id.lgalileAnger);
        // Single choice lets a clicked row stay selected after onItemClick sets it.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        //Loading Screen  
        loadingOverlay = new RelativeLayout(this);
        // The overlay uses the same color as an unmarked row, so it hides the list until the first
        // load finishes.
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.newpxtMade));
        
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The spinner is both the list's empty view and the overlay's only child, so it shows
        // while the list has no rows.
        listView.setEmptyView(progressBar);

        // The spinner is sized at 100 by 100 pixels and centered in the overlay.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(progressBar, progressParams);
        // Adding the overlay to android.R.id.content puts it on top of the layout set by
        // setContentView.
        rootView.addView(loadingOverlay);

        //Dynamic Header  
        TextView txtHeader = new TextView(this);
        txtHeader.setText(getResources().getString(R.string.rfaceFriends));
        txtHeader.setTextSize(34);
        txtHeader.setTextColor(getResources().getColor(R.color.fnxacmHumblin));
        // Padding of 15 dp on the start, top and bottom; dpToPx converts this for the screen
        // density.
        txtHeader.setPadding(utils.dpToPx(context, 15), utils.dpToPx(context, 15), 0, utils.dpToPx(context, 15));
        txtHeader.setGravity(Gravity.START);

        // A TextView built in code has no layout params yet, so the else branch usually runs and
        // supplies full-width, wrap-height list params.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) txtHeader.getLayoutParams();
        if (lp !=  null) {
            lp.width  =  ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        txtHeader.setLayoutParams(lp);
        
        // The header is not selectable and takes list position 0, so every list position is one
        // more than its cursor row; onContextItemSelected subtracts one for this reason.
        listView.addHeaderView(txtHeader, null, false);

        // The adapter binds the cursor columns in fromColumns to the views in toViews, in the same
        // order, before the extra work in getView runs.
        adapter = new ChapterCursorAdapter(this, R.layout.afraid_preac, null, fromColumns, toViews, 0, 0) {
            @Override
            public View getView(final int pos, View inView, ViewGroup parent) {
                // Kept in the field so later code in this class reads the cursor the adapter is
                // bound to.
                currentCursor = getCursor();
                View v = super.getView(pos, inView, parent);
                holder = (ChapterCursorAdapter.ChapterViewHolder) v.getTag();
                final TextView texto     = holder.primaryText;
                final TextView numero    = holder.verseNumber;
                final TextView titulo    = holder.commentText;
                final TextView subTitulo = holder.noteText;
                final TextView capitulo  = holder.chapterText;
                final TextView libro     = holder.bookText;
                final ImageView share    = holder.leftIcon;
                final ImageView fav      = holder.rightIcon;
                // The chapter view must hold the bare number here, since this method later appends
                // a colon; the parse below relies on super.getView having just rebound it from the
                // cursor.
                final String capituloString   = capitulo.getText().toString();
                final String numeroString     = numero.getText().toString();
                final String textoString      = texto.getText().toString();
                // The mark column is "0" for an unmarked verse; any other value is a color code
                // passed to getColorName.
                final String mark       = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

                // Integer.parseInt throws NumberFormatException if the chapter or verse text is
                // not a plain number.
                final int chapterNumber = Integer.parseInt(capituloString);
                final int verseNumber   = Integer.parseInt(numeroString);

                // bookId is the "libro" column; it is the key for getBookNumber, getBookName,
                // openChapter and getChapterCount.
                final int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));  
                //ID for diferent calls
                final int bookNumber= bibleDb.getBookNumber(bookId);
                // Book names and verse text are stored encoded and are decoded with the key in
                // AppState.textKey.
                final String bookName = utils.decode(bibleDb.getBookName(bookId), AppState.textKey);

                // Decoded verse text is kept for the Facebook quote built when the right icon is
                // tapped.
                final String verseText  = utils.decode(textoString, AppState.textKey);
                
                // The decoded text is rendered as HTML, so markup in it is styled and not shown as
                // tags.
                texto.setText(Html.fromHtml(verseText));
                
                libro.setText(bookName);
                // The chapter view now shows, for example, "3:" for chapter 3;
                // onContextItemSelected strips the colon again before it parses the chapter.
                capitulo.setText(String.format("%s:", capituloString));

                // The mark must parse as an integer even for "0", or NumberFormatException is
                // thrown.
                int markCode = Integer.parseInt(mark);


                // A marked row takes the background for its color code; an unmarked row takes
                // highlightColor and the default icon and text colors.
                if (!mark.equals("0")){
                    v.setBackgroundColor(utils.getColorByName(context, utils.getColorName(markCode)));
                    // The modType preference, 1 when absent, recolors the icons and reference
                    // texts of marked rows only when it equals 2.
                    if (prefs.getInt("modType", 1) ==  2){
                        fav.setColorFilter(context.getResources().getColor(R.color.abrvgqMutter));
                        share.setColorFilter(context.getResources().getColor(R.color.ufellowsWasted));
                        capitulo.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                        numero.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                        libro.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                    }
                }else{
                    v.setBackgroundColor(highlightColor);
                    fav.setColorFilter(context.getResources().getColor(R.color.japartKeturah));
                    share.setColorFilter(context.getResources().getColor(R.color.fnxacmHumblin));
                    capitulo.setTextColor(context.getResources().getColor(R.color.abrvgqMutter));
                    numero.setTextColor(context.getResources().getColor(R.color.abrvgqMutter));
                    libro.setTextColor(context.getResources().getColor(R.color.abrvgqMutter));
                }

                //Titulo  
                if (getResources().getString(R.string.zcircumcPeaby).equals("1")){
                    String commentary = bibleDb.getCommentary(bookNumber, chapterNumber, verseNumber);
                    if (commentary !=  null) {
                        titulo.setVisibility(View.VISIBLE);
                        titulo.setText(Html.fromHtml(commentary));
                    }else {
                        titulo.setVisibility(View.GONE);
                        titulo.setText("");
                    }
                }else {
                    titulo.setVisibility(View.GONE);
                    titulo.setText("");
                }

                //Subtitulo  
                if(getResources().getString(R.string.gjfnqSundial).equals("1")){
                    // Note lookups run only when the gjfnqSundial resource string is "1", and they
                    // use bookNumber, not bookId.
                    String noteText = bibleDb.getNoteText(bookNumber,chapterNumber,verseNumber);
                    if (noteText !=  null) {
                        subTitulo.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown; for example "Pray daily|x"
                        // shows "Pray daily", and text without a "|" is shown whole.
                        String[] noteParts = noteText.split("\\|");
                        subTitulo.setText(noteParts[0]);
                    }else {
                        subTitulo.setVisibility(View.GONE);
                        // A reused row must not keep another verse's note: onCreateContextMenu and
                        // item 7777 read this text.
                        subTitulo.setText("");
                    }
                }else {
                    subTitulo.setVisibility(View.GONE);
                    subTitulo.setText("");
                }

                // Tapping the row opens the chapter at this verse, passing the book's chapter
                // count from bibleDb.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        utils.openChapter(context, bookName, chapterNumber, bookId, verseNumber, bibleDb.getChapterCount(bookId),0 );
                    }
                });
               
               // Tapping the left icon opens the same context menu as a long press on the row;
               // onCreateContextMenu casts its menuInfo to AdapterContextMenuInfo, so it relies on
               // the list building that info for this row.
               share.setOnClickListener(new View.OnClickListener() {
                    public  void onClick(View v) {
                        openContextMenu(share);
                    }
                });

                // Tapping the right icon opens the Facebook share dialog with the verse as the
                // quote, and does not change any flag.
                fav.setOnClickListener(new View.OnClickListener() {
                    public  void onClick(View v) {
                        String copyTextFB = utils.buildShareText(context,"FB",bookName,capituloString,numeroString,verseText);
                        if (analytics !=  null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        
                        // The shared link is the app's Play Store page, with this package name as
                        // both the id and the referrer term.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(copyTextFB)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName() ))
                                .build();
                        ShareDialog mShareDialog = new ShareDialog(ChildGraci.this);
                        mShareDialog.show(content);
                    }
                });
                return v;
            }
        };

        // Long-pressing a row now calls onCreateContextMenu with that row's
        // AdapterContextMenuInfo.
        registerForContextMenu(listView);
        listView.setAdapter(adapter);
        // onItemClick fires only when the row itself does not consume the click, since getView
        // sets an OnClickListener on every row view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                v.setSelected(true);
                // Reruns loader 112, so the adapter gets a fresh cursor from favsUri.
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChildGraci.this);
            }
        });
        
        //Scroll to verse  
        if (scrollToVerse !=  0){
            // Posting delays the scroll until the list has been laid out; because the header sits
            // at position 0, a "Ver" of 3 selects the third cursor row.
            listView.post(new Runnable() {
                public void run() {
                    listView.setSelection(scrollToVerse);
                }
            });
        }
    }

    /*------------------------------------------------------------
     * Context Menu
     *----------------------------------------------------------*/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The inflated menu is then adjusted for the pressed row: items are hidden, retitled or
        // added.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.prophe_almig, menu);
        
        MenuItem fav  = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whatsapp = menu.findItem(R.id.whats);
        MenuItem nota = menu.findItem(R.id.note);
        MenuItem copySubtitulo = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        // The listen item is always hidden on this screen.
        listen.setVisible(false);
        
        // This cast needs a menu opened from the list; the row view's tag is the holder that
        // getView filled.
        AdapterView.AdapterContextMenuInfo info =  (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout rowLayout = (LinearLayout) info.targetView;
        ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) rowLayout.getTag();
        TextView titulo = holder.commentText;
        TextView subTitulo = holder.noteText;
        
        
        // info.id, the adapter's item id, is the verse key passed to isFlagged, toggleFlag,
        // toggleMark and NoteManager.show.
        final String verseId = String.valueOf(info.id);
        // Commentary and note visibility are decided from the texts the row currently shows, not
        // from a fresh database read.
        final String verseTitulo    = String.valueOf(titulo.getText());
        final String verseSubTitulo = String.valueOf(subTitulo.getText());
        
        //Show/Hide titulo  
        if (getResources().getString(R.string.zcircumcPeaby).equals("0")) {
            // Copy-commentary is hidden when commentary is turned off or when the row shows no
            // commentary text.
            copySubtitulo.setVisible(false);
        } 
        if(verseTitulo.equals("") || verseTitulo.contentEquals(context.getResources().getText(R.string.pplundWildern))){
        	copySubtitulo.setVisible(false);
            
        }
        
        //Show/Hide subTitulo  
        if (getResources().getString(R.string.gjfnqSundial).equals("0")) {
            // With notes turned off the note item is hidden; with notes on and a note shown, the
            // item is retitled and a copy-note item is added.
            nota.setVisible(false);
        }else {
            if(!verseSubTitulo.equals("") && !verseSubTitulo.contentEquals(context.getResources().getText(R.string.abenaiaStands))) {
                nota.setTitle(getResources().getText(R.string.gimmorAllow));
                // Item 7777 has no menu resource id; onContextItemSelected handles it by copying
                // the row's note text.
                menu.add(0, 7777, 9, context.getResources().getText(R.string.wgivingWsqxe));
            }
        }

        // The WhatsApp item shows only when isWhatsAppInstalled returns true.
        whatsapp.setVisible(utils.isWhatsAppInstalled(context));
        
        // A flagged verse gets the alternate title on the flag item.
        if (bibleDb.isFlagged(verseId)) {
            fav.setTitle(getResources().getText(R.string.kpointHurried));
        }
        
        // Rows get their color from setBackgroundColor in getView, and the cast reads that
        // ColorDrawable's color; a row still showing highlightColor gets the title for adding a
        // mark.
        final int rowColor = ((ColorDrawable) rowLayout.getBackground()).getColor();
        if(rowColor == highlightColor){
            mark.setTitle(getResources().getText(R.string.oherselReproac));
        }else{
            mark.setTitle(getResources().getText(R.string.zwalkedTertu));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every item handled below reads its verse from the row views in info.targetView and its
        // id from info.id.
        AdapterView.AdapterContextMenuInfo info =  (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        int pos = info.position;

        currentCursor = adapter.getCursor();
        // The header takes list position 0, so list position pos maps to cursor row pos - 1; for
        // example, the first verse row is at position 1 and cursor row 0.
        currentCursor.moveToPosition(pos-1);

        // When the cursor is empty, no item is handled and the call falls through to the
        // superclass.
        if (currentCursor.getCount() !=  0 && currentCursor !=  null) {

            LinearLayout rowLayout = (LinearLayout) info.targetView;
            ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) rowLayout.getTag();

            TextView numero = holder.verseNumber;
            TextView texto  = holder.primaryText;
            TextView titulo = holder.commentText;
            TextView subTitulo = holder.noteText;
            TextView capitulo = holder.chapterText;
            TextView libro  = holder.bookText;


            final String verseId      = String.valueOf(info.id);
            final String verseNumero  = String.valueOf(numero.getText());
            // The trailing colon that getView added is stripped, so "3:" becomes "3" and can be
            // parsed as the chapter.
            final String verseCapitulo= String.valueOf(capitulo.getText()).replace(":", "");
            // This is the text as displayed, after HTML rendering, not the raw decoded string.
            final String verseTexto   = String.valueOf(texto.getText());
            final String verseLibro   = String.valueOf(libro.getText());
            final String verseTitulo  = String.valueOf(titulo.getText());
            final String verseSubtitulo = String.valueOf(subTitulo.getText());


            // Three share texts are built for each selected item, one each for Facebook, WhatsApp
            // and other targets; the branch that runs decides which one is used.
            final String copyTextFB   = utils.buildShareText(context,"FB",verseLibro,verseCapitulo,verseNumero,verseTexto);
            final String copyText     = utils.buildShareText(context,"Other",verseLibro,verseCapitulo,verseNumero,verseTexto);
            final String copyTextWA   = utils.buildShareText(context,"WA",verseLibro,verseCapitulo,verseNumero,verseTexto);

            switch (item.getItemId()) {
                case R.id.fav:

                    // toggleFlag's result picks between the two messages.
                    if(bibleDb.toggleFlag(verseId)) {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT", 1);
                    }else {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT", 1);
                    };
                    // Reloading lets the list pick up the changed flag state.
                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                    return true;

                case R.id.share:
                    
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idontClothed));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, copyText);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent,  getResources().getString(R.string.rbondagePerhap)));
                    return true;

                case R.id.whats:
                    // The install check runs again at selection time, and a missing WhatsApp
                    // activity is caught and ignored.
                    if (utils.isWhatsAppInstalled(context)) {
                        try {
                            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");

                            Intent shareWIntent = new Intent();
                            shareWIntent.setAction(Intent.ACTION_SEND);
                            // setPackage limits the send intent to the WhatsApp app, so no chooser
                            // is shown.
                            shareWIntent.setPackage("com.whatsapp");
                            shareWIntent.putExtra(Intent.EXTRA_TEXT, copyTextWA);
                            shareWIntent.setType("text/plain");
                            startActivity(shareWIntent);
                        } catch(ActivityNotFoundException ignored) {
                            //Ignore this action
                        }
                    }
                    return  true;

                case R.id.face:

                    if (analytics !=  null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");

                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setQuote(copyTextFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName() ))
                            .build();
                    ShareDialog mShareDialog = new ShareDialog(ChildGraci.this);
                    mShareDialog.show(content);
                    return true;

                case R.id.note:
                    // Integer.parseInt on info.id's text gives back the adapter's item id as an
                    // int for the note editor.
                    NoteManager.INSTANCE.show(context, Integer.parseInt(verseId), 1);
                    // Marks that NoteManager.INSTANCE.close must run in onDestroy.
                    noteChanged = true;
                    return  true;

                case R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard !=  null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), copyText);
                        clipboard.setPrimaryClip(clip);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                    }
                    return  true;

                case R.id.copycom:
                    
                    // Nothing is copied when the row shows no commentary, though the item still
                    // returns true.
                    if(!verseTitulo.equals("")){
	                    final ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	                    if (clipboard2 !=  null) {
	                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseTitulo);
	                        clipboard2.setPrimaryClip(clip);
	                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
	                    }
	                }
                    return  true;

                // Copies the note text shown in the row, which getView has cut to the part before
                // the first "|".
                case  7777:
                    final ClipboardManager clipboard3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard3 != null) {
                        ClipData clip3 = ClipData.newPlainText(getResources().getText(R.string.app_name), verseSubtitulo);
                        clipboard3.setPrimaryClip(clip3);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                    }
                    return  true;

                case R.id.mark:

                	// The current background color is captured so the color sheet, or the
                	// animation below, can start from it.
                	final int prevColor = ((ColorDrawable) rowLayout.getBackground()).getColor();
                    
                    final String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    final int bookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));

                    // An unmarked verse opens the color sheet; a marked one has its mark cleared
                    // at once, fading back to highlightColor over 300 ms.
                    if(mark.equals("0")){
                        // pos is passed as the list position, header included, which
                        // onBottomMenuClick later hands to getViewByPosition.
                        showColorSheet(verseId, pos, prevColor, verseNumero, verseTexto, verseLibro, Integer.parseInt(verseCapitulo), bookId);
                    }else {
                        bibleDb.toggleMark(verseId, 0);
                        utils.animateBackground(context, rowLayout, prevColor, highlightColor, 300, 0);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qgroupsMaaca)), "SHORT", 3);
                    }
                    
                    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
                    return  true;

                 case R.id.share_as_img:

                     if (analytics !=  null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");

                     final int sharedBookId = Integer.parseInt(currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro")));
                     Intent intent = new Intent(context, CalleScourge.class);
                     intent.putExtra("ChapQuant", bibleDb.getChapterCount(sharedBookId));
                     intent.putExtra("v_text", verseTexto);
                     intent.putExtra("b_name", verseLibro);
                     intent.putExtra("v_number", Integer.parseInt(verseNumero));
                     intent.putExtra("c_number", Integer.parseInt(verseCapitulo));
                     intent.putExtra("b_id", sharedBookId);
                     intent.putExtra("imgBg", utils.getImageBackground(context));
                     intent.putExtra("ref", "Verses");
                     intent.putExtra("from", "verse");
                     // Each launch gets a distinct action string taken from the current time.
                     intent.setAction(Long.toString(System.currentTimeMillis()));
                     startActivity(intent);
                     return true;
            }
        }
        // Reached for unhandled item ids and for an empty cursor.
        return super.onContextItemSelected(item);
    }

    /*------------------------------------------------------------
     * Options Menu
     *----------------------------------------------------------*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers separate the menu groups defined in the menu resource.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.offer_jesus, menu);
        MenuItem fav   = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        
        // The store and video items show only when isFeatureEnabled returns true for "str" and
        // "vid".
        if(!utils.isFeatureEnabled(context, "str")){
            store.setVisible(false);
        }
        if(!utils.isFeatureEnabled(context, "vid")){
            video.setVisible(false);
        }
        // The favorites item is always hidden on this screen.
        fav.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Branches that do not return early set intent, and it is started once after the chain.
        Intent intent;
        int id = item.getItemId();
        
        if (id ==  R.id.menu_notes) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Notes");
            intent = new Intent(this, NotesActivity.class);
        } else if (id ==  R.id.menu_high) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Marked");
            intent = new Intent(this, HighlightedActivity.class);
        } else if (id ==  R.id.menu_feedback) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Feedback");
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.npursueLeft)});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.avillageTelas) + ": " + getPackageName());
            intent.setType("message/rfc822");
            intent = Intent.createChooser(intent, getResources().getString(R.string.jgaowHoegy));
        } else if (id ==  R.id.menu_settings) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Settings");
            intent = new Intent(this, BriersAstray.class);
        } else if (id ==  R.id.menu_store) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Store");
            utils.openFeature(context, "str");
            return true;
        } else if (id ==  R.id.menu_video) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Video");
            utils.openFeature(context, "vid");
            return true;
        } else if (id ==  R.id.menu_ads) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Remove ads");
            // Nothing opens when either of the two resource strings is empty; the item is still
            // reported as handled.
            if (context.getResources().getString(R.string.ztabithaSanctua).equals("") || context.getResources().getString(R.string.ceasternMiddl).equals("")) {
                return true;
            }
            intent = new Intent(this, SubscriptionActivity.class);
        } else if (id ==  R.id.menu_home) {
            if (analytics !=  null) analytics.logEvent(context, "Fav menu", "Click", "Home");
            intent = new Intent(this, HomeActivity.class);
        } else {
            // The toolbar's up button acts like the back button, and then the call is also passed
            // to the superclass.
            if (id ==  android.R.id.home) {
                onBackPressed();
            }
            return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /*------------------------------------------------------------
     * Color Sheet
     *----------------------------------------------------------*/
    public void showColorSheet(final String verseId, final int verse_position, final int verse_prior_color, final String verse_number, final String verse_text, final String verse_nombre_libro, final int verse_capitulo, final int verse_id_libro) {

    	//Show bottom color menu
        runOnUiThread(new Runnable() {
            public void run() {


		// The verse details go into preferences because onBottomMenuClick reads them back under these
		// same keys when a sheet button is pressed. A key renamed here must be renamed there.
		SharedPreferences.Editor localEditor = prefs.edit();
		localEditor.putString("ver_id_color", verseId);
		localEditor.putInt("ver_position_color", verse_position);
		localEditor.putInt("ver_prior_color", verse_prior_color);
		localEditor.putString("ver_number", verse_number);
		localEditor.putString("ver_text", verse_text);
		localEditor.putString("ver_nombre_libro", verse_nombre_libro);
		localEditor.putInt("ver_capitulo", verse_capitulo);
		localEditor.putInt("ver_id_libro", verse_id_libro);
		localEditor.apply();

                // API 21 and above use desir_israe as the sheet layout; older versions use
                // establi_nation.
                int layoutId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.desir_israe : R.layout.establi_nation;
                  
                View sheetView = getLayoutInflater().inflate(layoutId, null);
                
                bottomSheet = new BottomSheetDialog(ChildGraci.this);
                bottomSheet.setContentView(sheetView);
                
                // The sheet is shown only while the activity is not finishing; the dialog is still
                // created and kept in bottomSheet either way.
                if (hostActivity !=  null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /*------------------------------------------------------------
     * Loader Callbacks
     *----------------------------------------------------------*/
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor first and the returned old cursor is then closed.
        if (adapter !=  null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor !=  null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // The id and bundle are ignored; each load queries favsUri with no projection, selection
        // or sort order.
        Uri itemUri = HimselfFpuwg.getInstance().favsUri;
        return new CursorLoader(context, itemUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when data is null.
        loadingOverlay.setVisibility(View.INVISIBLE);
        
        if (data != null){
            // swapCursor hands the new cursor to the adapter and the returned old one is not
            // closed here.
            adapter.swapCursor(data);
            // A result with no rows shows a long message in place of an empty list.
            if (data.getCount() ==  0) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.zscrolCarved)), "LONG", 0);
            }
        }
    }

    /*------------------------------------------------------------
     * Lifecycle Events
     *----------------------------------------------------------*/
    @Override
    public void onPause() {
        // Dropping the sheet here means a later onBottomMenuClick finds bottomSheet null, while
        // the verse saved in preferences stays in place.
        super.onPause();
        if (bottomSheet !=  null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /*------------------------------------------------------------
     * Bottom Menu Click Handler
     *----------------------------------------------------------*/
    public void onBottomMenuClick(View view) {
        // The sheet is closed first, then the verse saved by showColorSheet is read back with
        // fallback defaults.
        if (bottomSheet !=  null){
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        String verse_id_color = prefs.getString("ver_id_color", "1");
        String verse_number = prefs.getString("ver_number", "1");
        String verse_text = prefs.getString("ver_text", "");
        String verse_nombre_libro = prefs.getString("ver_nombre_libro", "");
        int verse_position    = prefs.getInt("ver_position_color", 0);
        // With no saved color, the prior color falls back to highlightColor, the unmarked
        // background.
        int verse_prior_color = prefs.getInt("ver_prior_color", highlightColor);
        int verse_capitulo = prefs.getInt("ver_capitulo", 0);
        int verse_id_libro = prefs.getInt("ver_id_libro", 0);
        // verse_position is the list position saved by showColorSheet, header included.
        final View rowView =  utils.getViewByPosition(verse_position, listView);
        final String copyText = utils.buildShareText(context, "Other", verse_nombre_libro, String.valueOf(verse_capitulo), verse_number, verse_text);

        switch (view.getId()) {
            case R.id.gray:
                // Each color button follows the same pattern: when toggleMark returns true, the
                // row fades from its prior color to the new color over 300 ms and a message shows;
                // when false, the row fades back to its prior color.
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftGray"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftGray"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftGray"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.blue:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftBlue"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftBlue"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftBlue"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.pink:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftPink"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftPink"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftPink"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.skyblue:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftSkyblue"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftSkyblue"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftSkyblue"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.marineblue:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftMarineblue"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftMarineblue"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftMarineblue"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.yellow:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftYellow"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftYellow"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftYellow"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.orange:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftOrange"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftOrange"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftOrange"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.violet:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftViolet"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftViolet"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftViolet"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.green:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftGreen"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftGreen"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftGreen"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.brown:
                if(bibleDb.toggleMark(verse_id_color, utils.getColorIndex("SoftBrown"))) {
                    utils.animateBackground(context, rowView, verse_prior_color, utils.getColorByName(context,"SoftBrown"), 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                }else{
                    utils.animateBackground(context, rowView, utils.getColorByName(context,"SoftBrown"), verse_prior_color, 300, 0);
                }
                break;
                
            case R.id.vashamImages:
                //Favorites  
                if (analytics !=  null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");

                // The flag toggle's result picks the message, as in the context menu's flag item.
                if(bibleDb.toggleFlag(verse_id_color)) {
                	utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT",1);
                } else {
                	utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT",1);
                }
                
                break;
                
            case R.id.othrewHeritag:
                //Notes  
                if (analytics !=  null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                // The saved verse id must be a plain integer for the note editor.
                NoteManager.INSTANCE.show(context, Integer.parseInt(verse_id_color), 1);
                noteChanged = true;
                break;
                
            case R.id.qtimothIckj:
                //Copy  
                if (analytics !=  null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
                // Copies the saved verse text alone, without the book and chapter reference that
                // copyText holds.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard !=  null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verse_text);
                    clipboard.setPrimaryClip(clip);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT",0);
                }
                break;
                
            case R.id.travageBagga:
                //Share  
                if (analytics !=  null) analytics.logEvent(context, "Chapter", "Menu", "Share");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idontClothed));
                sendIntent.putExtra(Intent.EXTRA_TEXT, copyText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,  getResources().getString(R.string.rbondagePerhap)));
                break;
                
            case R.id.vnowheSend:
                //Send as Image  
                if (analytics !=  null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                // Same extras as the share-as-image context item, but the chapter comes from
                // preferences as an int.
                Intent intent = new Intent(context, CalleScourge.class);
                intent.putExtra("ChapQuant", bibleDb.getChapterCount(verse_id_libro));
                intent.putExtra("v_text", verse_text);
                intent.putExtra("b_name", verse_nombre_libro);
                intent.putExtra("v_number", Integer.parseInt(verse_number));
                intent.putExtra("c_number", verse_capitulo);
                intent.putExtra("b_id", verse_id_libro);
                intent.putExtra("imgBg", utils.getImageBackground(context));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
                
            default:
                break;
        }
     // Runs after every button, including unknown ids that reach the default case.
     view.setSelected(true);
     // Reloading shows the new mark, flag or note state.
     LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The note editor delivers this screen again after a save or a delete: the list reloads.
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    /*------------------------------------------------------------
     * Resume
     *----------------------------------------------------------*/
    @Override
    public void onResume() {
        super.onResume();
        
            // The stored step becomes a decimal scale through text: 0 gives "1.0f" and 1.0, 2
            // gives 1.2, and 10 gives "1.10f", which is also 1.1; Float.parseFloat accepts the
            // trailing f.
            String fontScaleText = "1." + fontSize + "f";
            float fontScale = Float.parseFloat(fontScaleText);
            utils.applyFontScale(this, getResources().getConfiguration(), fontScale);
        // The ExtraData preference is set to an empty string on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    /*------------------------------------------------------------
     * Destroy
     *----------------------------------------------------------*/
    @Override
    public void onDestroy() {
        super.onDestroy();
    	// The adapter drops its cursor before the list loses the adapter.
    	if (adapter !=  null) adapter.swapCursor(null);
        // The activity's cursor field is closed after the adapter lets go of it, unless a
        // configuration change recreates the screen, which gets the same cursor from the loader.
        if(currentCursor != null && isFinishing()) currentCursor.close();
        if (listView !=  null) listView.setAdapter(null);
        
        if (holder !=  null){
            holder = null;
        }
        
        // NoteManager is closed only when a note editor was opened from this screen.
        if(noteChanged){
            NoteManager.INSTANCE.close();}

        // The sheet is closed so no dialog stays open after the activity is destroyed.
        if (bottomSheet !=  null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        
        if(bibleDb != null) {
            // This releases the handle opened by open in onCreate, keyed by the host's simple
            // class name.
            bibleDb.release(hostActivity.getClass().getSimpleName());
        }
    }

    /**
     * These fields are set before onCreate runs, so they are ready when the adapter is built
     * there; each column maps to the view at the same index.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    /**
     * Order must match fromColumns: texto goes to kkzcoqNvfuj, numero to ver_num, and capitulo to
     * ver_chap.
     */
    int[] toViews = {R.id.kkzcoqNvfuj, R.id.ver_num, R.id.ver_chap};
}
