/*
 * Shows one chapter of one book as a list of verses and lets the user highlight, favourite,
 * annotate, copy, share and listen to them, and move to neighbouring chapters. The verse cursor
 * comes from the loader with id 112, which reads the content URI of HimselfFpuwg. Changes made
 * through bibleDb, such as marks, favourites, toggled display options or a returned note, are
 * followed by restarting that loader, so rows repaint from the database instead of being edited in
 * place. Row drawing lives in the adapter built by createAdapter, which reads the display flags
 * and the colour fields set in onCreate. Speech uses one engine held in a static soft reference
 * plus a row index that onDone advances, and ad placement walks a fallback chain bounded by
 * adStage and maxAdStage.
 */
package the.amplified.bible.free.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.cursor.VerseCursorAdapter;
import dialogs.ChapterDialog;
import notes.NoteManager;
import dialogs.TextSizeDialog;
import com.facebook.share.widget.ShareDialog;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import database.TextLinkMovement;
import util.SwipeListener;

import the.amplified.bible.free.AppState;
import base.BaseActivity;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.activities.FavoritesActivity;
import the.amplified.bible.free.activities.HighlightedActivity;
import the.amplified.bible.free.activities.SubscriptionActivity;
import the.amplified.bible.free.fycsclovenf.CertainImmer;
import the.amplified.bible.free.screens.NotesActivity;
import the.amplified.bible.free.vujsplane.CalleScourge;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.meantaiug.BriersAstray;

/**
 * Serves both as the query listener of the action bar's SearchView and as the callbacks of the
 * verse loader. onQueryTextChange, onCreateLoader, onLoadFinished and onLoaderReset are therefore
 * reached through those registrations, not called from this class.
 */
@SuppressWarnings("deprecation")
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Upper bound for adStage. Once adStage passes it, each ad method loads the web banner instead
	 * of trying another network.
	 */
	private final int maxAdStage = 6;
	/**
	 * Counts ad attempts for this screen, starting at 1. Example, with both networks enabled,
	 * AdMob format 1 and every load failing: Facebook native (1), AdMob native (2), AdMob banner
	 * (3), Facebook native (4), AdMob native (5) and AdMob banner (6) raise it to 7. The next
	 * showFacebookNativeAd then falls through to showWebBanner.
	 */
	private int adStage = 1;

    /**
     * Static, so one engine is shared by all instances of this screen. As a SoftReference, get()
     * can return null once the collector clears it under memory pressure, which is why each use
     * checks both the reference and get().
     */
    private static SoftReference<TextToSpeech> speechRef;

    /**
     * Set to this in onCreate. Used where an Activity is needed inside anonymous classes: for
     * LoaderManager.getInstance and for the isFinishing checks made before dialogs are shown.
     */
    private AppCompatActivity activity;

	/**
	 * Used only to post the delayed message of onNewIntent and to remove it again in onPause and
	 * onDestroy.
	 */
	private final ChapterHandler handler = new ChapterHandler(this);
	/**
	 * Kept in a field so that onPause and onDestroy can cancel the message before it runs on a
	 * screen the user has left.
	 */
	private Runnable pendingRunnable;
	
	/**
	 * Replaced by toggleOption whenever a display flag changes. onLoadFinished swaps cursors into
	 * whichever adapter the field holds at that moment.
	 */
	private VerseCursorAdapter verseAdapter;
	private AdView adView;
	private ListView listView;
	private LinearLayout navPanel, adContainer, nativeAdContent;

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {

	    }

	    @Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

	    }

	};

	/**
	 * Points at the adapter's cursor. getView refreshes it on each row drawn, and the click and
	 * context-menu handlers refresh it too. onDestroy closes whatever it holds after detaching the
	 * adapter's cursor.
	 */
	private Cursor currentCursor;

	/**
	 * bookNumber is the book position used for loading and navigation. bookCode is what
	 * bibleDb.getBookNumber returns for it, and it keys the subheading, commentary and note
	 * lookups. speechIndex is the cursor row the chapter reading starts from, and cursorCount is
	 * the row count of the last cursor read aloud.
	 */
	private int bookNumber, bookCode, chapterNumber, chapterCount, mutedTextColor,
			textColor, accentColor,	backgroundColor, noteColor, dailyMode, targetVerse, cursorCount,
			speechIndex, fontSize, bookTotal, nightMode;

	/**
	 * Computed in startSpeech from integer settings and handed to the engine as floats.
	 */
	private double speechPitch, speechRate;

	private TextView titleView, emptyView;
	private ImageView soundIcon;
    private ImageView commentsIcon;
    private ImageView notesIcon;
    private ImageView numbersIcon;

	private VerseCursorAdapter.VerseViewHolder currentHolder;
	/**
	 * Created anew by each startSpeech. It is dismissed from the engine and utterance callbacks,
	 * and again in onDestroy.
	 */
	private ProgressDialog progressDialog;

	private Menu optionsMenu;
	private Dialog exitDialog;
	/**
	 * While needsRefresh is set, onResume loads no interstitial. searching makes both speak
	 * methods refuse to read. The three *Opened flags record which shared dialogs this screen has
	 * shown, so the lifecycle methods close only those.
	 */
	private boolean showComments, showNumbers, ttsReady, isPurchased, needsRefresh,
            showNotes, searching, chapterPickerOpened, textSizeOpened, notesOpened, webError;

	/**
	 * launchMode comes from the qvimQomea extra. Daily and Remember mark the screen as opened from
	 * a reminder, and Remember also changes back handling. Chapter navigation always starts the
	 * next screen with Verse.
	 */
	private String bookName, launchMode, audioLanguage, audioVoices;

	private RelativeLayout loadingLayout;
	private ViewGroup rootView;
	private UtteranceProgressListener utteranceListener;

    /**
     * Kept so that a newly loaded native ad can destroy the one shown before, and so onStop and
     * onDestroy can destroy it.
     */
    private NativeAd admobNativeAd;

    /**
     * The colour sheet currently shown, or null. Every path that closes it dismisses it, cancels
     * it and sets the field to null.
     */
    private BottomSheetDialog bottomSheet;

    /**
     * Set only when the web banner is used. onResume and onPause forward to it while the device is
     * online.
     */
    private WebView webView;

    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private NativeAdView nativeAdView;

    /**
     * Cursor columns bound to the row views with the same index in viewIds: numero to the first
     * id, texto to the second. getView and speakChapter read these column names directly.
     */
    private final String[] columnNames = new String[] { "numero", "texto" };
    private final int[] viewIds = new int[] { R.id.gopeninPerceiv, R.id.kkzcoqNvfuj };
    
	/**
	 * Builds the screen in a fixed order. Preferences and intent extras are read before the loader
	 * starts and before the adapter is created, because onCreateLoader and createAdapter read
	 * bookNumber, chapterNumber and the display flags from fields. The loader is started before
	 * setAdapter runs, which works because the loader's result is delivered later on the main
	 * thread.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indeed_whitewa);
		Configuration config = getResources().getConfiguration();
		// AppState.lastOrientation is process-wide, and 0 means nothing has been recorded yet.
		// When a new instance finds a different orientation from the one recorded, it sets
		// needsRefresh, so the interstitial in onResume is skipped for a screen rebuilt by
		// rotation.
		if (AppState.lastOrientation != 0) {
			if (AppState.lastOrientation != config.orientation) {
				needsRefresh = true;
				AppState.lastOrientation = config.orientation;
			}
		} 
		else {
			AppState.lastOrientation = config.orientation;
		}
		
		activity = this;
		
		ActionBar actionBar = getSupportActionBar();
        appUtils.setupWindow(context, getWindow());
		
		// Ad SDK setup is skipped when offline or when AdMob is switched off in AppState.
		if (AppState.admobEnabled && appUtils.isOnline(context)) {
			appUtils.initAds(context.getApplicationContext());
			appUtils.prepareAds(context.getApplicationContext());
		}
		
		rootView = findViewById(android.R.id.content);
		
		navPanel = findViewById(R.id.faboutBaptiz);
		adContainer = findViewById(R.id.xwhollZechar);
		
		emptyView = findViewById(android.R.id.empty);
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(false);
			View actionBarView = LayoutInflater.from(this).inflate(R.layout.thousa_drink, null);
			titleView = actionBarView.findViewById(R.id.mmahanaThrou);
			actionBar.setCustomView(actionBarView);
	        actionBar.setDisplayShowCustomEnabled(true);
	        
		}
		
		// fontSize defaults to the integer held in a string resource and becomes a font scale in
		// onResume. bookTotal defaults to 0, and navigateChapter moves to a later book only while
		// the next book number is at most bookTotal.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.ddishonRevea)));
		bookTotal = prefs.getInt("bookTotal", 0);
		showComments = prefs.getBoolean("showComments", true);
		showNotes = prefs.getBoolean("showNotes", true);
		showNumbers = prefs.getBoolean("showNumbers", true);
		boolean noBanner = prefs.getBoolean("noBanner", false);
		nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
		isPurchased = prefs.getBoolean("isPurchased", false);
		// Incremented on every creation of this screen, including creations caused by rotation or
		// recreate.
		AppState.launchCount++;
		AppState.textKey = prefs.getString("hdrivenAssyria", "DEFAULT");


		if (analytics != null) {
			analytics.logScreen(this, "Verses");
		}

		LinearLayout contentArea = findViewById(R.id.contenido);
		// An ad method is chosen only when online, with banners not turned off and the app not
		// purchased. 4 loads the AdMob banner, 3 the web banner, 2 the AdMob native ad and 1 the
		// Facebook native banner, while 0 hides the container and removes its padding. Any other
		// value leaves the layout as inflated.
		if (appUtils.isOnline(context) && !noBanner && !isPurchased) {
            int adMethod = this.appUtils.getAdClient(this);

            switch(adMethod) {
                case 4: {
                    this.showAdmobBannerAd();
                    break;
                }
                case 3: {
                    this.showWebBanner();
                    break;
                }
                case 2: {
                    this.showAdmobNativeAd();
                    break;
                }
                case 1: {
                    this.showFacebookNativeAd();
                    break;
                }
                case 0: {
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        contentArea.setPadding(0, 0, 0, 0);
                    }
                    break;
                }
            }
		}
		
		// Runs even when offline, so a buyer or a user who turned banners off gets no ad container
		// and no padding for it.
		if(noBanner || isPurchased) {
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
				contentArea.setPadding(0, 0, 0, 0);
        	}			
		}

		// Theme colours are read once here, and getView paints every row from these fields. New
		// colours therefore need a new activity, which the night menu item gets through recreate.
		this.backgroundColor = this.getResources().getColor(R.color.kheighCountin);
		this.textColor = this.getResources().getColor(R.color.swaywaSimon);
		this.accentColor = this.getResources().getColor(R.color.aiyubeJerich);
		this.mutedTextColor = this.getResources().getColor(R.color.hnorthwNoamon);
		this.noteColor = this.getResources().getColor(R.color.pparablGehaz);
		AppCompatDelegate.setDefaultNightMode(nightMode);
		
		// Missing extras leave the numeric fields at 0 and bookName null. A targetVerse of 0
		// matches no verse number, so nothing is scrolled to or highlighted.
		Bundle intentExtras = this.getIntent().getExtras();
		if (intentExtras != null) {
			this.bookNumber = intentExtras.getInt("Book");
			this.chapterNumber = intentExtras.getInt("Chap");
			this.targetVerse = intentExtras.getInt("Ver");
			this.chapterCount = intentExtras.getInt("ChapQuant");
			this.bookName = intentExtras.getString("BookName");
			this.dailyMode = intentExtras.getInt("Daily");
			this.launchMode = intentExtras.getString("qvimQomea");
			// The flag is process-wide and is only set here, never cleared.
			if (launchMode != null && 
				(launchMode.equals("Daily") || launchMode.equals("Remember"))) {

					AppState.openedFromReminder = true;
			} 
			// In daily mode, the opened chapter is stored as the last read chapter of its book,
			// under "last" plus the book name, and as the last book. The notification with id 3010
			// is also cancelled.
			if (dailyMode == 1) {
				
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("last" + bookName, String.valueOf(chapterNumber));
				prefsEditor.putInt("lastBook", bookNumber);
				prefsEditor.apply();
				
				NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				if(notificationManager != null){
					notificationManager.cancel(3010);
				}

			}
		}
		
		// Single choice mode and the selector let a tapped row stay marked after the click
		// handlers call setSelected.
		listView = findViewById(android.R.id.list);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.nresurreOueps);
		
		// An opaque overlay with a centred 100-pixel spinner covers the content until the first
		// cursor arrives, and onLoadFinished hides it. The same spinner is also registered as the
		// list's empty view.
		loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(this.getResources().getColor(R.color.kheighCountin));
		ProgressBar loaderProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
		loaderProgressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		loaderProgressBar.setIndeterminate(true);
		listView.setEmptyView(loaderProgressBar);
		
		RelativeLayout.LayoutParams loaderLayoutParams = new RelativeLayout.LayoutParams(100, 100);
		loaderLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(loaderProgressBar, loaderLayoutParams);

		rootView.addView(loadingLayout);

		LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = this;
		// Loader id 112 is the one restarted after changes throughout this class. forceLoad starts
		// the query at once.
		LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
		
		titleView.setText(MessageFormat.format("{0} {1}", this.bookName, this.chapterNumber));
		
		// Looked up once; every subheading, commentary and note lookup in getView and in the speak
		// methods passes this value with chapterNumber.
		bookCode = this.bibleDb.getBookNumber(this.bookNumber);
	    
		// createAdapter passes a null cursor, so the list stays empty until onLoadFinished swaps
		// the loader's cursor in.
		verseAdapter = createAdapter(showComments, showNotes, showNumbers);
		listView.setAdapter(verseAdapter);

		// Posted so that it runs after the list has laid out. Verse numbers start at 1 and rows at
		// 0, so verse 5 scrolls to row 4. Any exception thrown here is ignored.
		if (targetVerse != 0) {
			listView.post(new Runnable() {
                @Override
                public void run() {
                      try {
                    	listView.smoothScrollToPositionFromTop(targetVerse - 1, 0, 120);
                		listView.setSelection(targetVerse - 1);
                      }
                      catch(Exception ignored) {

                      }
                }
            });
		}
		
		ImageView homeIcon = findViewById(R.id.home);
	    homeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChapterActivity.this, HomeActivity.class);
				startActivity(intent);
			}
	    });

	    ImageView prevIcon = findViewById(R.id.prev);
	    ImageView nextIcon = findViewById(R.id.next);

		// The previous arrow is greyed only at book 1 chapter 1, and the next arrow only at the
		// last chapter of book bookTotal. Both stay clickable; navigateChapter itself does nothing
		// past those ends.
		if(bookNumber == 1 && chapterNumber == 1) {
			prevIcon.setColorFilter(getResources().getColor(R.color.ydespiTihmu));
		}
		else {
			prevIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		}
		
		if(bookNumber == bookTotal && chapterNumber == chapterCount){
			nextIcon.setColorFilter(getResources().getColor(R.color.ydespiTihmu));
		}
		else {
			nextIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		}
		
		prevIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("prev");
			}
		});
		
		nextIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("next");
			}
		});
		
		soundIcon = findViewById(R.id.sound);
		soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		// Works as a toggle. While the engine speaks, it stops and restores the idle tint.
		// Otherwise it reads the chapter with the ready engine, or creates one through startSpeech
		// in mode 1, which reads once the engine has initialised. Stopping here leaves speechIndex
		// as it is.
		soundIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		      if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
		        speechRef.get().stop();
		        soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		      }
		      else {
		    	  if(ttsReady && speechRef != null && speechRef.get() != null){
		    	      speakChapter(verseAdapter.getCursor());	    		  
		    	  }
		    	  else {
		    	      startSpeech(1, "", "");
		    	  }
		      }

			}
		});

        commentsIcon = findViewById(R.id.comments);

		// Commentary and note controls exist only when the string resources uitselPulled and
		// fgovernmBehin are not "0". getView and onCreateContextMenu test the same resources, so
		// icon, rows and menu agree.
		if (getResources().getString(R.string.uitselPulled).equals("0")) {
			commentsIcon.setVisibility(View.GONE);
		}
		else {
			if (showComments) {
				commentsIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
			}
			else {
				commentsIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
			}
			commentsIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOption(1);
				}
			});
		}
		
		notesIcon = findViewById(R.id.notes);

		if (getResources().getString(R.string.fgovernmBehin).equals("0")) {
			notesIcon.setVisibility(View.GONE);
		}
		else {
			if (showNotes) {
				notesIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
			}
			else {
				notesIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
			}
			notesIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOption(2);
				}
			});
		}
		
		// The numbers control has no resource switch and is always shown.
		numbersIcon = findViewById(R.id.numbers);

		if (showNumbers) {
			numbersIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		}
		else {
			numbersIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
		}
		numbersIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOption(3);
			}
		});
        
        ImageView textIcon = findViewById(R.id.text);
		textIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		textIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.logEvent(context, "Chapter", "Click", "Font");
				// textSizeOpened makes onStop and onDestroy close this shared dialog.
				TextSizeDialog.INSTANCE.show(context, targetVerse, bookNumber, chapterNumber, chapterCount, bookName, dailyMode);
				textSizeOpened = true;
			}
		});
        
        // A long press on a row opens the menu built in onCreateContextMenu. The row's menu icon
        // opens the same menu through openContextMenu in getView.
        registerForContextMenu(this.listView);

	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View itemView, int position, long id) {

				   // A tap toggles the verse's highlight. A mark value of "0" means unmarked and
				   // opens the colour picker; any other value clears the mark at once and fades
				   // the row to the background colour. The starting colour is read from the row's
				   // ColorDrawable background, which getView sets on every branch.
				   currentCursor = (Cursor) verseAdapter.getItem(position);
				   if (currentCursor != null) {
				        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder)itemView.getTag();
				        String verseContent = String.valueOf(holder.primaryText.getText());
				        String verseNum = String.valueOf(holder.verseNumber.getText());
				        String verseId = String.valueOf(id);
				        String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				        int markColor = ((ColorDrawable)itemView.getBackground()).getColor();
				        
				        if (mark.equals("0")) {
				        	showColorPicker(verseId, position, markColor, verseNum, verseContent);
					    }
					    else {
							bibleDb.toggleMark(verseId, 0);
							appUtils.animateBackground(context, itemView, markColor, backgroundColor, 300, dailyMode);
							appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xstretUncir)), "SHORT", 3);
					    }
					    itemView.setSelected(true);

					    // Reloads the chapter so the row repaints from the stored mark. The picker
					    // path reloads again in bnoiseHirams once a colour is chosen.
					    LoaderManager.getInstance(activity).restartLoader(112, null, loaderCallbacks);
				   }
			}
	    });
    
	    // Empty text returns the adapter's current cursor. Text of one character reloads the whole
	    // chapter, and two or more characters search it. So typing "l" still lists every verse,
	    // while "lo" narrows them.
	    this.verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence filter) {
				if (filter == null || filter.length() == 0) {
					return verseAdapter.getCursor();
				}
				else if(filter.length() > 1){
					return bibleDb.searchVerses(bookNumber, chapterNumber, filter.toString());
				}
				else {
					return bibleDb.getChapterVerses(bookNumber, chapterNumber);
				}
			}
		}); 
		
		// chapterPickerOpened makes onPause and onDestroy close this shared dialog.
		titleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ChapterDialog.INSTANCE.show(context, bookNumber, chapterCount, bookName);
				chapterPickerOpened = true;
			}  
		});
    
        // Horizontal swipes move between chapters like the arrows, with a left swipe going
        // forward. Vertical swipes show or hide the navigation panel.
        listView.setOnTouchListener(new SwipeListener(context) {
            public void onSwipeLeft() {
            	navigateChapter("next");
            }
            public void onSwipeRight() {
            	navigateChapter("prev");
            }
            public void onSwipeDown() {
            	navPanel.setVisibility(View.VISIBLE);
            }
            public void onSwipeUp() {
            	navPanel.setVisibility(View.GONE);
            }
        });
    	
	}

    /**
     * Facebook step of the ad chain. With Facebook disabled or on a load error, it counts a stage
     * and tries the AdMob native ad. Past maxAdStage, it loads the web banner. A loaded ad goes
     * into the screen's NativeAdLayout, not into adContainer, although adContainer must exist for
     * the load to start.
     */
    private void showFacebookNativeAd() {

        if(adStage <= maxAdStage) {
            if(appUtils.isFacebookEnabled(this) && AppState.facebookEnabled && adContainer != null){
                nativeBannerAd = new NativeBannerAd(context, getString(R.string.thwbfuEqualit));
                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        advanceAdStage();
                        showAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // This path moves on to AdMob native without counting a stage.
                        if (nativeBannerAd == null) {
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            showAdmobNativeAd();
                            return;
                        }

                        // Clears any earlier view registration before the ad is bound to freshly
                        // inflated views.
                        nativeBannerAd.unregisterView();

                        nativeAdLayout = findViewById(R.id.tcitadGiven);
                        if(nativeAdLayout != null) {
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                            nativeAdContent = (LinearLayout) inflater.inflate(R.layout.babyl_jealous, nativeAdLayout, false);
                        }

                        // Without a NativeAdLayout in this layout, the ad stays loaded but is
                        // never shown.
                        if(nativeAdContent == null || nativeAdLayout == null) {
                            return;
                        }

                        nativeAdLayout.addView(nativeAdContent);

                        MediaView nativeAdIcon = nativeAdContent.findViewById(R.id.wpassedSudde);
                        TextView nativeAdTitle = nativeAdContent.findViewById(R.id.mratherEthiop);
                        TextView nativeAdBody = nativeAdContent.findViewById(R.id.jhappeCannot);
                        TextView sponsoredTextView = (Button) nativeAdContent.findViewById(R.id.ymerchaRobbe);

                        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                        nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                        sponsoredTextView.setText(nativeBannerAd.getAdCallToAction());

                        // The container is cleared before the ad-choices icon is added at index 0,
                        // so a repeated load shows a single icon.
                        LinearLayout adChoicesContainer = findViewById(R.id.sjalamUipcn);
                        AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, nativeBannerAd, nativeAdLayout);
                        adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.aiyubeJerich));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(14);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // These views, with the icon also passed as the media view, are what the
                        // SDK treats as the clickable parts of the ad.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(sponsoredTextView);

                        nativeBannerAd.registerViewForInteraction(
                                nativeAdContent, nativeAdIcon, clickableViews);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            }
            else {
                advanceAdStage();
                showAdmobNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Last resort of the ad chain, and case 3 in onCreate. It loads an HTML page built from a base
     * URL resource, the path "a/", the package name and ".banner.html" into the screen's WebView.
     * Offline it does nothing, and a page that fails to load is hidden.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void showWebBanner() {
        if(appUtils.isOnline(context)) {

            webView = findViewById(R.id.mclothesAutho);
            if(webView != null) {
                webView.setVisibility(View.VISIBLE);
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                WebSettings webSettings = webView.getSettings();

                // The third-party cookie setter exists only from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);

                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

                webSettings.setSupportMultipleWindows(true);
                // When popups are allowed, a page that opens a new window gets a throwaway
                // WebView, and each navigation in it is passed to appUtils.openUrl. Returning true
                // tells the WebView the new window was supplied through the transport message.
                if (appUtils.allowsPopupWindows(context)) {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog,
                                                      boolean isUserGesture, Message resultMsg) {
                            WebView newWebView = new WebView(view.getContext());

                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();
                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    // The request-based overload forwards to the string overload,
                                    // so both API levels take the same path.
                                    return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url != null && !url.isEmpty()) {
                                        appUtils.openUrl(context, url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                }
                // http, https and market links leave the banner through appUtils.openUrl and are
                // not loaded here. URLs ending in .banner.html load inside the WebView, as do
                // links with any other scheme.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://") || url.startsWith("market://"))) {

                            if (!url.endsWith(".banner.html")) {
                                appUtils.openUrl(context, url);
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {
                        // Set on any load error and cleared when the next page starts.
                        // onPageFinished checks it, so only an error during the latest page hides
                        // the banner.
                        webError = true;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        webError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (webError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }
                });

                webView.loadUrl(getResources().getString(R.string.hslaugHorseme) + "a/" + getPackageName() + ".banner.html");

            }
        }
    }

    /**
     * The only place adStage grows. Callers use it when an attempt fails or is skipped, before
     * moving to the next source.
     */
    private void advanceAdStage() {
        adStage++;
	}

    /**
     * Loads an AdMob native ad into adContainer when AdMob is enabled and appUtils reports format
     * 1; any other format goes to the banner without counting a stage. With AdMob disabled, it
     * counts a stage and tries Facebook. Past maxAdStage, it loads the web banner.
     */
    @SuppressLint("InflateParams")
    private void showAdmobNativeAd() {
        if(adStage <= maxAdStage) {
            if(AppState.admobEnabled && adContainer != null) {
                if(appUtils.getAdmobFormat(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.anebuchaChosen));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // An ad that arrives after the screen started finishing, was destroyed
                            // or is being recreated is destroyed instead of shown. Otherwise the
                            // previously shown native ad is destroyed and replaced.
                            if (!isDestroyed() && !isFinishing() && !isChangingConfigurations()) {
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = nativeAd;
                                nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.haname_ordinan, null);
                                appUtils.populateNativeAdView(nativeAd, nativeAdView, false);
                                adContainer.removeAllViews();
                                adContainer.addView(nativeAdView);
                                return;
                            }
                            nativeAd.destroy();
                        }
                    });
                    // Video in native ads starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    AdRequest.Builder requestBuilder = new AdRequest.Builder();
                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // On failure the view is removed, a stage is counted and the AdMob
                            // banner is tried next.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError);
                            advanceAdStage();
                            showAdmobBannerAd();
                        }
                    }).build().loadAd(requestBuilder.build());
                }
                else {
                    showAdmobBannerAd();
                }
            }
            else {
                advanceAdStage();
                showFacebookNativeAd();
            }
        } else {
            showWebBanner();
        }
    }

    /**
     * Adds a banner, sized by appUtils.getAdSize, to adContainer and loads it. On failure it
     * removes the banner, counts a stage and returns to Facebook native, which closes the cycle
     * Facebook, AdMob native, AdMob banner. With AdMob disabled it goes to Facebook without
     * counting, and the Facebook step then counts one.
     */
    private void showAdmobBannerAd() {
        if(adStage <= maxAdStage) {
            if(AppState.admobEnabled && adContainer != null) {
                adView = new AdView(context);
                adView.setAdSize(appUtils.getAdSize(context, activity));
                adView.setAdUnitId(getString(R.string.kbitterlJerob));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                adContainer.addView(adView);
                adView.loadAd(requestBuilder.build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adContainer.removeView(adView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError);
                        advanceAdStage();
                        showFacebookNativeAd();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdImpression() {
                    }
                });
            }
            else {
                showFacebookNativeAd();
            }
        } else {
            showWebBanner();
        }
    }


	/**
	 * Flips one display flag: 1 for commentary, 2 for notes, 3 for verse numbers. It updates the
	 * toolbar icon tint, the options-menu title once the menu exists, and the stored preference.
	 * Notes cannot be switched while the database holds no notes at all; a message appears and the
	 * flag stays as it was. The list is rebuilt in every case.
	 */
	private void toggleOption(int optionType) {

		// Hides the view that onQueryTextChange shows while search text is typed.
		emptyView.setVisibility(View.GONE);

		MenuItem commentsMenuItem = null;
		MenuItem notesMenuItem = null;
		MenuItem numbersMenuItem = null;

		if (optionsMenu != null) {
			commentsMenuItem = optionsMenu.findItem(R.id.comen);
			notesMenuItem = optionsMenu.findItem(R.id.note);
			numbersMenuItem = optionsMenu.findItem(R.id.numbers);
		}

		switch (optionType) {
			case 1:
				if(showComments) {
					showComments = false;
					commentsIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
					if (commentsMenuItem != null) {
						commentsMenuItem.setTitle(getResources().getString(R.string.msoninlProduc));
					}
				}
				else {
					showComments = true;
					commentsIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
					if (commentsMenuItem != null) {
						commentsMenuItem.setTitle(getResources().getString(R.string.wdelightRelati));
					}
				}
				prefs.edit().putBoolean("showComments", showComments).apply();
				break;
			case 2:
				// Counts notes across the whole database, not just this chapter, and closes the
				// cursor straight after.
				Cursor allNotes = bibleDb.getNotes();
				int noteCount = allNotes.getCount();
				allNotes.close();
				if (noteCount == 0) {
					appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xneithCzrhw)), "LONG", 2);
				} else {
					if (showNotes) {
						showNotes = false;
						notesIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
						if (notesMenuItem != null) {
							notesMenuItem.setTitle(getResources().getString(R.string.jconsideEveryw));
						}
					} else {
						showNotes = true;
						notesIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
						if (notesMenuItem != null) {
							notesMenuItem.setTitle(getResources().getString(R.string.yborderPursues));
						}
					}
					prefs.edit().putBoolean("showNotes", showNotes).apply();
				}
				break;
			case 3:
				if(showNumbers) {
					showNumbers = false;
					numbersIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
					if (numbersMenuItem != null) {
						numbersMenuItem.setTitle(getResources().getString(R.string.iphariseSorro));
					}
				}
				else {
					showNumbers = true;
					numbersIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
					if (numbersMenuItem != null) {
						numbersMenuItem.setTitle(getResources().getString(R.string.sammisEtams));
					}
				}
				prefs.edit().putBoolean("showNumbers", showNumbers).apply();
				break;
		}
		// The adapter is rebuilt because createAdapter captures the three flags at creation. The
		// search filter of the adapter it replaces is carried over.
		FilterQueryProvider filterProvider = verseAdapter.getFilterQueryProvider();
		verseAdapter = createAdapter(showComments, showNotes, showNumbers);
		verseAdapter.setFilterQueryProvider(filterProvider);
		listView.setAdapter(verseAdapter);
		// The new adapter starts without a cursor, so the restarted loader is what fills it.
		// animateView runs a 650 ms animation on the list.
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
		appUtils.animateView(listView, 650);
		verseAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens a new instance of this screen for the neighbouring chapter instead of reloading this
	 * one, after closing the colour sheet and stopping speech. The chapter reached is stored as
	 * the last chapter of its book, under "last" plus its name. In daily mode this instance
	 * finishes before the next starts; otherwise it stays underneath on the back stack.
	 */
	public void navigateChapter(String direction){
		
		if(bottomSheet != null) {
		    bottomSheet.dismiss();
		    bottomSheet.cancel();
		    bottomSheet = null;
		}
		    	
		switch(direction){
			case "prev":
				stopSpeech();
				int newBookNumber;
				String newBookName;
				int newChapter;
				int newNumberOfChapters;
				// Example: chapter 1 of book 5 goes to the last chapter of book 4, whose name and
				// chapter count come from bibleDb. Chapter 1 of book 1 gives book 0, and the
				// method returns with the user left in place.
				if (chapterNumber != 1) {
					newBookNumber = bookNumber;
					newChapter = chapterNumber - 1;
					newNumberOfChapters = chapterCount;
					newBookName = bookName;
				}
				else {
					newBookNumber = bookNumber - 1;
					if(newBookNumber == 0){
						return;
					}
					newBookName = bibleDb.getBookName(newBookNumber);
					newNumberOfChapters = bibleDb.getChapterCount(newBookNumber);
					newChapter = newNumberOfChapters;
				}
				
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putString("last" + newBookName, String.valueOf(newChapter));
				prefsEditor.apply();
				
				Intent prevIntent = new Intent(this, ChapterActivity.class);
				prevIntent.putExtra("Book", newBookNumber);
				prevIntent.putExtra("Chap", newChapter);
				prevIntent.putExtra("ChapQuant", newNumberOfChapters);
				prevIntent.putExtra("BookName",newBookName);
				prevIntent.putExtra("qvimQomea", "Verse");
				// Daily-mode screens are replaced rather than stacked.
				if (dailyMode != 0) {
					finish();
				}
				startActivity(prevIntent);
				// Backward moves use a different pair of animations from forward moves.
				overridePendingTransition(R.anim.people_touched, R.anim.benefac_coastl);
				break;
			case "next":
				stopSpeech();
				// Within a book, the ChapQuant value passed in is kept. At the last chapter, the
				// next book opens at chapter 1 with its own chapter count. Example: chapter 3 of a
				// three-chapter book 5 opens book 6 chapter 1 when bookTotal is at least 6, and
				// does nothing otherwise.
				if(chapterNumber != chapterCount){
					SharedPreferences.Editor nextPrefsEditor = prefs.edit();
					nextPrefsEditor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
					nextPrefsEditor.apply();
					
					Intent nextIntent = new Intent(this, ChapterActivity.class);
					nextIntent.putExtra("Book", bookNumber);
					nextIntent.putExtra("Chap", chapterNumber + 1);
					nextIntent.putExtra("ChapQuant", chapterCount);
					nextIntent.putExtra("BookName", bookName);
					nextIntent.putExtra("qvimQomea", "Verse");
					if (dailyMode != 0) {
						finish();
					}
					startActivity(nextIntent);
					overridePendingTransition(R.anim.nothin_increa, R.anim.edomite_offspri);
				}
				else {
				
					int nextBookNumber = bookNumber + 1;
					if(nextBookNumber <= bookTotal){
						String nextBookName = bibleDb.getBookName(nextBookNumber);
						int nextChapterCount = bibleDb.getChapterCount(nextBookNumber);
						
						SharedPreferences.Editor nextBookPrefsEditor = prefs.edit();
						nextBookPrefsEditor.putString("last" + nextBookName, String.valueOf(1));
						nextBookPrefsEditor.apply();

						Intent nextBookIntent = new Intent(this, ChapterActivity.class);
						nextBookIntent.putExtra("Book", nextBookNumber);
						nextBookIntent.putExtra("Chap", 1);
						nextBookIntent.putExtra("ChapQuant", nextChapterCount);
						nextBookIntent.putExtra("BookName", nextBookName);
						nextBookIntent.putExtra("qvimQomea", "Verse");
						if (dailyMode != 0) {
							finish();
						}
						startActivity(nextBookIntent);
						overridePendingTransition(R.anim.nothin_increa, R.anim.edomite_offspri);
					}
				}
				break;
		}
	}
	
	/**
	 * The up arrow runs the full back logic, so it also releases speech, counts towards the exit
	 * dialog and follows the Remember rule.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
        return true;
	}

	// Click handler for the views of the color picker sheet.
	public void bnoiseHirams(View v){
		
		// The sheet closes first, whichever view was tapped. The verse comes back from the
		// preferences written by showColorPicker. When nothing was stored, the defaults are verse
		// id "1", position 0, and the screen background as the prior colour.
		if(bottomSheet != null) {
		    bottomSheet.dismiss();
		    bottomSheet.cancel();
		    bottomSheet = null;
		}
        
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("wveixuAtonemeber", "1");
		String verseText = prefs.getString("ver_text", "");
		int listPosition = prefs.getInt("ver_position_color", 0);
		int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
		
        // The row for the fade is found by the stored list position, using the view at that
        // position now.
        View selectedView = appUtils.getViewByPosition(listPosition, listView);
		boolean exists;
		// Share text in the "Other" format, used by the share branch.
		String selectedText = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
		
		int id = v.getId();
		// Each colour view stores, through toggleMark, the index appUtils.getColorIndex gives for
		// its colour name. It paints the row with the colour appUtils.getColorByName gives for
		// that same name, so the stored index and the painted colour both come from one name.
		if (id == R.id.gray) {
			// toggleMark's result picks the animation direction. False fades from the picked colour
			// back to the prior one. True fades from the prior colour to the picked one and shows
			// the confirmation message. Every colour branch below follows the same rule.
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("ghastenWallo"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "ghastenWallo"),
				priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"ghastenWallo"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.blue) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("pbetrayEnthron"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "pbetrayEnthron"),
				priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"pbetrayEnthron"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.pink) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("smarriePhilip"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "smarriePhilip"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"smarriePhilip"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.skyblue) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("cqvcwArtaxe"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "cqvcwArtaxe"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"cqvcwArtaxe"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.marineblue) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("earrowsGrows"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "earrowsGrows"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"earrowsGrows"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.yellow) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("agraceJourne"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "agraceJourne"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"agraceJourne"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.orange) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("oseverWtxbu"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "oseverWtxbu"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"oseverWtxbu"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.violet) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("xmorningWithi"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "xmorningWithi"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"xmorningWithi"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.green) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("kofferinEleaza"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "kofferinEleaza"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"kofferinEleaza"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.brown) {
			exists = bibleDb.toggleMark(verseId, appUtils.getColorIndex("ihadraSevere"));
			if(!exists){
				appUtils.animateBackground(context, selectedView, appUtils.getColorByName(context, "ihadraSevere"),
						priorColor, 300, dailyMode);
			}
			else {
				appUtils.animateBackground(context, selectedView, priorColor, appUtils.getColorByName(context,
						"ihadraSevere"), 300, dailyMode);
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.natnqmUpper)), "SHORT", 3);
			}
		}
		else if (id == R.id.txt_favorites || id == R.id.fxskiValue) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
			}
			// toggleFlag's result selects which of two messages is shown.
			if (bibleDb.toggleFlag(verseId)) {
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ewxfeqSendi)), "SHORT", 1);
			} else {
				appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hrejoiKorah)), "SHORT", 1);
			}
		}
		else if (id == R.id.txt_note || id == R.id.jmatriAcb) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
			}
            // The verse id is parsed to an int for NoteManager. Every NoteManager.show call in
            // this class passes 0 as the third argument.
            NoteManager.INSTANCE.show(context, Integer.parseInt(verseId), 0);
            notesOpened = true;
		}
		else if (id == R.id.txt_copy || id == R.id.yawoOjvu) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Copy");
			}
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
            	// Copies the bare verse text, whereas the context-menu Copy item copies the
            	// formatted share text.
            	ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
            	clipboard.setPrimaryClip(clip);
                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
            }
		}
		else if (id == R.id.lmarriagFormed || id == R.id.araidinFirstb) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Share");
			}
			Intent shareIntent = new Intent();
    		shareIntent.setAction(Intent.ACTION_SEND);
    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mincorruGranti));
    		shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
    		shareIntent.setType("text/plain");
    		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ecouldnFollows)));
		}
		else if (id == R.id.txt_img || id == R.id.udispeLetter) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Menu", "Share as img");
			}
			appUtils.shareAsImage(context, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookNumber, appUtils.getImageBackground(context));
		}
		else if (id == R.id.koamueValuati) {
			if(bottomSheet != null) {
			    bottomSheet.dismiss();
			    bottomSheet.cancel();
			    bottomSheet = null;
			}
		}
		// Selects the tapped view and reloads the chapter, so the row repaints from the stored
		// mark.
		v.setSelected(true);
		LoaderManager.getInstance(activity).restartLoader(112, null, this);
	}
	
	/**
	 * Empty text clears the filter, ends searching and reloads the chapter. Any other text runs
	 * the adapter filter, whose FilterQueryProvider from onCreate chooses between a search and the
	 * full chapter. While searching is true, both speak methods refuse to read and show the error
	 * toast.
	 */
	@Override
	public synchronized boolean onQueryTextChange(String newText) {
		if (newText != null && !newText.equals("")) {
			emptyView.setVisibility(View.VISIBLE);
		}
		searching = true;
		if(newText != null && newText.equals("")){
	        verseAdapter.getFilter().filter("");
		    searching = false;
		    LoaderManager.getInstance(activity).restartLoader(112, null, this);
		}
		else {
			verseAdapter.getFilter().filter(newText);
		}
		return true;
	}
	
	@Override  
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	Uri baseUri = HimselfFpuwg.getInstance().versUri;
    	// The chapter number travels in the selection argument and the book number in the
    	// sort-order argument, with no selection args. The provider behind versUri has to read
    	// them from those slots.
    	return new CursorLoader(context, baseUri, null, 
    			String.valueOf(chapterNumber), null, String.valueOf(bookNumber));
    }
    	
    /**
     * Hides the loading overlay on every delivery. A null or closed cursor leaves the adapter's
     * previous cursor in place. swapCursor does not close the cursor it replaces, since
     * CursorLoader closes its old result itself.
     */
    @Override  
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	loadingLayout.setVisibility(View.INVISIBLE);
    	if(data != null && !data.isClosed()) {
    		data.moveToFirst();
        	verseAdapter.swapCursor(data);
    	}
    }

    /**
     * Detaches the loader's cursor from the adapter and closes it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(verseAdapter != null) {
        	Cursor cursor = verseAdapter.swapCursor(null);
        	if(cursor != null)
        		cursor.close();
        }
    }
	
	/**
	 * Returning false lets the SearchView perform its default submit, which launches a search
	 * intent using the searchable info set in onCreateOptionsMenu.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	/**
	 * Each item logs an analytics event when analytics exists, then opens a screen or dialog or
	 * toggles a setting, and returns true. Ids not handled here go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuItemId = item.getItemId();
		Intent intent;
		if (menuItemId == R.id.init) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Home");
			}
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			return true;
		}
		else if(menuItemId == R.id.favorites) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
			}
			intent = new Intent(this, FavoritesActivity.class);
			startActivity(intent);
			return true;
		}
		else if(menuItemId == R.id.notes) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
			}
			intent = new Intent(this, NotesActivity.class);
			startActivity(intent);
			return true;
		}
		else if(menuItemId == R.id.highlighted) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
			}
			intent = new Intent(this, HighlightedActivity.class);
			startActivity(intent);
			return true;
		}
		else if(menuItemId == R.id.chapters) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
			}
			ChapterDialog.INSTANCE.show(context, bookNumber, chapterCount, bookName);
			chapterPickerOpened = true;
			return true;
		}
		else if(menuItemId == R.id.listen) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
			}
		    // The same toggle as the sound icon in onCreate.
		    if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
				speechRef.get().stop();
				soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));		    	
		    }
	    	else {
	    		  if(ttsReady && speechRef != null && speechRef.get() != null){
		    		  speakChapter(verseAdapter.getCursor());
	    			  return true;
	    		  }
	    		  else {
	    			  startSpeech(1, "", "");
	    			  return true;
	    		  }
	    	}
		    return true;
		}
		else if(menuItemId == R.id.comen) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
			}
			toggleOption(1);
			return true;
		}
		else if(menuItemId == R.id.note) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
			}
			toggleOption(2);
			return true;
		}
		else if(menuItemId == R.id.numbers) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
			}
			toggleOption(3);
			return true;
		}
		else if(menuItemId == R.id.menu_daily) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
			}
			
			// An empty list means there is no daily verse, and nothing happens. Positions 0 to 5
			// and 7 are read, and 6 is skipped. Positions 0, 2, 5 and 7 are parsed as ints for
			// shareAsImage, so a non-numeric value there throws NumberFormatException.
			ArrayList<String> dailyVerseData = appUtils.getDailyVerse(context, "dailyVerse");
			
			if (dailyVerseData.size() > 0) {
				int dailyChapterCount = Integer.parseInt(dailyVerseData.get(0));
				String dailyVerseText = dailyVerseData.get(1);
				int dailyBookNumber = Integer.parseInt(dailyVerseData.get(2));
				String dailyBookName = dailyVerseData.get(3);
				String dailyVerseNumber = dailyVerseData.get(4);
				int verseChapterNumber = Integer.parseInt(dailyVerseData.get(5));
				int dailyBookId = Integer.parseInt(dailyVerseData.get(7));
				
				appUtils.shareAsImage(context, "Verse", dailyChapterCount, dailyVerseText, dailyBookName,
						dailyVerseNumber, verseChapterNumber, dailyBookNumber, dailyBookId);
			}
			return true;
		}
		else if(menuItemId == R.id.menu_random) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Random");
			}

			// Opens the random-verse screen by passing Random as its qvimQomea mode.
			intent = new Intent(this, CalleScourge.class);
			intent.putExtra("qvimQomea", "Random");
			startActivity(intent);
			return true;
		}
		else if(menuItemId == R.id.text_size) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
			}
			TextSizeDialog.INSTANCE.show(context, targetVerse, bookNumber, chapterNumber, chapterCount, bookName, dailyMode);
			textSizeOpened = true;
			return true;
		}
        else if (menuItemId == R.id.menu_ads) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
			}
            intent = new Intent(this, SubscriptionActivity.class);
            startActivity(intent);
            return true;
        }
		else if(menuItemId == R.id.menu_settings) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
			}
			intent = new Intent(this, BriersAstray.class);
			startActivity(intent);
			return true;
		}
		else if (menuItemId == R.id.menu_night) {
			if (analytics != null) {
				analytics.logEvent(context, "Chapter", "Top Menu", "Night");
			}
            // Any mode other than MODE_NIGHT_NO, such as yes or a follow-system value, switches to
            // no, and no switches to yes. The result is stored under modType, which onCreate reads
            // back.
            if(nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            }
			prefs.edit().putInt("modType", nightMode).apply();
            // recreate rebuilds this screen so the new mode and the colours read in onCreate take
            // effect. The speech engine is shut down first.
            if (activity != null && !activity.isFinishing()) {
                releaseSpeech();
                activity.recreate();
            }
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Inflates two menu resources into one menu with group dividers and connects the SearchView to
	 * this activity. It keeps the menu in optionsMenu so toggleOption can retitle items later.
	 * Titles change here only for flags that are on, so the inflated title is what shows while a
	 * flag is off.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.believ_persec, menu);
		inflater.inflate(R.menu.iniquit_inherit, menu);
		SearchManager searchManager = 
		(SearchManager) ChapterActivity.this.getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.wbeersheDismay);
		SearchView searchView =
		(SearchView) searchMenuItem.getActionView();
		// The hint names the current book and chapter after a prefix from resources.
		searchView.setQueryHint(getResources().getString(R.string.kgatekeeYumxt) + " " + bookName + " " + chapterNumber + "...");
		// The query listener is attached only when the search service exists. Without it, typing
		// in the SearchView does not filter the list.
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName())); 
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}
		
		MenuItem commentsItem = menu.findItem(R.id.comen);
		MenuItem notesItem = menu.findItem(R.id.note);
		MenuItem numbersItem = menu.findItem(R.id.numbers);
		MenuItem nightMenuItem = menu.findItem(R.id.menu_night);
		
		if (this.showComments){
			commentsItem.setTitle(getResources().getString(R.string.wdelightRelati));
		}
	    if (this.showNotes){
	    	notesItem.setTitle(getResources().getString(R.string.yborderPursues));
	    }
	    if (this.showNumbers){
	    	numbersItem.setTitle(getResources().getString(R.string.sammisEtams));
	    }
	    if (this.nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
			nightMenuItem.setTitle(getResources().getString(R.string.tdisgracBracele));
		}

	    // Expanding search greys the sound icon and sets searching, which blocks speech.
	    // Collapsing restores both and hides the view shown while typing.
	    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	        @Override
	        public boolean onMenuItemActionCollapse(MenuItem item) {
		    	searching = false;
		    	emptyView.setVisibility(View.INVISIBLE);
	        	soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
	            return true;
	        }

	        @Override
	        public boolean onMenuItemActionExpand(MenuItem item) {
		    	analytics.logEvent(context, "Chapter", "Click", "Search");
		    	searching = true;
	        	soundIcon.setColorFilter(getResources().getColor(R.color.bgottenFeed));
	            return true;
	        }
	    });
	    
		this.optionsMenu = menu;
		return true;
	}
	
	/**
	 * Reached when this instance is brought back with a new intent instead of a new screen being
	 * created. getIntent() now returns the new intent, but bookNumber, chapterNumber and the other
	 * fields set in onCreate stay as they were. needsRefresh suppresses the interstitial from here
	 * on.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		needsRefresh = true;
		Bundle extras = intent.getExtras();
		if(extras != null){
			// The note editor re-delivers this screen with an int "From" extra, 1 after a save and
			// 2 after a delete. Without it getInt returns 0 and nothing is reloaded. 1 selects the
			// first message and any other nonzero value the second.
			final int caller = extras.getInt("From");
			if(caller != 0) {
				LoaderManager.getInstance(activity).restartLoader(112, null, this);
				final int messageId = caller == 1
						? R.string.lcovereDawning : R.string.lgentilCalves;
				pendingRunnable = new Runnable() {
                    public void run() {
                    	appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                };
                // Shown 300 ms later, once the reload has started. onPause and onDestroy remove it
                // if the screen is left first.
                handler.postDelayed(pendingRunnable, 300);
			}
		}
	}
	
	/**
	 * Sets item visibility and titles from the texts the long-pressed row currently shows, not
	 * from the database. The favourite title is the exception: it asks bibleDb.isFlagged.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.there_towar, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
		MenuItem whatsItem = menu.findItem(R.id.whats);
		MenuItem notesItem = menu.findItem(R.id.note);
		MenuItem copyCommentsItem = menu.findItem(R.id.copycom);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout layout = (LinearLayout) info.targetView;
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder)layout.getTag();
		TextView comment = holder.commentText;
		TextView note = holder.noteText;
        String comments = String.valueOf(comment.getText());
		String verseId = String.valueOf(info.id);
		String prevNotes = String.valueOf(note.getText());
        
		// Copy-commentary is hidden when commentary is disabled, when the row's commentary text is
		// empty, or when that text equals the string resource hjebusName.
		if (getResources().getString(R.string.uitselPulled).equals("0")) {
			copyCommentsItem.setVisible(false);
		}
		if (comments.equals("") || comments.contentEquals(context.getResources().getText(R.string.hjebusName))) {
        	copyCommentsItem.setVisible(false);
        }

		if (getResources().getString(R.string.fgovernmBehin).equals("0")) {
			notesItem.setVisible(false);
		}
		else {
			// When the row shows a note other than the text of string cthoughtStrap, the note item
			// is retitled and an item with id 7777 is added. onContextItemSelected copies the note
			// for that id.
			if(!(prevNotes.equals("") || prevNotes.contentEquals(context.getResources().getText(R.string.cthoughtStrap)))) {
				notesItem.setTitle(getResources().getText(R.string.mfountaMeshel));
				menu.add(0, 7777, 9, context.getResources().getText(R.string.ztalkCreep));
			}
		}
		
        // The messaging share item is shown only when appUtils finds the app installed.
        whatsItem.setVisible(appUtils.isWhatsAppInstalled(context));
        
        if(bibleDb.isFlagged(verseId)){
        	favItem.setTitle(getResources().getText(R.string.tthornLest));
        }
        // Title choice by painted colour: a row with exactly the plain background colour gets one
        // title, and every other colour gets the other.
        if (((ColorDrawable)layout.getBackground()).getColor() == backgroundColor) {  
        	markItem.setTitle(getResources().getText(R.string.zkayofAfterw));
        }
        else {
        	markItem.setTitle(getResources().getText(R.string.tabtxoAcej));
        }
	}
	
	/**
	 * Reads verse number, text, commentary and note from the row's view holder, and the verse id
	 * from the row id. It builds share texts in three formats, then runs the chosen action.
	 * Actions that change the database restart the loader.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int listPosition = info.position;
        
        currentCursor = verseAdapter.getCursor();

		if(currentCursor.getCount() == 0 || currentCursor == null){
			return super.onContextItemSelected(item);
		}
		else {
	        LinearLayout layout = (LinearLayout) info.targetView;
	        final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder)layout.getTag();
	        TextView verseNumberView = holder.verseNumber;
	        TextView verseTextView = holder.primaryText;
			TextView comment = holder.commentText;
			TextView note = holder.noteText;

			String id = String.valueOf(info.id);
	        String verseNumber = String.valueOf(verseNumberView.getText());
	        String verseText = String.valueOf(verseTextView.getText());
			String verseComment = String.valueOf(comment.getText());
			String verseNote = String.valueOf(note.getText());

			// buildShareText words the text by its first argument: "FB", "Other" or "WA".
			String fbBody = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
			String selectedText = appUtils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
			String waBody = appUtils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
	        
	        int itemId = item.getItemId();
	        // The same toggle as the sound icon, but for this verse alone: startSpeech in mode 2
	        // reads it once the engine is ready.
	        if (itemId == R.id.listen) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Listen");
	        	}
	            if (speechRef != null && speechRef.get() != null && speechRef.get().isSpeaking()) {
	              speechRef.get().stop();
	              soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
	            }
	            else {
	            	if(ttsReady && speechRef != null && speechRef.get() != null){
	            	  speakVerse(verseText, verseNumber);
	            	}
	            	else {
	            		startSpeech(2, verseText, verseNumber);
	            	}
	            }
	            return true;
	        }
	        else if (itemId == R.id.face) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Facebook");
	        	}
                // Shares a link to the app's store page with the verse as the quote. The
                // URL-encoded referrer carries source app, medium fb, and the package name as
                // term.
                ShareLinkContent content = new ShareLinkContent.Builder()
					.setQuote(fbBody)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
					+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
					+ getPackageName()))
					.build();
				new ShareDialog(this).show(content);
				return true;
	        }
	        else if (itemId == R.id.whats) {
	        	// Sends the plain text straight to the package set on the intent. If no activity
	        	// takes it, the ActivityNotFoundException is ignored and the item still counts as
	        	// handled.
	        	if(appUtils.isWhatsAppInstalled(context)){
	        		try {
	        			if (analytics != null) {
	        				analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
	        			}
	    				Intent sendIntent = new Intent();
	    				sendIntent.setAction(Intent.ACTION_SEND);
	    				sendIntent.setPackage("com.whatsapp");
	    				sendIntent.putExtra(Intent.EXTRA_TEXT, waBody);
	    				sendIntent.setType("text/plain");
	    				startActivity(sendIntent);
	    			} catch (ActivityNotFoundException ignored) {

	    			}
	        	}
	        	return true;
	        }
	        else if (itemId == R.id.share) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Share");
	        	}
	    		Intent shareIntent = new Intent();
	    		shareIntent.setAction(Intent.ACTION_SEND);
	    		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mincorruGranti));
	    		shareIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
	    		shareIntent.setType("text/plain");
	    		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ecouldnFollows)));
	            return true;
	        }
	        else if (itemId == R.id.copy) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Copy");
	        	}
	            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	            if (clipboard != null) {
	            	ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), selectedText);
	            	clipboard.setPrimaryClip(clip);
	                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
	            }
	            return true;
	        }
	        else if (itemId == R.id.copycom) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
	        	}
	        	if(!verseComment.equals("")) {
	            
	        		ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	        		if (clipboard2 != null) {
	        			ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseComment);
	        			clipboard2.setPrimaryClip(clip);
	        			appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
	        		}
	        	}
	            return true;
	        }
	        else if (itemId == 7777) {
	        	ClipboardManager clipboard2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
	            if (clipboard2 != null) {
	            	ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseNote);
	            	clipboard2.setPrimaryClip(clip);
	                appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hjebusName)), "SHORT", 0);
	            }
	            return true;
	        }
	        else if (itemId == R.id.fav) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Favorites");
	        	}
                // Reloads after toggling so the list reflects the new flag.
                if (bibleDb.toggleFlag(id)) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.ewxfeqSendi)), "SHORT", 1);
                } else {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.hrejoiKorah)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
	        }
	        else if (itemId == R.id.note) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Notes");
	        	}
                NoteManager.INSTANCE.show(context, Integer.parseInt(id), 0);
                notesOpened = true;
                return true;
	        }
	        else if (itemId == R.id.share_as_img) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Share with img");
	        	}
                appUtils.shareAsImage(context, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookNumber, appUtils.getImageBackground(context));
                return true;
	        }
	        else if (itemId == R.id.mark) {
	        	if (analytics != null) {
	        		analytics.logEvent(context, "Chapter", "Menu", "Mark");
	        	}
                int markColor = ((ColorDrawable)layout.getBackground()).getColor();
                if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
                    showColorPicker(id, listPosition, markColor, verseNumber, verseText);
                }
                else {
					bibleDb.toggleMark(id, 0);
					appUtils.animateBackground(context, layout, markColor, backgroundColor, 300, 0);
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.xstretUncir)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
	        }
	        return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Being static, the nested Handler keeps no implicit reference to the activity and holds it
	 * only weakly. It adds no message handling, so it only queues and removes Runnables. It binds
	 * to the looper of the thread that builds the activity.
	 */
	private static class ChapterHandler extends Handler {

		private final WeakReference<ChapterActivity> activityRef;

		public ChapterHandler(ChapterActivity activity) {
			activityRef = new WeakReference<>(activity);
		}
	}

	/**
	 * Runs only for changes this activity handles itself. needsRefresh is never cleared in this
	 * class, so from here on onResume loads no interstitial for this instance.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
	    super.onConfigurationChanged(config);
	    
	    needsRefresh = true;
	    
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
		
	/**
	 * Marks the app visible, reapplies the font scale, resumes the banner and the WebView, and
	 * closes any open colour sheet. An interstitial loads only under the launch conditions checked
	 * below.
	 */
	@Override  
	public void onResume() {
        super.onResume();

        AppState.activityVisible = true;

		// The digits of fontSize are placed after "1.", so fontSize 2 gives "1.2f", a scale of
		// 1.2, and fontSize 15 gives 1.15. Float.parseFloat accepts the trailing f.
		String fontScale = "1." + fontSize + "f";
		appUtils.applyFontScale(this, this.getResources().getConfiguration(), Float.parseFloat(fontScale));

        if(adView != null) {
			adView.resume();
        }

        if(appUtils.isOnline(this) && webView != null) {
        	webView.onResume();
        }

        if(bottomSheet != null) {
		    bottomSheet.dismiss();
		    bottomSheet.cancel();
		    bottomSheet = null;
		}
		
		// The interstitial needs a known launchMode other than After, Daily and Remember, no prior
		// needsRefresh, and no purchase. Screens opened by chapter navigation carry Verse and so
		// qualify.
		if(this.launchMode != null && !needsRefresh && !this.launchMode.equals("After") && 
				!this.launchMode.equals("Daily") && !this.launchMode.equals("Remember") && 
						!this.isPurchased) {
			appUtils.loadInterstitial(context, activity);
		}
		    
    }
	
	/**
	 * Stops speech but keeps the engine. It also destroys the native AdMob ad and closes the text
	 * size dialog when this screen opened it.
	 */
	@Override  
    protected void onStop() {
		stopSpeech();
		AppState.activityVisible = false;
		
		if(utteranceListener != null){
			utteranceListener = null;
		}
		
		// Returns the sound icon to its idle tint, since speech has just been stopped.
		if(soundIcon != null){
			soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
		}

		if(admobNativeAd != null) {
			admobNativeAd.destroy();
		}

		super.onStop();
		
		if(textSizeOpened) {
			TextSizeDialog.INSTANCE.close();
        }

    }

    /**
     * Marks the app invisible, pauses the WebView and banner, and closes the chapter picker when
     * it was opened. It cancels the pending note message and drops the colour sheet.
     */
    @Override
    public void onPause(){
        super.onPause();
        
        AppState.activityVisible = false;
        
        if(utteranceListener != null){
			utteranceListener = null;
		}
		
		if(soundIcon != null)
			soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));

		if(appUtils.isOnline(this) && webView != null) {
			webView.onPause();
		}

		// This flag is only ever set, never cleared in this class, so once the picker has been
		// shown close is called on every pause.
		if(chapterPickerOpened) {
			ChapterDialog.INSTANCE.close();
        }
		
		if(adView != null) {
			adView.pause();
        }

		if(handler != null && pendingRunnable != null) {    
			handler.removeCallbacks(pendingRunnable);
		}  
		   
		if(bottomSheet != null) {
		    bottomSheet.dismiss();
		    bottomSheet.cancel();
		    bottomSheet = null;
	    }

    }

	/**
	 * Set when returning from the stopped state, so the following onResume skips the interstitial.
	 */
	@Override
	public void onRestart(){
		super.onRestart();
	   
		needsRefresh = true;

	}
	
	/**
	 * Tears down in this order: the speech engine, the ad objects and WebView, the ad container's
	 * views, the list adapter, the pending message, the cursors, this screen's dialogs, and the
	 * shared dialogs it opened.
	 */
	@Override
	public void onDestroy() {
		releaseSpeech();
		
		if(nativeBannerAd != null) {
			nativeBannerAd.destroy();
		}

		if(admobNativeAd != null) {
			admobNativeAd.destroy();
		}
		
		if(adView != null) {
	        adView.destroy();
		}

		if(webView != null) {
			webView.destroy();
		}
		
	    if(adContainer != null) {
	    	adContainer.removeAllViews();
	    }
        
        if(currentHolder != null){
        	currentHolder = null;
        }
        if(listView != null) {
        	listView.setAdapter(null);
        }
        
        if(handler != null && pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
		}

		// The adapter's cursor is detached without being closed, and currentCursor is closed next.
		if(verseAdapter != null) {
        	verseAdapter.swapCursor(null);
        }
        
        if(currentCursor != null) {
        	currentCursor.close();
        }
        
        if(exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        
        if(bottomSheet != null) {
		    bottomSheet.dismiss();
		    bottomSheet.cancel();
		    bottomSheet = null;
		}

		if(notesOpened) {
			NoteManager.INSTANCE.close();
        }
	         
		if(chapterPickerOpened) {
			ChapterDialog.INSTANCE.close();
        }
		
		if(textSizeOpened) {
			TextSizeDialog.INSTANCE.close();
        }

        AppState.activityVisible = false;
        super.onDestroy();
	}
	
	/**
	 * Every back press, including the up arrow, shuts the speech engine down and adds one to the
	 * process-wide AppState.backPressCount. From the tenth press on, the exit dialog appears
	 * instead of leaving the screen. Only its three buttons reset the count, so cancelling the
	 * dialog keeps it at ten or more and the next press shows the dialog again.
	 */
	@Override
    public void onBackPressed() {
		releaseSpeech();
		
		AppState.backPressCount++;

		// A screen opened with Remember also starts CertainImmer with the book. The back handling
		// below still runs afterwards.
		if (launchMode != null && launchMode.equals("Remember")) {
			Intent intent = new Intent(this, CertainImmer.class);
			intent.putExtra("Book", bookNumber);
	       	intent.putExtra("BookName", bookName);
	       	intent.putExtra("qvimQomea", "Remember");
			startActivity(intent);
		}
		if(AppState.backPressCount >= 10) {

            exitDialog = new Dialog(this, R.style.agloriouSeedli);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCancelable(true);

	        View exitDialogView = LayoutInflater.from(this).inflate(R.layout.behold_world, null);
	        
	        Button yesButton = exitDialogView.findViewById(R.id.yes);
			Button moreButton = exitDialogView.findViewById(R.id.more);
	        Button noButton = exitDialogView.findViewById(R.id.no);

	        exitDialog.setContentView(exitDialogView);

			if (activity != null && !activity.isFinishing()) {
				exitDialog.show();
			}

            // Resets the count, clears the running flag through appUtils, and finishes every
            // activity of this task.
            yesButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
            		exitDialog.dismiss();
					exitDialog.cancel();
					AppState.backPressCount = 0;
					AppState.activityVisible = false;
					appUtils.setRunning(getApplicationContext(), false);
					finishAffinity();
            	}
            });
            
            // Opens the URL held in a string resource, then ends the task the same way as the yes
            // button.
            moreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
                    exitDialog.dismiss();
					exitDialog.cancel();
					AppState.backPressCount = 0;
                    ChapterActivity.this.analytics.logEvent(context, "Exit menu", "Button", "More");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.rstatuteTrembl)));
					startActivity(browserIntent);
					appUtils.setRunning(getApplicationContext(), false);
					finishAffinity();
            	}
            });
            
            // Resets the count and performs the normal back action that the dialog held up.
            noButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppState.backPressCount = 0;
					exitDialog.dismiss();
					ChapterActivity.super.onBackPressed();
            	}
            });

		} else {
        	super.onBackPressed();
	   	}
	}

	/**
	 * Returns an adapter over columnNames and viewIds that starts with no cursor and draws each
	 * row in getView below. FLAG_REGISTER_CONTENT_OBSERVER makes it watch its cursor for content
	 * changes.
	 */
	public VerseCursorAdapter createAdapter(boolean showComments, boolean showNotes, boolean showNumbers){
        return new VerseCursorAdapter(context, R.layout.firstb_mounta, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView moves the cursor to this position and binds numero and texto. The
                // mark and bis columns read below therefore belong to this row.
                currentCursor = getCursor();
                View view = super.getView(position, convertView, parent);

                currentHolder = (VerseCursorAdapter.VerseViewHolder)view.getTag();
                TextView verse = currentHolder.primaryText;
                TextView verseNumber = currentHolder.verseNumber;
                TextView comment = currentHolder.commentText;
                TextView notes = currentHolder.noteText;
                TextView extraView = currentHolder.subheadingText;
                final ImageView menuIcon = currentHolder.leftIcon;
                final ImageView facebookIcon = currentHolder.rightIcon;

                String verseText = String.valueOf(verse.getText());
                // The verse text may carry HTML markup, which is rendered instead of shown
                // literally.
                verse.setText(Html.fromHtml(verseText));

                menuIcon.setColorFilter(context.getResources().getColor(R.color.aiyubeJerich));
                facebookIcon.setColorFilter(context.getResources().getColor(R.color.hfalsehFemale));

                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The verse number is parsed from the text bound into the number view. With
                // bookCode and chapterNumber, it keys the subheading, commentary and note lookups.
                int verseNum = Integer.parseInt(verseNumber.getText().toString());
                // The row id is narrowed from long to int for NoteManager.
                final int id = (int) verseAdapter.getItemId(position);

                // Subheadings appear only when the string resource ilengtWave is "1" and the
                // database has one for this verse.
                if (context.getResources().getString(R.string.ilengtWave).equals("1")) {
                    String subheading = bibleDb.getSubheading(bookCode, chapterNumber, verseNum);
                    if (subheading != null) {
                        extraView.setVisibility(View.VISIBLE);
                        extraView.setText(subheading);
                    } else {
                        extraView.setVisibility(View.GONE);
                    }
                } else {
                    extraView.setVisibility(View.GONE);
                }
                // A recycled row still holds the commentary and note of the verse it showed before.
                // Both are cleared, because the context menu reads them to offer and copy them.
                comment.setText("");
                // Both the flag captured when the adapter was built and the current field must be
                // on. TextLinkMovement makes links inside the commentary clickable.
                if (context.getResources().getString(R.string.uitselPulled).equals("1") && showComments) {
                    comment.setMovementMethod(TextLinkMovement.create());
                    String verseComments = bibleDb.getCommentary(bookCode, chapterNumber, verseNum);
                    if (verseComments != null && ChapterActivity.this.showComments) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setText(Html.fromHtml(verseComments));
                    } else {
                        comment.setVisibility(View.GONE);
                    }
                } else {
                    comment.setVisibility(View.GONE);
                }

                notes.setText("");
                if (context.getResources().getString(R.string.fgovernmBehin).equals("1") && showNotes) {
                    String verseNotes = bibleDb.getNoteText(bookCode, chapterNumber, verseNum);
                    if (verseNotes != null && ChapterActivity.this.showNotes) {
                        notes.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown; for example, "a|b" shows
                        // "a". A note without "|" is shown whole.
                        String[] verseNotesSplit = verseNotes.split("\\|");
                        notes.setText(verseNotesSplit[0]);
                    } else {
                        notes.setVisibility(View.GONE);
                    }
                } else {
                    notes.setVisibility(View.GONE);
                }

                // Background precedence. In daily mode, the unmarked target verse is inverted,
                // with an accent background and background-coloured text. Otherwise a marked row
                // takes the colour of its mark index, an unmarked target verse takes
                // gstartinRefres, and every other row takes the plain background. Every branch
                // sets all tints, so a recycled row keeps nothing from its last verse.
                if (dailyMode == 1 && verseNum == targetVerse && mark.equals("0")) {
                    view.setBackgroundColor(accentColor);
                    verse.setTextColor(backgroundColor);
                    verseNumber.setTextColor(mutedTextColor);
                    menuIcon.setColorFilter(mutedTextColor);
                    extraView.setTextColor(mutedTextColor);
                    facebookIcon.setColorFilter(context.getResources().getColor(R.color.axmvsuSickne));
                } else {
                    view.setBackgroundColor(backgroundColor);
                    verse.setTextColor(textColor);
                    verseNumber.setTextColor(accentColor);
                    menuIcon.setColorFilter(accentColor);
                    extraView.setTextColor(noteColor);
                    facebookIcon.setColorFilter(context.getResources().getColor(R.color.hfalsehFemale));
                    if (mark.equals("0")) {
                        view.setBackgroundColor(verseNum == targetVerse
								? getResources().getColor(R.color.gstartinRefres) : backgroundColor);
                    } else {
                        // The mark column holds a colour index. getColorName maps it to a name,
                        // and getColorByName turns that name into a colour. In night mode, marked
                        // rows switch their secondary texts and icons to fixed colours.
                        int colorCode = Integer.parseInt(mark);
                        view.setBackgroundColor(appUtils.getColorByName(context, appUtils.getColorName(colorCode)));
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            extraView.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                            facebookIcon.setColorFilter(context.getResources().getColor(R.color.swaywaSimon));
                            menuIcon.setColorFilter(context.getResources().getColor(R.color.hnorthwNoamon));
                            verseNumber.setTextColor(context.getResources().getColor(R.color.hnorthwNoamon));
                        }
                    }
                }
                // "1" sets the verse in italics, and any other value resets it to normal.
                if (bis.equals("1")) {
                    verse.setTypeface(null, Typeface.ITALIC);
                } else {
                    verse.setTypeface(null, Typeface.NORMAL);
                }
                // Hidden numbers become INVISIBLE with a 10 dp width rather than GONE, so their
                // space stays in the row layout.
                if (!ChapterActivity.this.showNumbers && !showNumbers) {
					verseNumber.setWidth(appUtils.dpToPx(context, 10.0F));
					verseNumber.setVisibility(View.INVISIBLE);
                }
                // The listeners are set on every bind, so they capture this row's id and text
                // rather than those of the verse the recycled view showed before.
                notes.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        NoteManager.INSTANCE.show(context, id, 0);
                        notesOpened = true;
                    }
                });
                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the same verse menu as a long press on the row.
                        openContextMenu(v);
                    }
                });
                facebookIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
						String fbBody = appUtils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNum), verseText);
                        analytics.logEvent(context, "Verse", "Menu", "Facebook");
						ShareLinkContent  content = new ShareLinkContent.Builder()
								.setQuote(fbBody)
								.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
								+ getPackageName()))
								.build();
						new ShareDialog(ChapterActivity.this).show(content);
                    }
                });
                return view;
            }
        };
    }

	/**
	 * Passes the verse to the colour sheet through shared preferences rather than fields. It
	 * writes the id, list position, the row's current colour as prior colour, the verse number and
	 * the text, and bnoiseHirams reads them back when a sheet view is tapped. apply updates the
	 * in-memory values at once, so the read-back sees them.
	 */
	public void showColorPicker(String verseId, int listPosition, int markColor, String verseNumber, String verseText){
		this.runOnUiThread(new Runnable() {
			public void run() {

				SharedPreferences.Editor prefsEditor = prefs.edit();

				prefsEditor.putString("ver_id_color", verseId);
				prefsEditor.putInt("ver_position_color", listPosition);
				prefsEditor.putInt("ver_prior_color", markColor);
				prefsEditor.putString("wveixuAtonemeber", verseNumber);
				prefsEditor.putString("ver_text", verseText);
				prefsEditor.apply();

				// Lollipop and later get a different sheet layout.
				int colorPickerResId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
						? R.layout.daughte_priests : R.layout.brought_scatter;

				View view = getLayoutInflater().inflate(colorPickerResId, null);

				bottomSheet = new BottomSheetDialog(ChapterActivity.this);

				bottomSheet.setContentView(view);
                // The sheet is shown only while the activity is not finishing.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }

			}
		});

	}

	/**
	 * Builds the parameter map of the older speak and playSilence overloads. "utteranceId" is the
	 * key the engine reports back to UtteranceProgressListener, which lets onDone tell Chapter,
	 * Verse, Header and Silence utterances apart.
	 */
	private HashMap<String, String> utteranceParams(String utterance) {
    	HashMap<String, String> params = new HashMap<>();
    	params.put("utteranceId", utterance);
		return params;
	}
	
	/**
	 * Creates a fresh engine and defers reading until it has initialised: mode 1 reads the
	 * chapter, 2 reads the given verse, and any other value only closes the progress dialog. A
	 * spinner dialog shows in the meantime, titled by whether a verse number was passed. The
	 * utterance callbacks dismiss it when speech starts, ends or fails.
	 */
	private void startSpeech(final int speechMode, final String singleVerse, final String singleVerseNumber) {
		
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(singleVerseNumber == null || singleVerseNumber.equals("") ?
				getResources().getString(R.string.amnahvBitter):getResources().getString(R.string.uleadeSurely));
		progressDialog.setMessage(getResources().getString(R.string.wcaughtLowland));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(true);
        if(activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        
        // A local that hides the inherited prefs field and reads the default shared preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        audioLanguage = prefs.getString("pref_audio_lang", getString(R.string.smonthHusban));
        audioVoices = prefs.getString("pref_audio_voices", null);
        speechRate = prefs.getInt("pref_audio_speed", 0);
        speechPitch = prefs.getInt("pref_audio_voice", 0);

		// Zero means the setting was never chosen, giving rate 1.1 and pitch 0.8. Any other value
		// is divided by 10, so a stored 12 gives rate 1.2 and a stored 9 gives pitch 0.9.
		speechRate = speechRate == 0 ? 1.1 : (float) speechRate / 10f;
		speechPitch = speechPitch == 0 ? 0.8 : (float) speechPitch / 10f;
		
		// An engine left from an earlier start, of this screen or of the chapter it came from, is
		// shut down before the reference is replaced.
		releaseSpeech();
		// Built on the application context, so the engine holds no reference to this activity. It
		// requests the engine package given as the last argument.
		speechRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					try {
						if (speechRef != null && speechRef.get() != null) {
							speechRef.get().setLanguage(new Locale(audioLanguage));
							speechRef.get().setPitch((float) speechPitch);
							speechRef.get().setSpeechRate((float) speechRate);
						}

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

							// The saved voice is a record separated by ";": name, locale written
							// as language_country, quality, latency, whether a network is needed,
							// and a bracketed comma list of features, in the order of the Voice
							// constructor. Example: "v;en_US;400;200;false;[a,b]" gives language
							// en, country US and features a and b, once substring strips the
							// brackets.
							if (audioVoices != null && (audioVoices.contains(";") && audioVoices.length() > 1)) {
								String[] data = audioVoices.split(";");

								if (data.length > 1) {

									String locale = data[1];

									String[] splitLocale = locale.split("_");

									String featuresField = data[5];
									String[] featuresSplit = featuresField.substring(1, featuresField.length() - 1).split(",");
									Set<String> featureSet = new HashSet<>(Arrays.asList(featuresSplit));

									if (data[0].contains("male")) {
										featureSet.add("male");
									} else if (data[0].contains("female")) {
										featureSet.add("female");
									}

									Voice voice = new Voice(
											data[0],
											new Locale(splitLocale[0], splitLocale[1]),
											Integer.parseInt(data[2]),
											Integer.parseInt(data[3]),
											Boolean.parseBoolean(data[4]),
											featureSet
									);

									if (speechRef != null && speechRef.get() != null) {
										speechRef.get().setVoice(voice);
									}
								}
							}
						}

						// Set only after language, pitch, rate and voice are applied. The listen
						// handlers skip startSpeech while it is true and the engine is still
						// referenced.
						ttsReady = true;
                        
						if(speechMode == 1) {
							speakChapter(verseAdapter.getCursor());
						}
						else if(speechMode == 2){
							speakVerse(singleVerse, singleVerseNumber);
						}
						else {
							progressDialog.dismiss();
						}
					}
					catch(NullPointerException ignored) {

					}
	            }
				else if (status == TextToSpeech.ERROR) {
					// Initialisation failure leaves ttsReady false, so the next listen request
					// builds a new engine through startSpeech.
					ttsReady = false;
					progressDialog.dismiss();
					Toast.makeText(activity,
							getResources().getStringArray(R.array.iwithoKfasq)[0],
				    		Toast.LENGTH_LONG).show();
				}
            }
        }, "com.google.android.tts"));

		// Registered right after construction, before onInit, so it is in place before anything is
		// queued.
		if(speechRef.get() != null) {
			speechRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {

				@Override
				public void onStart(String utteranceId) {
					progressDialog.dismiss();
				}

				@Override
				public void onRangeStart(String utteranceId, int start, int end, int frame) {
					progressDialog.dismiss();
				}

				@Override
				public void onError(String utteranceId) {
					// Resets the reading position and ttsReady, so the next listen starts over at
					// row 0 with a new engine.
					speechIndex = 0;
					ttsReady = false;
					progressDialog.dismiss();
					Toast.makeText(activity,
							getResources().getStringArray(R.array.iwithoKfasq)[0],
							Toast.LENGTH_LONG).show();
				}

				@Override
				public void onDone(String utteranceId) {
					progressDialog.dismiss();
					// onDone fires for header, silence and verse utterances alike, so only a
					// finished verse of the chapter (id "Chapter") moves speechIndex on by one row.
					// It returns to 0 when the last row is done or when a single-verse playback
					// (id "Verse") ends. speakChapter starts reading at cursor position speechIndex.
					if ((utteranceId.equals("Chapter") && speechIndex + 1 == cursorCount) || utteranceId.equals("Verse")) {
						// Posted to the list because utterance callbacks are not guaranteed to run
						// on the main thread.
						listView.post(new Runnable() {
							@Override
							public void run() {
								try {
									soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
								}
								catch(Exception ignored){

								}
							}
						});
						speechIndex = 0;
					}
					else if (utteranceId.equals("Chapter"))
						speechIndex++;
				}
			});
		}
	}
	
	/**
	 * Queues, in order: the header of book, chapter and verse number; a one-second pause; the
	 * verse's subheading with a 0.9-second pause when there is one; and the verse text under id
	 * Verse. When the engine is not ready, is gone, or a search is active, it shows the error
	 * toast instead.
	 */
	public void speakVerse(String newVerse, String newVerseNumber){
		if(ttsReady && !searching && speechRef != null && speechRef.get() != null){
            try {
            	HashMap<String, String> verseParams = utteranceParams("Verse");
            	HashMap<String, String> headerParams = utteranceParams("Header");
            	HashMap<String, String> silenceParams = utteranceParams("Silence");

                // appUtils decides whether the speech notice is shown.
                if (appUtils.shouldShowSpeechNotice(context)) {
                    appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tstrikesEhiq)), "SHORT", 4);
                }
                
      		    soundIcon.setColorFilter(getResources().getColor(R.color.swaywaSimon));
          		speechRef.get().speak(bookName + " " + chapterNumber + " " + newVerseNumber, TextToSpeech.QUEUE_ADD, headerParams);
      	  		speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
              	String subheading = bibleDb.getSubheading(bookCode, chapterNumber, Integer.parseInt(newVerseNumber));
          		if(subheading != null && !subheading.equals("")){
          			speechRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
          			speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
          		}
          		speechRef.get().speak(newVerse, TextToSpeech.QUEUE_ADD, verseParams);
            	speechRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseParams);

        	}
        	catch(Resources.NotFoundException ignored){

			}
		}
		else {
	    	  Toast.makeText(activity, 
	    			  getResources().getStringArray(R.array.iwithoKfasq)[0], 
	    	  Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Queues the chapter from cursor row speechIndex. The book-and-chapter header and a one-second
	 * pause come only when starting at row 0. Each row then gets its subheading with a 0.9-second
	 * pause, and its text under id Chapter with a 0.8-second pause. Example: speechIndex 4 in a
	 * 10-verse chapter queues rows 4 to 9 and no header. cursorCount is taken from this cursor for
	 * onDone's end check.
	 */
	public void speakChapter(Cursor verses) {

		if (analytics != null) {
			analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
		}
		if(ttsReady && !searching){
			try {
				if (speechRef != null && speechRef.get() != null) {
					int number;
					String verse, subheading;
					HashMap<String, String> verseParams = utteranceParams("Chapter");
					HashMap<String, String> headerParams = utteranceParams("Header");
					HashMap<String, String> silenceParams = utteranceParams("Silence");
                    if (appUtils.shouldShowSpeechNotice(context)) {
                        appUtils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tstrikesEhiq)), "SHORT", 4);
                    }
					soundIcon.setColorFilter(getResources().getColor(R.color.swaywaSimon));
					// speechIndex above 0 means reading resumes mid-chapter, so the header is not
					// repeated.
					if (speechIndex == 0) {
						speechRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, headerParams);
						speechRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceParams);
					}
					if (verses != null && !verses.isClosed()) {
						cursorCount = verses.getCount();
						// When speechIndex is past the last row, moveToPosition returns false and
						// no verses are queued.
						if (verses.moveToPosition(speechIndex)) {
							do {
								number = Integer.parseInt(verses.getString(verses.getColumnIndexOrThrow("numero")));
								subheading = bibleDb.getSubheading(bookCode, chapterNumber, number);
								if (subheading != null && !subheading.equals("")) {
									speechRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
									speechRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceParams);
								}

								verse = verses.getString(verses.getColumnIndexOrThrow("texto"));
								// Rows with empty text queue nothing, not even the pause.
								if (verse != null && !verse.equals("")) {
									speechRef.get().speak(verse, TextToSpeech.QUEUE_ADD, verseParams);
									speechRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceParams);

								}
							}
							while (verses.moveToNext());
						}
						speechRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, verseParams);
					}
				}
			}
			catch(Resources.NotFoundException ignored){

			}
			
		}
		else {
	    	  Toast.makeText(activity, 
	    			  getResources().getStringArray(R.array.iwithoKfasq)[0], 
	    	  Toast.LENGTH_LONG).show();		
		}
	}
	
	/**
	 * Stops and shuts down the shared engine and drops the static reference, so the next listen
	 * request goes through startSpeech. ttsReady is left unchanged, which is why the listen
	 * handlers also check the reference.
	 */
	private void releaseSpeech() {
        if (speechRef != null && speechRef.get() != null) {
			speechRef.get().stop();
            speechRef.get().shutdown();
            speechRef = null;

        }
		if(utteranceListener != null){
    		utteranceListener = null;
    	}
		if(soundIcon != null)
			soundIcon.setColorFilter(getResources().getColor(R.color.aiyubeJerich));
	}
	
	/**
	 * Stops the current and queued utterances but keeps the engine for reuse.
	 */
	private void stopSpeech() {
        if (speechRef != null && speechRef.get() != null){
        	speechRef.get().stop();
        }
	}


}
