/*
 * Shows one book's chapter numbers as a grid, loaded by a CursorLoader, and opens the chapter
 * reader when a number is tapped. onCreate reads the book from the launching intent, starts loader
 * 112, and builds an adapter whose getView restyles the cell whose text equals selectedChapter;
 * onLoadFinished swaps the cursor in and records chapterCount, which the click handler forwards as
 * ChapQuant. The options menu opens other screens, flips night mode stored as modType in
 * preferences, or shares and mails. onRestart relaunches the same intent, and onResume applies a
 * font scale built from fontSize.
 */
package the.amplified.bible.free.fycsclovenf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import adapters.HolderCursorAdapter;
import popup.BookPopup;

import the.amplified.bible.free.AppState;
import base.BaseActivity;
import the.amplified.bible.free.ChainsPluck;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.ui.ChapterActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;

public class CertainImmer extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

  /**
   * The adapter copies the cursor column "capitulo" into the TextView adopfRko of each cell;
   * getView and the click handler both read that view's text back as the chapter number.
   */
  String[] fromColumns = new String[]{"capitulo"};
  int[] toViewIds = new int[]{R.id.adopfRko};
  private HolderCursorAdapter chapterAdapter;
  private GridView gridView;
  /**
   * Only bookNumber and dailyFlag are set in onCreate; chapterCount stays null until the first
   * load finishes, so a tap before then forwards a null ChapQuant.
   */
  private Integer bookNumber, dailyFlag, chapterCount;
  private String bookName, selectedChapter, sourceScreen;
  /**
   * modType is 1 for day and 2 for night as written by the night menu item; fontSize supplies the
   * digits after "1." in the scale built in onResume.
   */
  private int modType, fontSize;
  /**
   * Holds the holder of whichever cell getView built last; it is only read right after being set
   * and is cleared in onDestroy.
   */
  private HolderCursorAdapter.ViewHolder chapterHolder;
  /**
   * Set once the book popup has been opened from the title, so onStop and onDestroy call release
   * only after that; nothing resets it.
   */
  private boolean adShown;

  private TextView selectedChapterView;
  private TextView titleView;
  private Dialog pendingDialog;
  private AppCompatActivity activity;

  /**
   * The id and args are ignored, so any loader id runs the same query. With no projection or
   * selection, the provider behind chapsUri decides the columns, and CursorAdapter needs an "_id"
   * column besides "capitulo".
   */
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The book number is passed in the sort-order argument
    return new CursorLoader(this, HimselfFpuwg.getInstance().chapsUri, null, null, null, String.valueOf(bookNumber));
  }

  /**
   * The back press is handled by super first; when this screen was opened with qvimQomea
   * "Remember", ChainsPluck is then started with the same marker.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();

    if (sourceScreen != null) {
      if (sourceScreen.equals("Remember")) {
        Intent intent = new Intent(CertainImmer.this, ChainsPluck.class);
        intent.putExtra("qvimQomea", "Remember");
        startActivity(intent);
      }
    }

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.reproa_swear);
    activity = this;

    appUtils.setupWindow(context, getWindow());
    // Reset on every creation of this screen, including the recreate after a night mode toggle.
    AppState.counter = 0;

    ActionBar actionBar = getSupportActionBar();
    if (analytics != null) {
      analytics.logScreen(this, "Chapters");
    }

    // Everything that needs the book (loader, adapter, click listener, title) runs only when
    // extras exist; without them selectedChapter also stays null, so the posted selection at the
    // end is skipped.
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Bundle.getInt returns 0 for a missing key, so bookNumber and dailyFlag become 0 rather
      // than null; getString returns null.
      bookNumber = extras.getInt("Book");
      bookName = extras.getString("BookName");
      dailyFlag = extras.getInt("Daily");
      sourceScreen = extras.getString("qvimQomea");
      // initLoader reuses an existing loader with id 112 and calls back into onCreateLoader only
      // when none exists; forceLoad starts the query at once.
      LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

      selectedChapter = appUtils.getLastChapter(context, bookName);

      modType = prefs.getInt("modType", 1);
      // The default comes from a string resource that must hold integer text, or parseInt throws
      // here.
      fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ddishonRevea)));

      // start rate me ...
      int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
      int numRun = prefs.getInt("numRun", 0);
      int rateMeCall = prefs.getInt("rateMeCall", 0);
      if (sourceScreen != null) {
        if (sourceScreen.equals("Main")) {
          // Opening from the "Main" screen clears the main flag when it is set.
          if (appUtils.isMainFlagSet(context)) {
            appUtils.setMainFlag(context, false);
          }
        }
      }


      // Worked cases: numRun 4 with rateMeCall 0 shows the dialog; numRun 3, or numRun 4 with
      // rateMeCall 1, goes to the shortcut check; numRun 0 or 1 does neither. Nothing in this
      // screen writes these three preferences.
      if (numRun >= 2) {
        if (numRun % 2 == 0 && (rateMeCall == 0)) {
          // Kept in a field so onDestroy can dismiss it and no dialog outlives this activity's
          // window.
          pendingDialog = appUtils.showDialogOfType(context, "dial");
        } else {
          if (shortcutInstalled != appUtils.getShortcutVersion(context)) {
            // The shortcut is added only when the stored version differs from the current one and
            // canAddShortcut allows it.
            if (appUtils.canAddShortcut(context)) {
              appUtils.addShortcut(context);
            }
          }
        }
      }

      // end rate me...
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.thousa_drink, null);
        // Title TextView of the custom action bar layout.
        titleView = v.findViewById(R.id.mmahanaThrou);
        actionBar.setCustomView(v);
        actionBar.setDisplayShowCustomEnabled(true);
        if (titleView != null) {
          titleView.setText(bookName);
        }

      }

      gridView = findViewById(R.id.osophereZdwus);

      // Single choice mode lets setItemChecked in getView mark one cell at a time.
      gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
      chapterAdapter = new HolderCursorAdapter(this,
          R.layout.destr_yahwe, null, fromColumns, toViewIds,
          CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

        // super.getView binds the cursor row first, then the cell is restyled. Cells are recycled,
        // so both branches set background and color; without the else branch a reused cell would
        // keep the selected look. For example, with selectedChapter "5" only the cell whose text
        // is "5" gets the white text.
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

          View view = super.getView(position, convertView, parent);

          // View holder stored in the row's tag
          chapterHolder = (HolderCursorAdapter.ViewHolder) view.getTag();

          if (chapterHolder != null) {

            TextView textView = chapterHolder.textView;
            if (textView.getText().toString().equals(selectedChapter)) {
              gridView.setItemChecked(position, true);
                textView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.david_pleas));
              textView
                  .setTextColor(getResources().getColor(android.R.color.white));
            } else {
                textView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.magnifi_himself));
              textView.setTextColor(getResources().getColor(
                  R.color.swaywaSimon));
            }

          }

          return view;
        }
      };


      gridView.setAdapter(chapterAdapter);

      // The cell text must parse as an integer, or valueOf throws. For a book named "Ruth" and a
      // tap on 3, the preference "lastRuth" becomes "3" before the reader opens with Book, Chap 3,
      // ChapQuant and BookName.
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView parent, View view, int position,
                                long id) {

          selectedChapterView = view
              .findViewById(R.id.adopfRko);
          Integer selectedChapterNumber = Integer.valueOf(selectedChapterView
              .getText().toString());

          // The tapped cell gets its own pressed drawable immediately, before the reader screen
          // covers this one.
          view.setSelected(true);
          selectedChapterView
              .setBackgroundResource(R.drawable.megnw_sancti);
          selectedChapterView.setTextColor(getResources().getColor(
              android.R.color.white));

          SharedPreferences.Editor editor = prefs.edit();
          editor.putString("last" + bookName, String.valueOf(selectedChapterNumber));
          editor.apply();


          Intent intent = new Intent(CertainImmer.this,
              ChapterActivity.class);
          intent.putExtra("Book", bookNumber);
          intent.putExtra("Chap", selectedChapterNumber);
          intent.putExtra("ChapQuant", chapterCount);
          intent.putExtra("BookName", bookName);
          intent.putExtra("qvimQomea", "Chap");
          // Book from Daily link
          if (dailyFlag != 0) {
            // finish only schedules the close, so the startActivity below still runs; this screen
            // is just left off the back stack when it came from a daily link.
            finish();
          }

          startActivity(intent);

        }
      });

    }

    if (titleView != null) {

      titleView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          // Tapping the title opens the book popup for the current book, and adShown then enables
          // the release calls in onStop and onDestroy.
          BookPopup.INSTANCE
              .handle(context, bookNumber);
          adShown = true;
        }
      });
    }

    // Posted so the selection runs after the grid has been attached and laid out. selectedChapter
    // must parse as an integer; it is the 1-based chapter number, so its grid position is one less.
    if (selectedChapter != null) {

      gridView.post(
          new Runnable() {
            @Override
            public void run() {
              gridView.setSelection(Integer.parseInt(selectedChapter) - 1);
            }
          });

    }

  }

  /**
   * The menu is inflated fresh on each creation, so after the recreate in the night toggle the
   * night item title reflects the new modType. Home is always shown; store and video are hidden
   * when their feature flags are off.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuCompat.setGroupDividerEnabled(menu, true);
    // Create options menu instance
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.spoken_childre, menu);

    MenuItem night = menu.findItem(R.id.menu_night);
    MenuItem home = menu.findItem(R.id.menu_home);

    MenuItem storeMenu = menu.findItem(R.id.menu_store);

    MenuItem videoMenu = menu.findItem(R.id.menu_video);

    home.setVisible(true);

    if (!appUtils.isFeatureEnabled(context, "str")) {
      storeMenu.setVisible(false);
    }

    if (!appUtils.isFeatureEnabled(context, "vid")) {
      videoMenu.setVisible(false);
    }


    if (modType == 2) {
      // In night mode the item takes the alternate title from resources; in day mode the menu
      // resource's own title stays.
      night.setTitle(getResources().getString(R.string.tdisgracBracele));
    }
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (chapterAdapter != null) {
      // swapCursor returns the old cursor without closing it; the loader still owns that cursor.
      chapterAdapter.swapCursor(null);
    }
    if (gridView != null) {
      gridView.setAdapter(null);
    }
    if (chapterHolder != null) {
      chapterHolder = null;
    }
    if (adShown) {
      BookPopup.INSTANCE.release();
    }
    if (pendingDialog != null) {
      pendingDialog.dismiss();
      pendingDialog.cancel();
    }
  }

  /**
   * Items that only cause a side effect return true directly; the rest assign intent and break to
   * the shared startActivity at the end.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    Intent intent = null;
    switch (item.getItemId()) {

      case android.R.id.home:
        // Going through onBackPressed makes the up arrow follow the same "Remember" redirect as
        // the back key.
        onBackPressed();
        return super.onOptionsItemSelected(item);

      case R.id.menu_home:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Home");
        }
        intent = new Intent(CertainImmer.this, ChainsPluck.class);
        break;
      case R.id.menu_fav:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Favorites");
        }
        intent = new Intent(CertainImmer.this, FavoritesActivity.class);
        break;

      case R.id.menu_notes:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter menu", "Click", "Notes");
        }
        intent = new Intent(CertainImmer.this, NotesActivity.class);
        break;
      case R.id.menu_high:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Marked");
        }
        intent = new Intent(CertainImmer.this, HighlightedActivity.class);
        break;
      case R.id.menu_daily:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Daily");
        }
        // Entries 0 to 5 and 7 are read by index, with entries 0, 2, 5 and 7 parsed as integers,
        // so a non-empty list must hold at least eight entries in that order; an empty list makes
        // the item do nothing.
        ArrayList<String> verseOfDay = appUtils.getDailyVerse(context, "dailyVerse");
        // verificamos que el post del dia
        // tenga informacion
        if (verseOfDay.size() > 0) {

          Integer chapQuant = Integer.parseInt(verseOfDay.get(0));
          String verseText = verseOfDay.get(1);
          Integer bookId = Integer.parseInt(verseOfDay.get(2));
          String verseBookName = verseOfDay.get(3);
          String verseNumber = verseOfDay.get(4);
          Integer chapNumber = Integer.parseInt(verseOfDay.get(5));
          Integer imgBg = Integer.parseInt(verseOfDay.get(7));

          appUtils.shareAsImage(context, "Chap", chapQuant,
              verseText, verseBookName, verseNumber, chapNumber, bookId, imgBg);

        }

        return true;

      case R.id.menu_random:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Random");
        }
        intent = new Intent(CertainImmer.this, CalleScourge.class);
        intent.putExtra("qvimQomea", "Random");
        break;
      case R.id.menu_night:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Night");
        }
        // Any value other than 1 switches to day and stores 1; 1 switches to night and stores 2.
        // For example 1 gives night and 2, then the next tap gives day and 1.
        if (modType == 2||modType!=1) {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
          modType = 1;
        } else {
          AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
          modType = 2;
        }
        prefs.edit().putInt("modType", modType).apply();

        if (activity != null &&
            !activity.isFinishing()) {
          // Recreating runs onCreate again, which re-reads modType from preferences and rebuilds
          // the menu and theme.
          activity.recreate();

        }
        return true;

      case R.id.menu_rateus:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Rate Us");
        }
        appUtils.rateApp(context);
        return true;

      case R.id.menu_more:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "More apps");
        }
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getResources().getString(R.string.rstatuteTrembl)));
        break;

      case R.id.menu_feedback:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
        }
        // The message/rfc822 type narrows the chooser to mail apps; the subject carries the
        // package name so the message identifies the app.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
            new String[]{getResources().getString(R.string.kgoatsEphes)});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources()
            .getString(R.string.kwouldJehoaha)
            + ": " + getPackageName());
        emailIntent.setType("message/rfc822");
        intent = Intent.createChooser(emailIntent, getResources().getString(R.string.jplacedTouches));
        break;

      case R.id.menu_settings:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Settings");
        }
        intent = new Intent(CertainImmer.this, BriersAstray.class);
        break;
      case R.id.menu_ads:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
        }
        // When either of the two string resources is empty the item does nothing, and the
        // subscription screen is not opened.
        if (context.getResources().getString(R.string.tforsaAfqgy).equals("")
            || context.getResources().getString(R.string.ecustomSometh).equals("")) {
          return true;
        }
        intent = new Intent(CertainImmer.this, SubscriptionActivity.class);
        break;
      case R.id.menu_share:
        if (analytics != null) {
          analytics.logEvent(context, "Chapter menu", "Click", "Share app");
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.iadultAfflic));
        // The text ends with the store listing address built from this app's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.tremissiSubject) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.wlipsSnare)));
        return true;


      case R.id.menu_store:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Store");
        }
        appUtils.openFeature(context, "str");
        return true;
      case R.id.menu_video:
        if (analytics != null) {
          analytics.logEvent(
              context, "Chapter menu", "Click", "Video");
        }
        appUtils.openFeature(context, "vid");
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }

    // Shared launch for every case that breaks. Each of them assigns intent first.
    startActivity(intent);
    return true;

  }

  @Override
  public void onPause() {
    super.onPause();

  }

  /**
   * Every return from another screen finishes this one and starts the same intent again, so a new
   * instance reloads modType, fontSize and the last chapter from preferences.
   */
  @Override
  public void onRestart() {
    super.onRestart();
    finish();
    startActivity(getIntent());
  }

  @Override
  public void onResume() {
    super.onResume();
    // The digits are appended after "1.", and Float.parseFloat accepts the trailing "f": fontSize
    // 5 gives "1.5f", which is 1.5, and 0 gives 1.0.
    String fontString = "1." + fontSize + "f";
    appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontString));

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Because adShown is never reset, release runs on every stop after the popup was first opened,
    // and once more in onDestroy.
    if (adShown) {
      BookPopup.INSTANCE.release();
    }
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
    // A closed cursor is skipped, so the adapter keeps its previous data and chapterCount keeps
    // its previous value.
    if (cursor != null) {
      if (!cursor.isClosed()) {
        chapterAdapter.swapCursor(cursor);

        // The row count is taken as the book's chapter count, one row per chapter.
        chapterCount = cursor.getCount();
      }
    }

  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {

    if (chapterAdapter != null) {
      // Here the cursor that swapCursor hands back is closed, unlike in onDestroy, where the
      // adapter only detaches it.
      Cursor oldCursor = chapterAdapter.swapCursor(null);
      if (oldCursor != null) {
        oldCursor.close();
      }

    }
  }


}
