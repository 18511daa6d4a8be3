/*
 * Shows verse rows loaded by a CursorLoader from the highUri of HimselfFpuwg and lets the user act
 * on each row. onCreate builds the action bar, a loading overlay, a list header and a
 * ChapterCursorAdapter subclass whose getView decodes each row's text, colours the row from its
 * mark column and wires its click handlers. Loader 112 fills that adapter through onLoadFinished.
 * A long-press or the left icon opens a context menu to flag, unmark, share, copy, annotate or
 * render a verse as an image, and the flag and mark actions restart loader 112 so the list is
 * queried again. The adapter cursor, currentCursor, the database and noteChanged are shared across
 * these callbacks, and onDestroy uses them to release what onCreate acquired.
 */
package the.amplified.bible.free.activities;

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

import adapters.cursor.ChapterCursorAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import base.BaseActivity;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import app.database.BibleDatabase;

import notes.NoteManager;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.vujsplane.CalleScourge;

public class HighlightedActivity extends BaseActivity implements 
	LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * The list has one non-selectable header view, so its positions run one ahead of cursor rows,
	 * both for setSelection in onCreate and for the context menu position.
	 */
	private ListView verseList;
	private RelativeLayout loadingLayout;
	private ViewGroup rootView;
	/**
	 * Opened in onCreate and released in onDestroy under this class's simple name, and queried
	 * from getView for book names, commentary and notes while rows are bound.
	 */
	private BibleDatabase database;
	private ChapterCursorAdapter adapter;
	/**
	 * Points at the adapter's cursor; getView and onContextItemSelected refresh it before reading
	 * columns. onDestroy closes it only when the activity is finishing.
	 */
	private Cursor currentCursor;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppHelper helper = AppHelper.INSTANCE;
	/**
	 * Used both as the loader's query URI and as the URI notified after a mark is toggled, so the
	 * query and the change notification match.
	 */
	private final Uri contentUri = HimselfFpuwg.getInstance().highUri;
	/**
	 * Background for rows whose mark column is "0". onCreateContextMenu compares a row's
	 * background with this value to choose the mark item's title, so both places must keep using
	 * the same colour.
	 */
	private int baseRowColor;
	/**
	 * Set when the note item is chosen, so that onDestroy calls NoteManager.close only if the note
	 * editor was opened from this screen.
	 */
	private boolean noteChanged;
	/**
	 * Taken from the "Ver" extra; Bundle.getInt yields 0 when the key is absent, and 0 means the
	 * list is not scrolled on start.
	 */
	private int startVerse;
	/**
	 * Holder of the row most recently bound in getView; it is only cleared in onDestroy.
	 */
	private ChapterCursorAdapter.ChapterViewHolder lastHolder;
	private SharedPreferences prefs;
	/**
	 * Always this activity; it lets the anonymous listeners reach the LoaderManager and supplies
	 * the key passed to database.release.
	 */
	private AppCompatActivity loaderOwner;
	private TextView headerText;
	/**
	 * Stored font step from preferences, default 0. onResume turns it into a scale by text, for
	 * example 3 becomes "1.3f" and so 1.3.
	 */
	private int fontSize;
	public Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.destroy_sinfu);

		context = this;
		loaderOwner = this;

		// Window setup is delegated to AppHelper before any view is looked up.
		helper.setupWindow(this, getWindow());

		// ----------------------------------------------------------
		// SET CUSTOM ACTION BAR

		final ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar returns null when the theme has no action bar, so the custom title
		// view is only installed when one exists.
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);

			// Inflate your custom layout
			final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.happen_house, null);

			// headerText is the title view inside the custom action bar layout; it receives the
			// screen title below.
			headerText = actionBarLayout.findViewById(R.id.hgjncfImage);
			actionBar.setCustomView(actionBarLayout);
			actionBar.setDisplayShowCustomEnabled(true);
		}

		//-----------------------------------------------------------
		// SET ARRAYS AND PREFERENCES

		AppState.counter = 0;

		// LOG THE SCREEN VIEW
		if (analytics != null) {
			// Every analytics call in this class is guarded against a null tracker in the same
			// way.
			analytics.logScreen(this,"Highlighted");
		}

		headerText.setText(getResources().getString(R.string.ivfupcDiseas));
		// The same "BiblePreferences" file supplies fontSize, the decode key, modType and the
		// ExtraData entry cleared in onResume.
		prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
		fontSize = prefs.getInt("fontSize", 0);
		// AppState.textKey is the key helper.decode uses for verse text and book names, so it is
		// read here before any row can be bound.
		AppState.textKey = prefs.getString("paztrjcniVain" ,"DEFAULT");

		// Every restartLoader call in this class uses the same id 112, so each one replaces this
		// query instead of adding a second one.
		LoaderManager.getInstance(this).initLoader(112, null, this);

		//-----------------------------------------------------------
		baseRowColor = getResources().getColor(R.color.newpxtMade);
		// The activity's content frame: the loading overlay is added to it and every
		// snackbar-style message is shown against it.
		rootView = findViewById(android.R.id.content);

		final Bundle extras = getIntent().getExtras();

		if (null != extras) {
			// A verse position requested by the caller; see startVerse.
			startVerse = extras.getInt("Ver");
		}

		//--------------
		//	INIT DB   //
		//-------------
		database = BibleDatabase.getInstance(context);
		// Paired with database.release in onDestroy.
		database.open();

		//-----------------------------------------------------------
		// SETUP THE LIST VIEW AND ITS INFLATER

		verseList = findViewById(R.id.lgalileAnger);
		// Single choice mode lets onItemClick mark the tapped row as selected.
		verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		//-----------------------------------------------------------
		// SETUP THE LOADING LAYOUT
		loadingLayout  = new RelativeLayout(this);
		// The overlay uses the same colour as unmarked rows, so the screen does not change colour
		// when the overlay is hidden.
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.newpxtMade));

		// Create a progress bar to display while the list loads
		final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setIndeterminate(true);

		// The progress bar is also registered as the list's empty view, so ListView toggles its
		// visibility with the adapter's row count.
		verseList.setEmptyView(progressBar);
		// Fixed 100 by 100 pixel box, centred in the overlay.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(100, 100);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(progressBar, lp);
		// The overlay covers the content until onLoadFinished makes it invisible.
		rootView.addView(loadingLayout);

		//--------------------------------------------------
		// SETUP THE HEADER
		final TextView listHeader = new TextView(this);
		listHeader.setText(getResources().getString(R.string.ivfupcDiseas));
		// setTextSize with a bare number uses scaled pixels, so this header follows the system
		// font scale.
		listHeader.setTextSize(34);
		listHeader.setTextColor(getResources().getColor(R.color.fnxacmHumblin));
		listHeader.setPadding(helper.dpToPx(context,15), helper.dpToPx(context,15), 0, helper.dpToPx(context,15));
		listHeader.setGravity(Gravity.START);

		// SET HEADER WIDTH/HEIGHT
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) listHeader.getLayoutParams();

		// A freshly created TextView has no layout params yet, so the else branch normally runs;
		// ListView needs AbsListView.LayoutParams on header views.
		if (params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = AbsListView.LayoutParams.WRAP_CONTENT;
		} else {
			params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
		}
		listHeader.setLayoutParams(params);
		// isSelectable is false, so the header ignores clicks; this single header is the reason
		// for the position minus one in onContextItemSelected.
		verseList.addHeaderView(listHeader, null, false);

		//-----------------------------------------------------------
		// THIS USES THE CHAPTERCURSORADAPTER AND THE ADAPTER CODE INSIDE

		adapter = new ChapterCursorAdapter(this,
				R.layout.afraid_preac, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {

			// Reads back the texts that super.getView placed in the holder's views, then uses the
			// cursor row for mark, italic flag and book id to finish formatting and to attach
			// per-row click handlers that capture this row's values.
			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				// We override the getView method of SimpleCursorAdapter so we can set all the data to the views
				final View row = super.getView(position, convertView, parent);

				// Get the Cursor
				lastHolder = (ChapterCursorAdapter.ChapterViewHolder) row.getTag();
				// CursorAdapter.getView moves its cursor to position before binding, so the column
				// reads below belong to this row.
				currentCursor = getCursor();

				// Get references to any views that need to be modified
				final TextView primaryText = lastHolder.primaryText;
				final TextView verseNumber = lastHolder.verseNumber;
				final TextView chapNumber = lastHolder.chapterText;
				final TextView bookName = lastHolder.bookText;
				final TextView commentaryTextView = lastHolder.commentText;
				final TextView noteTextView = lastHolder.noteText;
				final ImageView leftIcon = lastHolder.leftIcon;
				final ImageView rightIcon = lastHolder.rightIcon;

				// ---------------------------------------------------------------------------
				// SET THE DATA AND FORMATTING FOR ALL THE VIEWS IF NEEDED

				// Set the chapter#
				final String thisChapter = chapNumber.getText().toString();

				// Set the verse#
				final String thisVerse = verseNumber.getText().toString();

				// Format the verse text
				final String theScripture = helper.decode(primaryText.getText().toString(), AppState.textKey);

				// "0" means unmarked; any other value is a number that getColorName maps to a
				// colour name for the row background.
				final String markId = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				// "1" makes the verse italic; any other value leaves it normal.
				final String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

				//------------------------------------------------------------------------------
				// GET THE CORRECT BOOK NAME FROM BOOK NUMBER

				final int c_number = Integer.parseInt(thisChapter);
				// Chapter and verse are parsed from the bound text, so both columns must hold
				// plain digits or Integer.parseInt throws and the row cannot be drawn.
				final int v_number = Integer.parseInt(thisVerse);
				final String bookIdText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("libro"));
				// The raw "libro" value goes to getBookName, getChapterCount and openChapter,
				// while the number returned by getBookNumber keys the commentary and note lookups.
				final int bok_id = Integer.parseInt(bookIdText);
				final int thisBook_id = database.getBookNumber(bok_id);
				// Book names are stored encoded with the same key as verse text.
				final String thisBook = helper.decode(database.getBookName(bok_id), AppState.textKey);

				// -------------------------------------------------------------------------------------
				// SET DATA FOR BOTTOM BIBLE TEXT
				primaryText.setText(Html.fromHtml(theScripture));
				bookName.setText(thisBook);
				// The trailing colon added here is stripped again in onContextItemSelected before
				// the chapter is parsed or shared.
				chapNumber.setText(String.format("%s:",thisChapter));

				// -------------------------------------------------------------------------------------
				// FORMATTING FOR BOTTOM BIBLE TEXT
				if (!markId.equals("0")) {

					// The mark number picks a colour name, and the name is resolved to a colour
					// value for the background.
					row.setBackgroundColor(helper.getColorByName(
							context, helper.getColorName(Integer.parseInt(markId))));

					//------------------------------------------------
					// SEE IF WE NEED TO FILTER ANY OF THE ICONS

					if (prefs.getInt("modType", 1) == 2) {

						// Only modType 2, read with a default of 1, recolours the icons and
						// numbers on marked rows.
						rightIcon.setColorFilter(context.getResources().getColor(
								R.color.abrvgqMutter));
						leftIcon.setColorFilter(context.getResources().getColor(
								R.color.ufellowsWasted));
						chapNumber.setTextColor(context.getResources().getColor(
								R.color.ufellowsWasted));
						verseNumber.setTextColor(context.getResources().getColor(
								R.color.ufellowsWasted));
						bookName.setTextColor(context.getResources().getColor(
								R.color.ufellowsWasted));
					}
					//-----------------------------------------------
				} else {

					// Unmarked rows get exactly baseRowColor, the value onCreateContextMenu checks
					// to title the mark item.
					row.setBackgroundColor(baseRowColor);
					rightIcon.setColorFilter(context.getResources().getColor(
							R.color.japartKeturah));
					leftIcon.setColorFilter(context.getResources().getColor(
							R.color.fnxacmHumblin));
					chapNumber.setTextColor(context.getResources().getColor(
							R.color.abrvgqMutter));
					verseNumber.setTextColor(context.getResources().getColor(
							R.color.abrvgqMutter));
					bookName.setTextColor(context.getResources().getColor(
							R.color.abrvgqMutter));
				}

				// -----------------------------------------------------------------
				// FORMATTING THE REST OF THE BIBLE VERSE
				
				final int textStyle = bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL;
				// Passing a null typeface keeps the current family and changes only the style.
				primaryText.setTypeface(null, textStyle);

				//-------------------------------
				// TITLE
				//-------------------------------

				String title = getResources().getString(R.string.zcircumcPeaby);

				// The string resource acts as a switch: only "1" enables the commentary lookup for
				// each row. The note resource below works the same way.
				if (title.equals("1")) {

					// The lookup uses the mapped book number with chapter and verse; a null result
					// means the verse has no commentary.
					final String commentText = database.getCommentary(thisBook_id, c_number, v_number);

					if (commentText != null){

						commentaryTextView.setVisibility(View.VISIBLE);
						commentaryTextView.setText(Html.fromHtml(commentText));
					} else {

						commentaryTextView.setVisibility(View.GONE);
						// The text is cleared as well as hidden because recycled rows keep old
						// text, and the context menu reads commentaryTextView to decide whether to show
						// copycom and what to copy.
						commentaryTextView.setText("");
					}
				} else {

					commentaryTextView.setVisibility(View.GONE);
					commentaryTextView.setText("");
				}

				//-------------------------------
				// NOTE (EXTRA DATA)
				//-------------------------------

				String extra = getResources().getString(R.string.gjfnqSundial);

				if (extra.equals("1")) {

					final String noteText = database.getNoteText(thisBook_id, c_number, v_number);

					if (noteText != null){

						// Only the text before the first "|" is shown; for example "abc|def"
						// displays "abc".
						final String[] notes = noteText.split("\\|");

						noteTextView.setVisibility(View.VISIBLE);
						noteTextView.setText(notes[0]);
					} else {

						noteTextView.setVisibility(View.GONE);
						noteTextView.setText("");
					}
				} else {

					noteTextView.setVisibility(View.GONE);
				}

				// -------------------------------------------------------------------------------------
				// VERSE CLICK
				// -------------------------------------------------------------------------------------
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the verse in its chapter, passing the book name, chapter, raw book
						// id, verse, the book's chapter count and a final 0.
						helper.openChapter(context,
								thisBook,
								c_number,
								bok_id,
								v_number,
								database.getChapterCount(bok_id),
								0);
					}
				});

				// -----------------------------------------------------------------
				// BUTTON 1 CLICK
				// -----------------------------------------------------------------

				leftIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The icon's request travels up to the list, which builds the
						// AdapterContextMenuInfo that onCreateContextMenu and
						// onContextItemSelected read.
						openContextMenu(v);
					}
				});

				// -----------------------------------------------------------------
				// BUTTON 2 CLICK
				// -----------------------------------------------------------------

				rightIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Built from the decoded verse and this row's book, chapter and verse
						// captured when the row was bound.
						final String otherShare = helper.buildShareText(
								context,"FB",thisBook,thisChapter,thisVerse,theScripture);

						if (analytics != null) {

							analytics.logEvent(context, "Verse", "Menu", "Facebook");
						}

						// The quote carries the verse text, and the content URL points at this
						// package's store listing with referrer parameters built from the package
						// name.
						final ShareLinkContent content = new ShareLinkContent.Builder()
								.setQuote(otherShare)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
								.build();

						// Display the Facebook share UI
						new ShareDialog(HighlightedActivity.this).show(content);
					}
				});

				return row;
			}
		};

		// A long-press on any row now calls onCreateContextMenu with that row as targetView.
		registerForContextMenu(verseList);

		verseList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
			{
				// Marks the row selected in single choice mode, then requeries the list through
				// loader 112.
				view.setSelected(true);
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

			}

		});


		// The header is added before this call, as older platform versions throw when a header is
		// added after setAdapter.
		verseList.setAdapter(adapter);

		if (startVerse != 0) {

			verseList.post(new Runnable() {

				@Override
				public void run() {

					// Posted so the selection runs after the list has laid out; the position
					// counts the header, so startVerse 5 lands on cursor row 4.
					verseList.setSelection(startVerse);
				}
			});
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Resolves the pressed row, reads most of its values from the holder's views rather than the
	 * cursor, and dispatches on the item id; every branch this class handles returns true.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Position in the list including the header, not a cursor row index.
		final int position = info.position;

		currentCursor = adapter.getCursor();
		// The list has one header view (added in onCreate), so list positions run one ahead of cursor
		// rows: list position 1 is cursor row 0.
		currentCursor.moveToPosition(position - 1);

		// ---------------------------------------------------
		// CHECK TO SEE IF THERE ARE ANY ROWS IN THE CURSOR
		if (currentCursor.getCount() == 0 || currentCursor == null) {

			return super.onContextItemSelected(item);
		}

		// Get references to any views that need to be modified
		final ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) ((LinearLayout) info.targetView).getTag();

		final TextView verseNumber = holder.verseNumber;
		final TextView primaryText = holder.primaryText;
		final TextView commentaryTextView = holder.commentText;
		final TextView noteTextView = holder.noteText;
		final TextView chapNumber = holder.chapterText;
		final TextView bookName = holder.bookText;
		// info.id is the adapter's row id for the verse, and it is the key passed to toggleFlag,
		// toggleMark and NoteManager.show.
		final String id = String.valueOf(info.id);
		final String v_number = String.valueOf(verseNumber.getText());
		// The row shows the chapter with a trailing ":" (set in getView), so it is stripped before
		// parsing and sharing.
		final String chap_number = String.valueOf(chapNumber.getText()).replace(":", "");
		final String text = String.valueOf(primaryText.getText());
		final String book = String.valueOf(bookName.getText());
		final String title = String.valueOf(commentaryTextView.getText());
		final String extra = String.valueOf(noteTextView.getText());
		// Share texts are built for three channels, "FB", "Other" and "WA", before the item is
		// checked, so each branch can use the one it needs.
		final String fb = helper.buildShareText(context,"FB",book,chap_number,v_number,text);
		final String other = helper.buildShareText(context,"Other",book,chap_number,v_number,text);
		final String wa = helper.buildShareText(context,"WA",book,chap_number,v_number,text);

		final int itemId = item.getItemId();

		if (itemId == R.id.fav) {

			// toggleFlag's boolean result picks which of two confirmation messages is shown.
			if (database.toggleFlag(id)) {

				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT", 1);
			} else {

				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT", 1);
			}

			// Restarted so the list reflects the changed flag.
			LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

			return true;

		} else if (itemId == R.id.share) {

			final Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// The "Other" share text is sent as plain text through a chooser with a resource
			// title.
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idontClothed));
			sendIntent.putExtra(Intent.EXTRA_TEXT, other);
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.rbondagePerhap)));

			return true;

		} else if (itemId == R.id.whats) {

			// The send is skipped when the messaging app is not installed, and an
			// ActivityNotFoundException from the launch is ignored, so the item never crashes.
			if (helper.isWhatsAppInstalled(context)) {

				try {

					if (analytics != null) {

						analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
					}

					final Intent sendIntent2 = new Intent();
					sendIntent2.setAction(Intent.ACTION_SEND);

					// setPackage limits the send intent to that one app instead of showing a
					// chooser.
					sendIntent2.setPackage("com.whatsapp");
					// assume WhatsApp contains text/plain MIME type
					sendIntent2.putExtra(Intent.EXTRA_TEXT, wa);
					sendIntent2.setType("text/plain");
					startActivity(sendIntent2);

				} catch (ActivityNotFoundException ignored) {

				}
			}

			// True is returned whether or not anything was sent, so the menu closes in both cases.
			return true;

		} else if (itemId == R.id.face) {

			if (analytics != null) {

				analytics.logEvent(context, "Chapter", "Menu", "Facebook");
			}

			// Same share content as the right-icon handler in getView, built from the values read
			// off the pressed row.
			final ShareLinkContent content2 = new ShareLinkContent.Builder()
					.setQuote(fb)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
					.build();

			// Display the Facebook share UI
			new ShareDialog(this).show(content2);

			return true;

		} else if (itemId == R.id.note) {
			
			// Setting noteChanged makes onDestroy call NoteManager.close once rather than after every
			// edit.
			NoteManager.INSTANCE.show(context, Integer.parseInt(id), 3);

			noteChanged = true;
			
			return true;

		} else if (itemId == R.id.copy) {

			// getSystemService can return null, so each copy branch checks before writing to the
			// clipboard.
			final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			if (clipboard != null) {

				final ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), other);
				clipboard.setPrimaryClip(clip);
				// Copies the "Other" share text, which includes the reference, not only the verse
				// text.
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
			}

			return true;

		} else if (itemId == R.id.copycom) {

			// Nothing is copied when the row has no commentary text.
			if (!title.equals("")) {

				final ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

				if (clipboard2 != null) {

					final ClipData clip2 = ClipData.newPlainText(getResources().getText(R.string.app_name), title);
					clipboard2.setPrimaryClip(clip2);
					helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
				}
			}

			return true;

		} else if (itemId == 7777) {

			// Copy the note (extra data) text
			final ClipboardManager clipboard3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

			// Item 7777 exists only when onCreateContextMenu added it, which happens when the row
			// shows note text.
			if (clipboard3 != null) {

				final ClipData clip3 = ClipData.newPlainText(getResources().getText(R.string.app_name), extra);
				clipboard3.setPrimaryClip(clip3);
				helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
			}

			return true;

		} else if (itemId == R.id.mark) {

			// toggleMark with 0 changes the row's mark; the content URI is then notified and
			// loader 112 restarted so row colours are read again.
			database.toggleMark(id, 0);
			helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qgroupsMaaca)), "SHORT", 0);

			// The adapter was created with FLAG_REGISTER_CONTENT_OBSERVER, so observers of this
			// URI learn about the change as well as the explicit restart below.
			context.getContentResolver().notifyChange(contentUri, null);
			LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightedActivity.this);

			return true;

		} else if (itemId == R.id.share_as_img) {

			if (analytics != null) {

				analytics.logEvent(context, "Chapter", "Menu", "Share with img");
			}

			// currentCursor was moved to position minus one above, so "libro" comes from the
			// pressed row.
			final String b_id = currentCursor.getString(currentCursor
					.getColumnIndexOrThrow("libro"));

			final int book_id = Integer.parseInt(b_id);

			final Intent intent = new Intent(context, CalleScourge.class);

			intent.putExtra("ChapQuant", database.getChapterCount(book_id));
			intent.putExtra("v_text", text);
			intent.putExtra("b_name", book);
			// Both numbers come from the row's text; the chapter already had its colon removed.
			intent.putExtra("v_number", Integer.parseInt(v_number));
			intent.putExtra("c_number", Integer.parseInt(chap_number));
			intent.putExtra("b_id", book_id);
			intent.putExtra("imgBg", helper.getImageBackground(context));
			intent.putExtra("ref", "Verses");
			intent.putExtra("from", "verse");
			// A timestamp action makes every launched intent distinct from the previous one.
			intent.setAction(Long.toString(System.currentTimeMillis()));
			startActivity(intent);

			return true;

		} else {

			return super.onContextItemSelected(item);
		}
	}

	/**
	 * Inflates the menu and shapes it for the pressed row: hides items by resource switches and
	 * row content, adds item 7777 for notes, and retitles the flag and mark items from the
	 * database and the row background.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.prophe_almig, menu);

		final MenuItem fav		  = menu.findItem(R.id.fav);
		final MenuItem mark		  = menu.findItem(R.id.mark);
		final MenuItem wa	  	 = menu.findItem(R.id.whats);
		final MenuItem note	  		 = menu.findItem(R.id.note);
		final MenuItem copycom     	 = menu.findItem(R.id.copycom);
		final MenuItem listen     	 = menu.findItem(R.id.listen);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Get references to any views that need to be modified
		final LinearLayout layout = (LinearLayout) info.targetView;

		final ChapterCursorAdapter.ChapterViewHolder holder = (ChapterCursorAdapter.ChapterViewHolder) layout.getTag();
		final TextView commentaryTextView = holder.commentText;
		final TextView noteTextView = holder.noteText;

		final String id = String.valueOf(info.id);
		final String title = String.valueOf(commentaryTextView.getText());
		final String extra = String.valueOf(noteTextView.getText());

		// -----------------------

		listen.setVisible(false);

		// ----------------------------------------------------------------
		// SHOW/HIDE TITLE

		String switchValue = getResources().getString(R.string.zcircumcPeaby);

		// A switch value of "0" hides the commentary copy item regardless of row content.
		if (switchValue.equals("0")) {

			copycom.setVisible(false);
		}

		// Also hidden when the row's commentary is empty or equals the text of
		// R.string.pplundWildern.
		if (title.equals("") || title.contentEquals(context.getResources().getText(R.string.pplundWildern))) {
			copycom.setVisible(false);
		}

		switchValue = getResources().getString(R.string.gjfnqSundial);

		if (switchValue.equals("0")) {

			note.setVisible(false);
		} else {

			// A row with real note text gets a retitled note item and an extra item 7777, ordered
			// 9, that copies that note.
			if (!extra.equals("") && !extra.contentEquals(context.getResources().getText(R.string.abenaiaStands))) {

				note.setTitle(getResources()
						.getText(R.string.gimmorAllow));

				// Item for copying the note (extra data) text
				menu.add(Menu.NONE, 7777, 9, context.getResources().getText(R.string.wgivingWsqxe));
			}
		}

		// ----------------------------------------------------------------
		// SET WHATSAPP VISIBLITY
		wa.setVisible(helper.isWhatsAppInstalled(context));

		// The flag item's default title is replaced when this row id is already flagged.
		if (database.isFlagged(id)) {

			fav.setTitle(getResources().getText(R.string.kpointHurried));
		}

		// setBackgroundColor in getView gives each row a ColorDrawable, so the cast holds; only
		// unmarked rows are expected to match baseRowColor.
		if (((ColorDrawable) layout.getBackground())
				.getColor() == baseRowColor) {

			mark.setTitle(getResources().getText(R.string.oherselReproac));
		} else {

			mark.setTitle(getResources().getText(R.string.zwalkedTertu));
		}

		//----------------------------------------------------------------
	}

	//----------------------------------------------------------
	// OPTIONS MENU
	//----------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Enables divider lines between menu groups before the menu is inflated.
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.offer_jesus, menu);

		final MenuItem menu_high = menu.findItem(R.id.menu_high);
		final MenuItem menu_store = menu.findItem(R.id.menu_store);
		final MenuItem menu_video = menu.findItem(R.id.menu_video);

		// The store and video items stay visible only when AppHelper reports the "str" or "vid"
		// feature as enabled.
		if (!helper.isFeatureEnabled(context, "str")) {

			menu_store.setVisible(false);
		}

		if (!helper.isFeatureEnabled(context, "vid")) {

			menu_video.setVisible(false);
		}

		// Hidden on this screen
		menu_high.setVisible(false);

		return true;
	}

	/**
	 * Detaches the cursor and adapter, closes the cursor when finishing, closes the note manager
	 * if needed and releases the database.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();

		// swapCursor(null) detaches the cursor from the adapter without closing it; closing is
		// decided separately below.
		if (adapter != null) {

			// --------------------------------------------------
			// KILL THE DATABASE CONNECTIONS FOR THE CURSOR AND ADAPTER
			adapter.swapCursor(null);

		}

		// A screen recreated by a configuration change gets the same cursor from the loader.
		if (currentCursor != null && isFinishing()) {
			
			currentCursor.close();
		}

		// --------------------------------------------------

		if (verseList != null) {

			// Removing the adapter stops the list from holding on to the adapter after
			// destruction.
			verseList.setAdapter(null);
		}

		if (lastHolder != null ) {
			
			lastHolder = null;
		}

		// ----------------------------------
		// see if a note was changed
		if (noteChanged) {

			// Called at most once per screen, and only when the note item was used.
			NoteManager.INSTANCE.close();
		}

		if (database != null) {

			// The release key is the simple class name of this activity.
			database.release(loaderOwner.getClass().getSimpleName());
		}
	}

	/**
	 * Items handled here fall through to the final return true, except the home item and unknown
	 * ids, which go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		if (itemId == R.id.menu_fav) {

			if (analytics != null) {

				analytics.logEvent(context, "High menu",
						"Click", "Favorites");
			}

			startActivity(new Intent(this, FavoritesActivity.class));

		} else if (itemId == R.id.menu_notes) {

			if (analytics != null) {

				analytics.logEvent(context, "High menu",
						"Click", "Notes");
			}

			startActivity(new Intent(this, NotesActivity.class));

		} else if (itemId == R.id.menu_feedback) {

			if (analytics != null) {

				analytics.logEvent(context, "High menu",
						"Click", "Feedback");
			}

			final Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources()
					.getString(R.string.npursueLeft) });
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
					R.string.avillageTelas)

				+ ": " + getPackageName());

			// The message/rfc822 type makes the chooser offer email apps for the feedback message.
			i.setType("message/rfc822");
			startActivity(Intent.createChooser(i, getResources().getString(
					R.string.jgaowHoegy)));

		} else if (itemId == R.id.menu_settings) {

			if (analytics != null) {

				analytics.logEvent(context, "High menu",
						"Click", "Settings");
			}

			startActivity(new Intent(this, BriersAstray.class));

		} else if (itemId == R.id.menu_store) {

			if (analytics != null) {

				analytics.logEvent(this.context, "High menu", "Click", "Store");
			}

			helper.openFeature(this.context, "str");

		} else if (itemId == R.id.menu_video) {

			if (analytics != null) {

				analytics.logEvent(this.context, "High menu", "Click", "Video");
			}

			helper.openFeature(this.context, "vid");

		} else if (itemId == R.id.menu_ads) {

			if (analytics != null) {

				analytics.logEvent(context, "High menu",
						"Click", "Remove ads");
			}

			// When either resource string is empty the item does nothing and still reports the
			// event as handled.
			if (context.getResources().getString(R.string.ztabithaSanctua)
					.equals("") || context.getResources().getString(R.string.ceasternMiddl)
					.equals("")) {

				return true;
			} else {

				startActivity(new Intent(this, SubscriptionActivity.class));
			}

		} else if (itemId == R.id.menu_home) {

			if (analytics != null) {

				analytics.logEvent(context, "High menu", "Click", "Home");
			}

			startActivity(new Intent(this, HomeActivity.class));

		} else if (itemId == android.R.id.home) {

			// The up button behaves like the back button, then the superclass also sees the item.
			onBackPressed();

			return super.onOptionsItemSelected(item);

		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The note editor delivers this screen again after a save or a delete: the list reloads.
		LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
	}

	@Override
	public void onResume() {

		super.onResume();
		// The stored step is glued after "1." as text, so 0 gives 1.0 and 2 gives 1.2.
		final String myFontSize = "1." + fontSize + "f";
		helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(myFontSize));
		// ExtraData is reset to an empty string each time this screen resumes.
		prefs.edit().putString("ExtraData", "").apply();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// Cursor loader callbacks
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Detaches the cursor from the adapter and closes the cursor that swapCursor returns, if
		// there was one.
		if (adapter != null) {

			final Cursor oldCursor = adapter.swapCursor(null);

			if (oldCursor != null) {

				oldCursor.close();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The overlay is hidden once any result arrives, including an empty one.
		loadingLayout.setVisibility(View.INVISIBLE);
		// swapCursor does not close the previous cursor; the loader manages cursors it has
		// delivered.
		adapter.swapCursor(cursor);

		// --------------------------------------------------
		// SHOW A MESSAGE IF THERE ARE NO HIGHLIGHTED VERSES
		if (cursor.getCount() == 0) {

			// An empty result keeps the list showing only its header, so a long message explains
			// it.
			helper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wgdhjVowed)), "LONG", 0);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, Bundle args) {

		// No projection, selection or sort order is passed, so every column the provider returns
		// is available, including texto, numero, capitulo, mark, bis and libro read by this class.
		return new CursorLoader(context, contentUri, null, null, null, null);
	}

	// the cursor columns mapped to the views
	String[] fromColumns = { "texto", "numero", "capitulo" };

	// the ids of the views to stick the data into in the ui layout
	int[] toViews = {
			R.id.kkzcoqNvfuj,
			R.id.ver_num,
			R.id.ver_chap };

}
