/*
 * Shows one chapter of a book as a list of verses and lets the user mark, favourite, annotate,
 * copy, share and listen to them. onCreate reads the book, chapter and target verse from intent
 * extras and starts loader 112, whose cursor onLoadFinished swaps into the VerseCursorAdapter
 * built by createAdapter. Changes to marks, flags and display toggles restart that same loader so
 * the rows redraw from the database. Speech runs on a static engine that startTts builds and
 * releaseTts tears down, and ttsIndex and ttsCount carry chapter progress across stops. Ads follow
 * a fallback chain between Facebook native, AdMob native and the AdMob banner, ending at a web
 * banner once adAttempts passes six.
 */
package the.amplified.bible.free.activities;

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
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import base.BaseActivity;
import app.database.BibleDatabase;
import util.SwipeListener;
import database.TextLinkMovement;
import dialogs.ChapterDialog;
import notes.NoteManager;
import dialogs.TextSizeDialog;
import com.facebook.share.widget.ShareDialog;
import adapters.cursor.VerseCursorAdapter;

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

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.HimselfFpuwg;
import the.amplified.bible.free.meantaiug.BriersAstray;
import the.amplified.bible.free.vujsplane.CalleScourge;

/**
 * The search view's text listener drives the in-chapter search. The loader callbacks serve loader
 * id 112, the only loader this screen starts, restarts or resets.
 */
public class VersesActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * This is static, so every open instance of this screen shares one engine. releaseTts nulls
     * it, and startTts shuts down any engine left and builds a new one.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * Runs the delayed message scheduled in onNewIntent. The runnable is also kept in
     * pendingRunnable so that onPause and onDestroy can remove it before it fires.
     */
    private final ChapterHandler handler = new ChapterHandler(this);
    /**
     * Attached to the list in onCreate. Both callbacks are empty, so scrolling does no work here.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper utils = AppHelper.INSTANCE;
    /**
     * Opened in onCreate and released in onDestroy under this class's simple name. Subheadings,
     * commentary, notes, marks, flags, book names and chapter counts are all read through it.
     */
    private BibleDatabase bibleDb;
    private VerseCursorAdapter cursorAdapter;
    private SharedPreferences prefs;
    /**
     * getView sets this to the adapter's cursor, the item click sets it to the tapped item, and
     * onContextItemSelected to the adapter's cursor again. onDestroy closes whatever it last
     * pointed at.
     */
    private Cursor currentCursor;
    private ProgressDialog progressDialog;
    /**
     * Holder of the row that getView bound last. onDestroy clears it.
     */
    private VerseCursorAdapter.VerseViewHolder viewHolder;
    private ListView listView;
    private AppCompatActivity activity;
    private Context context;
    /**
     * showComments, showNotes and showNumbers mirror the preferences of the same names.
     * searchActive blocks speech while the search view is open. The three *Shown flags record
     * which singleton dialogs this screen opened, so teardown closes only those. ttsReady turns
     * true once the engine's onInit has applied its settings.
     */
    private boolean showComments, showNotes, showNumbers, searchActive, textSizeShown, notesShown, chapterShown, ttsReady;
    private LinearLayout navLayout;
    private TextView headerText, emptyText;
    private Dialog exitDialog;
    /**
     * bookId and chapter pick what is shown. chapterCount is the book's chapter total and
     * bookTotal the highest book id, read from prefs; both bound prev and next. verseNumber is the
     * 1-based verse to scroll to and highlight, with 0 meaning none. bookNumber is the database's
     * number for bookId, used for per-verse lookups. ttsIndex is the next cursor row to speak and
     * ttsCount the row count of the chapter being spoken.
     */
    private int baseRowColor, bookId, chapter, chapterCount, bookTotal, verseNumber, fromDaily, bookNumber, primaryTextColor, accentColor, highlightTextColor, ttsIndex, ttsCount, secondaryTextColor, backgroundId, nightMode, fontSize;
    private String bookName;
    private ImageView soundIcon, commentsIcon, notesIcon, numbersIcon;
    /**
     * startTts fills these from the default preferences before it builds the engine, and onInit
     * reads them back later, so they are fields rather than locals.
     */
    private String audioLang, audioVoices;
    private double speechRate;
    private double speechPitch;
    private BottomSheetDialog bottomSheet;
    private LinearLayout adContainer;
    /**
     * Counts steps through the ad chain. Each ad loader tries its network only while this is at
     * most 6 and otherwise drops to the web banner, so starting at 1 allows six increments before
     * the cutoff.
     */
    private int adAttempts = 1;
    /**
     * Full-screen overlay holding the loading spinner. onCreate adds it to the content root and
     * onLoadFinished hides it.
     */
    private RelativeLayout loadingLayout;
    /**
     * Kept from onCreateOptionsMenu so that toggleOption can retitle the comment, note and number
     * items. It stays null until the menu is created.
     */
    private Menu optionsMenu;
    private WebView webView;
    private NativeBannerAd facebookNativeBanner;
    private NativeAdLayout facebookAdContainer;

    private LinearLayout facebookAdLayout;
    private AdView admobBanner;
    private NativeAd admobNativeAd;
    private NativeAdView nativeAdView;
    private UtteranceProgressListener ttsListener;
    private ViewGroup rootView;
    private Runnable pendingRunnable;

    /**
     * Last step of the ad chain. It runs only when online and when the view with that id exists.
     * The WebView is shown with scripts, DOM storage, multiple windows and third-party cookies
     * enabled, then loads a page built from a string resource prefix, "a/", the package name and
     * ".banner.html".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (utils.isOnline(VersesActivity.this)) {
            webView = findViewById(R.id.oproduceAthali);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat up and software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                // setAcceptThirdPartyCookies exists only from Lollipop, so older releases skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with an http, https or market scheme go to utils.openUrl and are
                        // consumed, so they leave the view. A URL ending in ".banner.html", such
                        // as the banner page itself, or any other scheme returns false and keeps
                        // loading inside the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || (url.startsWith("market://"))) && !url.endsWith(".banner.html")) {
                            utils.openUrl(VersesActivity.this.context, url);
                            return true;
                        }
                        return false;
                    }

                });
                webView.loadUrl(getResources().getString(R.string.aafterRobbe) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * AdMob step of the chain, tried while adAttempts is at most 6. If AdMob is off in AppState or
     * the container is missing, it counts an attempt and moves to Facebook. If utils reports
     * format 1, it requests a native ad, and any other format goes straight to loadAdmobBanner.
     * Past six attempts, it goes to the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempts <= 6) {
            if (!AppState.admobEnabled || adContainer == null) {
                incrementAdAttempts();
                loadFacebookNative();
            } else {
                if (utils.getAdmobFormat(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.etrenchJoiada));
                    builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // isDestroyed exists only from API 17, so older releases check only
                            // finishing and configuration change. An ad that arrives while the
                            // screen is going away is destroyed at once and never shown.
                            boolean isDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }
                            if (isDestroyed || VersesActivity.this.isFinishing() || VersesActivity.this.isChangingConfigurations()) {
                                ad.destroy();
                                return;
                            }
                            // The previous native ad is destroyed before the field is replaced, so
                            // only one loaded ad is held at a time.
                            if (VersesActivity.this.admobNativeAd != null) {
                                VersesActivity.this.admobNativeAd.destroy();
                            }
                            VersesActivity.this.admobNativeAd = ad;
                            // The ad layout is inflated without a parent, filled by utils, and
                            // then replaces whatever the container held.
                            nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.rpaui_maced, null);
                            utils.populateNativeAdView(ad, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });
                    // Video creatives start muted.
                    VideoOptions videoOptions =
                            new VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build();
                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // The last known location from AppState is attached only when one exists. The
                    // banner request below does the same.
                    if (AppState.lastLocation != null) {
                        adRequestBuilder.setLocation(AppState.lastLocation);
                    }
                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        // A failed native request removes its view, counts an attempt and falls
                        // back to the AdMob banner.
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }
                    }).build();
                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }

            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Facebook step of the chain, tried while adAttempts is at most 6. It needs Facebook enabled
     * both by utils and in AppState, plus a container. Otherwise it counts an attempt and tries
     * AdMob native. With both networks off, starting at 1 goes Facebook→2, AdMob→3, Facebook→4,
     * AdMob→5, Facebook→6, AdMob→7, and the next Facebook call sees 7 and loads the web banner.
     */
    private void loadFacebookNative() {
        if (adAttempts <= 6) {
            if (utils.isFacebookEnabled(context) && AppState.facebookEnabled && adContainer != null) {
                facebookNativeBanner = new NativeBannerAd(context, getString(R.string.ocleansBeneat));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    // A load error removes the Facebook layout, counts an attempt and moves to
                    // AdMob native.
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(facebookAdLayout);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // If the field was cleared before this callback, the fill is logged as an
                        // error and the chain moves to AdMob without counting an attempt.
                        if (facebookNativeBanner == null) {
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdLayout);
                            loadAdmobNative();
                        } else {
                            // Views registered for an earlier fill are unregistered before the new
                            // layout is bound.
                            facebookNativeBanner.unregisterView();
                            facebookAdContainer = findViewById(R.id.ilifeImdgh);
                            facebookAdContainer.setVisibility(View.VISIBLE);
                            final LayoutInflater inflater = LayoutInflater.from(VersesActivity.this);
                            facebookAdLayout = (LinearLayout) inflater.inflate(R.layout.tihnp_father, facebookAdContainer, false);
                            if (facebookAdLayout == null || facebookAdContainer == null) {
                                return;
                            }
                            facebookAdContainer.addView(facebookAdLayout);

                            MediaView nativeAdIcon = facebookAdLayout.findViewById(R.id.vjudeaRemembe);
                            TextView nativeAdTitle = facebookAdLayout.findViewById(R.id.zratheYqrgb);
                            TextView nativeAdBody = facebookAdLayout.findViewById(R.id.kirmqxLevite);
                            Button nativeAdCallToAction = facebookAdLayout.findViewById(R.id.vclosesRaise);
                            nativeAdTitle.setText(facebookNativeBanner.getAdvertiserName());
                            nativeAdBody.setText(facebookNativeBanner.getAdBodyText());
                            nativeAdCallToAction.setText(facebookNativeBanner.getAdCallToAction());
                            // The options icon goes into its own container at index 0 after the
                            // container is cleared, so repeated fills don't stack icons.
                            final LinearLayout adChoicesContainer = findViewById(R.id.amagiciaMourn);
                            AdOptionsView adOptionsView = new AdOptionsView(VersesActivity.this, facebookNativeBanner, facebookAdContainer);
                            adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.fnxacmHumblin));
                            adOptionsView.setSingleIcon(true);
                            adOptionsView.setIconSizeDp(14);
                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);
                            // Icon, title, body and call-to-action are the clickable areas.
                            // registerViewForInteraction also takes the icon view as the ad's
                            // icon.
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdIcon);
                            clickableViews.add(nativeAdTitle);
                            clickableViews.add(nativeAdBody);
                            clickableViews.add(nativeAdCallToAction);
                            facebookNativeBanner.registerViewForInteraction(facebookAdLayout, nativeAdIcon, clickableViews);
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };
                facebookNativeBanner.loadAd(facebookNativeBanner.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());
            } else {
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }

    }

    /**
     * Flips the display flag chosen by switcher (1 comments, 2 notes, 3 numbers), recolours its
     * toolbar icon, retitles the matching menu item and saves the flag under its preference key.
     * Any other switcher value changes no flag but still rebuilds and reloads the list.
     */
    private void toggleOption(int switcher) {
        this.emptyText.setVisibility(View.GONE);
        final MenuItem comenItem;
        final MenuItem noteItem;
        final MenuItem numbersItem;
        // optionsMenu is null until onCreateOptionsMenu has run, so the three items stay null and
        // every retitle below is skipped.
        if (this.optionsMenu != null) {
            comenItem = this.optionsMenu.findItem(R.id.comen);
            noteItem = this.optionsMenu.findItem(R.id.note);
            numbersItem = this.optionsMenu.findItem(R.id.numbers);
        } else {
            noteItem = null;
            comenItem = null;
            numbersItem = null;
        }
        SharedPreferences.Editor editor;
        switch (switcher) {
            case 1:
                // Each toggle swaps between two colour resources on its icon and two title strings
                // on its menu item, one pair for on and one for off.
                if (showComments) {
                    showComments = false;
                    this.commentsIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
                    if (comenItem != null) {
                        comenItem.setTitle(getResources().getString(R.string.nplastForgot));
                    }
                } else {
                    showComments = true;
                    this.commentsIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                    if (comenItem != null) {
                        comenItem.setTitle(getResources().getString(R.string.mconceivSignif));
                    }
                }
                editor = prefs.edit();
                editor.putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // Notes can be toggled only when the database holds at least one note. With zero
                // notes a message is shown and showNotes and its preference stay unchanged. The
                // count cursor is closed as soon as it has been read.
                Cursor allNotes = bibleDb.getNotes();
                int noteCount = allNotes.getCount();
                allNotes.close();
                if (noteCount == 0) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gmorninConce)), "LONG", 2);
                } else {
                    if (showNotes) {
                        this.showNotes = false;
                        this.notesIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
                        if (noteItem != null) {
                            noteItem.setTitle(getResources().getString(R.string.fseiudBvetz));
                        }
                    } else {
                        this.showNotes = true;
                        this.notesIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                        if (noteItem != null) {
                            noteItem.setTitle(getResources().getString(R.string.cvxuyfAssura));
                        }
                    }
                    editor = prefs.edit();
                    editor.putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    this.showNumbers = false;
                    this.numbersIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.bmakingCarefu));
                    }
                } else {
                    this.showNumbers = true;
                    this.numbersIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.zansweThat));
                    }
                }
                editor = prefs.edit();
                editor.putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // createAdapter captures the three flags when it is created, so the adapter is rebuilt
        // rather than only notified. The search filter of the adapter it replaces is carried over.
        // The loader is then restarted to refill it.
        FilterQueryProvider filterProvider = this.cursorAdapter.getFilterQueryProvider();
        this.listView.setAdapter(this.cursorAdapter = createAdapter(showComments, showNotes, showNumbers));
        this.cursorAdapter.setFilterQueryProvider(filterProvider);
        LoaderManager.getInstance(this.activity).restartLoader(112, null, this);
        this.utils.animateView(this.listView, 650);
        this.cursorAdapter.notifyDataSetChanged();
    }

    /**
     * Queues the chapter on the shared engine, starting at cursor row ttsIndex. Each row queues
     * its subheading when present, followed by a 900 ms pause, and its text when present, tagged
     * "Chapter" and followed by an 800 ms pause. The "Chapter" tag is what lets onDone advance
     * ttsIndex. While the engine isn't ready or search is open, speech is refused with a toast.
     */
    private void speakChapter(Cursor cursor) {
        if (this.analytics != null) {
            this.analytics.logEvent(this.context, "Chapter", "TTS", this.bookName + " " + this.chapter);
        }
        if (ttsReady && !this.searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                final HashMap<String, String> paramsVerse = utteranceParams("Chapter");
                final HashMap<String, String> paramsHeader = utteranceParams("Header");
                final HashMap<String, String> paramsSmall = utteranceParams("Silence");
                if (utils.shouldShowSpeechNotice(context)) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.timmediaFaith)), "SHORT", 4);
                }
                // The icon keeps this colour until onDone restores it after the last row or a stop
                // handler resets it.
                this.soundIcon.setColorFilter(getResources().getColor(R.color.abrvgqMutter));
                // The book and chapter header and a 1000 ms pause are queued only at ttsIndex 0. A
                // chapter resumed mid-way therefore starts directly at the next verse.
                if (this.ttsIndex == 0) {
                    ttsRef.get().speak(this.bookName + " " + this.chapter, TextToSpeech.QUEUE_ADD, paramsHeader);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSmall);
                }
                // A null or closed cursor returns here, after the header has already been queued.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }
                // ttsCount is the full row count, not the rows left. With 10 rows and ttsIndex 3,
                // rows 3 to 9 are queued and ttsCount is 10.
                this.ttsCount = cursor.getCount();
                String subheader;
                String text;
                if (cursor.moveToPosition(this.ttsIndex)) {
                    do {
                        // The numero column must hold an integer; anything else throws
                        // NumberFormatException out of this loop.
                        int numVer = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                        subheader = bibleDb.getSubheading(bookNumber, this.chapter, numVer);
                        if (subheader != null && !subheader.equals("")) {
                            ttsRef.get().speak(subheader, TextToSpeech.QUEUE_ADD, null);
                            ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSmall);
                        }
                        text = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                        if (text != null && !text.equals("")) {
                            ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, paramsVerse);
                            ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsSmall);
                        }
                    }
                    while (cursor.moveToNext());
                }
                ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, paramsVerse);
            }
        } else {
            Toast.makeText(this.activity, getResources().getStringArray(R.array.bworkeEnough)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops current and queued speech but keeps the engine. ttsReady and ttsIndex stay as they
     * are, so the next chapter play reuses the engine and resumes at the saved row.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * AdMob banner step, tried while adAttempts is at most 6. When AdMob is off or the container
     * is missing, it goes straight to Facebook without counting an attempt. Otherwise it adds a
     * banner sized by utils to the centred container and loads it.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (!AppState.admobEnabled || adContainer == null) {
                loadFacebookNative();
            } else {
                admobBanner = new AdView(context);
                admobBanner.setAdSize(utils.getAdSize(context, activity));
                admobBanner.setAdUnitId(getString(R.string.sdrainWell));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                if (AppState.lastLocation != null) {
                    builder.setLocation(AppState.lastLocation);
                }
                AdRequest adRequest = builder.build();
                adContainer.addView(admobBanner);
                admobBanner.loadAd(adRequest);
                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    // A failed banner is removed from the container, counted, and the chain moves
                    // on to Facebook.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adContainer.removeView(admobBanner);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + loadAdError.toString());
                        incrementAdAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdImpression() {
                    }
                });
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Builds the HashMap parameter form taken by speak and playSilence, carrying only an utterance
     * id. The ids used are "Chapter", "Verse", "Header" and "Silence", and onDone acts only on the
     * first two.
     */
    private HashMap<String, String> utteranceParams(String utteranceId) {

        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * Stops and shuts down the shared engine and drops the reference. ttsReady is not cleared, but
     * the play handlers also test ttsRef, so after a release the next play goes through startTts
     * and builds a new engine.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (this.soundIcon != null) {
            this.soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        }
    }

    /**
     * Shows a progress dialog, reads the voice settings and builds a new engine. Once onInit
     * succeeds, it runs the requested action: switcher 1 speaks the chapter from the adapter's
     * cursor, 2 speaks the given verse, and any other value only dismisses the dialog. A null or
     * empty verseNum selects the chapter title for the dialog; otherwise the verse title is used.
     */
    private void startTts(final int switcher, final String verse, final String verseNum) {
        progressDialog = new ProgressDialog(context);
        if (verseNum == null || verseNum.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.smasterCrosse));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.xnorthPerish));
        }
        progressDialog.setMessage(getResources().getString(R.string.qeijnpAbinad));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The dialog is not shown on a screen that is already finishing.
        if (this.activity != null && !this.activity.isFinishing()) {
            progressDialog.show();
        }
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The language falls back to a string resource. pref_audio_voices has no default, and null
        // skips voice selection in onInit.
        audioLang = pref.getString("pref_audio_lang", getString(R.string.qfurtherOvert));
        audioVoices = pref.getString("pref_audio_voices", null);
        speechRate = pref.getInt("pref_audio_speed", 0);
        speechPitch = pref.getInt("pref_audio_voice", 0);
        // Rate and pitch are stored in tenths, with 0 meaning unset. Unset rate becomes 1.1 and
        // unset pitch 0.8; a stored speed of 15 gives rate 1.5 and a stored voice value of 10
        // gives pitch 1.0.
        speechRate = (speechRate == 0) ? 1.1 : (double) ((float) speechRate / 10);
        speechPitch = (speechPitch == 0) ? 0.8 : (double) ((float) speechPitch / 10);
        // The engine is built on the application context with the "com.google.android.tts" package
        // requested. onInit runs later, so speech waits for ttsReady. An engine left from an
        // earlier start, of this screen or another, is shut down first.
        releaseTts();
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Only SUCCESS and ERROR are handled; any other status leaves ttsReady and the
                // dialog as they are.
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        // ttsRef is checked again because releaseTts may have run between
                        // construction and this callback.
                        if (ttsRef != null && ttsRef.get() != null) {
                            ttsRef.get().setLanguage(new Locale(audioLang));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        // A saved voice is a semicolon-separated record: 0 name, 1 a
                        // language_country locale, 2 quality, 3 latency, 4 network flag, 5 a
                        // bracketed comma list of features. "v;en_US;400;200;false;[a,b]" gives
                        // locale en_US and features {a, b}. The record is used only from Lollipop
                        // up, since the Voice API starts there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";")) {
                            String[] voiceSet = audioVoices.split(";");
                            String voiceLang = voiceSet[1];
                            String[] voiceLocale = voiceLang.split("_");
                            String features = voiceSet[5].substring(1, voiceSet[5].length() - 1);//remove brackets
                            String[] featuresArray = features.split(",");//split features
                            Set<String> hashSet = new HashSet<>(Arrays.asList(featuresArray));//convert array to set
                            // If the name contains "male", that word joins the feature set;
                            // otherwise "female" is tested.
                            if (voiceSet[0].contains("male")) {
                                hashSet.add("male");
                            } else if (voiceSet[0].contains("female")) {
                                hashSet.add("female");
                            }
                            Voice savedVoice = new Voice(voiceSet[0],
                                    new Locale(voiceLocale[0], voiceLocale[1]),
                                    Integer.parseInt(voiceSet[2]),
                                    Integer.parseInt(voiceSet[3]),
                                    Boolean.parseBoolean(voiceSet[4]),
                                    hashSet);
                            if (ttsRef != null && ttsRef.get() != null) {
                                ttsRef.get().setVoice(savedVoice);
                            }
                        }
                        // ttsReady turns true only after language, pitch, rate and voice are
                        // applied, so any play that checks it uses the configured engine.
                        ttsReady = true;
                        if (switcher == 1) { //for chapter
                            speakChapter(cursorAdapter.getCursor());
                        } else if (switcher == 2) {//for verse
                            speakVerse(verse, verseNum);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (java.lang.NullPointerException ex) {
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // An init error clears ttsReady, closes the dialog and shows the same toast
                    // used when speech is refused.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.bworkeEnough)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        // The progress listener is set on the new engine straight away, without waiting for
        // onInit. The field keeps a reference that onPause and onStop clear.
        if (ttsRef != null && ttsRef.get() != null) {

            ttsRef.get().setOnUtteranceProgressListener(ttsListener = new UtteranceProgressListener() {
                // A start or range callback closes the progress dialog, so the spinner stays up
                // until audio begins.
                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }

                // Progress callbacks arrive off the main thread, so the icon change is posted to
                // the list view. Each finished verse of the chapter ("Chapter") moves ttsIndex up
                // by one row; headers and pauses leave it. A finished "Verse" utterance, or the
                // last row of the chapter, puts the index back to 0 and restores the icon colour.
                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();
                    // With ttsCount 3, finishing rows 0 and 1 moves ttsIndex to 1 and then 2.
                    // Finishing row 2 makes ttsIndex + 1 equal ttsCount, so the else branch resets
                    // the index to 0.
                    if (utteranceId.equals("Chapter") && ttsIndex + 1 != ttsCount) {
                        ttsIndex += 1;
                    } else if (utteranceId.equals("Chapter") || utteranceId.equals("Verse")) {
                        listView.post(new Runnable() {
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        ttsIndex = 0;
                    }
                }

                // An utterance error resets chapter progress to row 0 and clears ttsReady, so the
                // next play goes back through startTts.
                @Override
                public void onError(String utteranceId) {
                    ttsIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.bworkeEnough)[0], Toast.LENGTH_LONG).show();
                }

            });
        }
    }

    /**
     * Builds the screen in order: window and action bar, preferences, ads, colours and intent
     * extras, then the list with its loading overlay and loader, then the database. The database
     * is opened before createAdapter because getView queries it for every row. Toolbar buttons,
     * the row click, the search filter and the swipe handler come last.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sandals_rephaim);
        // context and activity both refer to this screen. The anonymous handlers below use them.
        context = this;
        activity = this;
        // The settings and defaults setup runs once per process, guarded by flags in AppState.
        if (!AppState.settingsInitialized) {
            utils.applySettings(this.getApplicationContext());
        }
        if (!AppState.defaultsInitialized) {
            utils.initDefaults(this.context.getApplicationContext());
        }
        // The default title is replaced by an inflated custom view. Its text view, headerText,
        // shows the book and chapter and opens the chapter dialog when tapped.
        final ActionBar actionBar = getSupportActionBar();
        utils.setupWindow(this.context, this.getWindow());
        rootView = findViewById(android.R.id.content);
        this.navLayout = findViewById(R.id.qparalytComfo);
        this.adContainer = findViewById(R.id.yconcubiAllegia);
        this.emptyText = findViewById(android.R.id.empty);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final LayoutInflater inflater = LayoutInflater.from(this);
            final View v = inflater.inflate(R.layout.happen_house, null);
            this.headerText = v.findViewById(R.id.hgjncfImage);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Preferences are read through utils with this class's simple name. Display flags default
        // to true, font size and book total to 0, and night mode to MODE_NIGHT_NO.
        prefs = utils.getPreferences(context, getClass().getSimpleName());
        fontSize = prefs.getInt("fontSize", 0);
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        prefs.getInt("ShorcutInstalled", 0);
        prefs.getInt("numRun", 0);
        AppState.launchCount++;
        // textKey goes into AppState because navigateChapter passes it to utils.decode for book
        // names. "DEFAULT" is used when none is saved.
        AppState.textKey = prefs.getString("paztrjcniVain", "DEFAULT");
        // The interstitial is requested only when no purchase is recorded.
        if (!isPurchased) {
            utils.loadInterstitial(context, activity);
        }
        if (analytics != null) {
            analytics.logScreen(VersesActivity.this, "Verses");
        }
        LinearLayout layoutContent = findViewById(R.id.contenido);
        // Ads load only when online and neither noBanner nor isPurchased is set. utils chooses
        // where the chain starts: 1 Facebook native, 2 AdMob native, 3 the web banner directly. 0
        // empties and hides the container and removes the content padding, then still starts the
        // Facebook step.
        if (utils.isOnline(context) && !noBanner && !isPurchased) {
            switch (utils.getAdClient(this)) {
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        layoutContent.setPadding(0, 0, 0, 0);
                    }
                    loadFacebookNative();
                    break;
            }


        }
        // With noBanner or a purchase, the container is hidden and the content padding removed
        // whatever the connection state.
        if (noBanner || isPurchased) {
            adContainer.setVisibility(View.GONE);
            layoutContent.setPadding(0, 0, 0, 0);
        }
        baseRowColor = getResources().getColor(R.color.newpxtMade);
        primaryTextColor = getResources().getColor(R.color.abrvgqMutter);
        accentColor = getResources().getColor(R.color.fnxacmHumblin);
        highlightTextColor = getResources().getColor(R.color.ufellowsWasted);
        secondaryTextColor = getResources().getColor(R.color.csafelCustod);
        // Night mode from preferences is applied app-wide through AppCompatDelegate.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        final Bundle extras = getIntent().getExtras();
        // Extras read here are Book, Chap, Ver, ChapQuant, BookName and Daily. A missing int reads
        // as 0 and a missing BookName as null.
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapter = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            fromDaily = extras.getInt("Daily");
            // When opened with Daily 1, the screen records this chapter as the last one read in
            // the book and this book as the last book. It also cancels the notification with the
            // id used here.
            if (fromDaily == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapter));
                editor.putInt("lastBook", bookId);
                editor.apply();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }
        // Text filtering feeds the search. Single choice lets a tapped row stay selected.
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(this.scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.vtrafficProstr);
        // The spinner is both the list's empty view and the child of a full-size overlay added to
        // the content root. The overlay covers the list until onLoadFinished hides it.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.newpxtMade));
        ProgressBar loadingSpinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingSpinner.setLayoutParams(layoutParams);
        loadingSpinner.setIndeterminate(true);
        listView.setEmptyView(loadingSpinner);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(100, 100);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(loadingSpinner, relativeParams);
        rootView.addView(loadingLayout);
        // The cursor from this loader arrives in onLoadFinished, which swaps it into
        // cursorAdapter.
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        bibleDb = BibleDatabase.getInstance(context);
        bibleDb.open();
        headerText.setText(MessageFormat.format("{0} {1}", this.bookName, this.chapter));

        // bookNumber, not bookId, is what the subheading, commentary and note lookups take.
        bookNumber = bibleDb.getBookNumber(bookId);
        listView.setAdapter(cursorAdapter = createAdapter(showComments, showNotes, showNumbers));
        // The scroll is posted so it runs after the list has been laid out. Rows are 0-based, so
        // verse 5 scrolls to position 4. Exceptions from the scroll are swallowed.
        if (verseNumber != 0) {
            listView.post(new Runnable() {
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (final Exception ignored) {
                    }
                }
            });
        }

        ImageView home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(VersesActivity.this, HomeActivity.class);
                startActivity(i);

            }
        });
        ImageView prev = findViewById(R.id.prev);
        ImageView next = findViewById(R.id.next);
        // Previous is dimmed only on chapter 1 of book 1, and next only on the last chapter of
        // book bookTotal. These are the two places where navigateChapter returns without opening
        // anything.
        if (this.bookId == 1 && this.chapter == 1) {
            prev.setColorFilter(getResources().getColor(R.color.lvanityFxiud));
        } else {
            prev.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        }
        if (this.bookId == bookTotal && this.chapter == chapterCount) {
            next.setColorFilter(getResources().getColor(R.color.lvanityFxiud));
        } else {
            next.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        }
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });
        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        // A tap while speaking stops speech. Otherwise it speaks with the ready engine, or builds
        // one with switcher 1 so that onInit speaks the chapter.
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                        speakChapter(cursorAdapter.getCursor());
                    } else {
                        startTts(1, "", "");
                    }
                }
            }
        });

        this.commentsIcon = findViewById(R.id.comments);
        // When this string resource equals "0", the comments icon is hidden and no click handler
        // is attached. The notes icon below follows the same rule with its own resource.
        if (getResources().getString(R.string.zcircumcPeaby).equals("0")) {
            this.commentsIcon.setVisibility(View.GONE);
        } else {
            if (showComments) {
                this.commentsIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
            } else {
                this.commentsIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
            }
            this.commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(1);
                }
            });
        }

        this.notesIcon = findViewById(R.id.notes);
        if (getResources().getString(R.string.gjfnqSundial).equals("0")) {
            notesIcon.setVisibility(View.GONE);
        } else {
            if (showNotes) {
                this.notesIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
            } else {
                this.notesIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
            }
            this.notesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleOption(2);
                }
            });
        }

        this.numbersIcon = findViewById(R.id.numbers);
        if (showNumbers) {
            this.numbersIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        } else {
            this.numbersIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
        }
        this.numbersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOption(3);
            }
        });

        ImageView textSize = findViewById(R.id.text);
        textSize.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        textSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Click", "Font");
                TextSizeDialog.INSTANCE.show(context, verseNumber, bookId, chapter, chapterCount, bookName, fromDaily);
                textSizeShown = true;
            }
        });

        registerForContextMenu(listView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tap marks or unmarks the verse, keyed by the row id. getView sets a plain colour
            // on every row, which is why the background casts to ColorDrawable. An unmarked row
            // ("0") opens the colour picker; any other mark is cleared to 0 and the row animated
            // back to the base colour. The loader restarts in both cases.
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
                currentCursor = (Cursor) cursorAdapter.getItem(position);
                if (currentCursor != null) {
                    final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) view.getTag();
                    final String textBody = String.valueOf(holder.primaryText.getText());
                    final String verseNum = String.valueOf(holder.verseNumber.getText());
                    final String verse = String.valueOf(id);
                    String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    final int currentColor = ((ColorDrawable) view.getBackground()).getColor();
                    if (mark.equals("0")) {
                        showColorPicker(verse, position, currentColor, verseNum, textBody);

                    } else {
                        bibleDb.toggleMark(verse, 0);
                        utils.animateBackground(context, view, currentColor, baseRowColor, 300, fromDaily);
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qgroupsMaaca)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, VersesActivity.this);
                }
            }
        });

        cursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // An empty constraint returns the adapter's current cursor, one character reloads the
            // whole chapter, and two or more search within it. For example "l" lists every verse,
            // while "lo" returns only the matches.
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return cursorAdapter.getCursor();
                } else if (constraint.length() > 1) {
                    return bibleDb.searchVerses(bookId, chapter, constraint.toString());
                } else {
                    return bibleDb.getChapterVerses(bookId, chapter);
                }

            }
        });

        this.headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChapterDialog.INSTANCE.show(context, bookId, chapterCount, bookName);
                chapterShown = true;
            }
        });
        // A right swipe goes to the previous chapter and a left swipe to the next. A downward swipe
        // shows the nav bar and an upward swipe hides it.
        listView.setOnTouchListener(new SwipeListener(context) {
            public void onSwipeDown() {
                navLayout.setVisibility(View.VISIBLE);
            }

            public void onSwipeRight() {
                navigateChapter("prev");
            }

            public void onSwipeLeft() {
                navigateChapter("next");
            }

            public void onSwipeUp() {
                navLayout.setVisibility(View.GONE);
            }

        });
        // Background id passed to the share-as-image screen in its extras.
        this.backgroundId = utils.getImageBackground(context);
    }


    /**
     * Builds the long-press menu from the row's holder. Copy commentary is hidden when its feature
     * string is "0", or when the comment is empty or equals the text of a string resource. The
     * note item is retitled and a copy-note item 7777 added when a note is shown. WhatsApp sharing
     * appears only when installed, and the favourite and mark titles follow the flag and the row
     * colour.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(R.menu.prophe_almig, menu);
        final MenuItem favoriteMenu = menu.findItem(R.id.fav);
        final MenuItem markMenu = menu.findItem(R.id.mark);
        final MenuItem shareToWhatsapp = menu.findItem(R.id.whats);
        final MenuItem noteMenu = menu.findItem(R.id.note);
        final MenuItem copyComment = menu.findItem(R.id.copycom);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout layout = (LinearLayout) info.targetView;
        final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) layout.getTag();
        final TextView commentHolder = holder.commentText;
        final TextView noteHolder = holder.noteText;
        final String comment = String.valueOf(commentHolder.getText());
        final String verse = String.valueOf(info.id);
        final String note = String.valueOf(noteHolder.getText());
        if (getResources().getString(R.string.zcircumcPeaby).equals("0")) {
            copyComment.setVisible(false);
        }
        if (comment.equals("") || comment.contentEquals(this.context.getResources().getText(R.string.pplundWildern))) {
            copyComment.setVisible(false);
        }

        if (getResources().getString(R.string.gjfnqSundial).equals("0")) {
            noteMenu.setVisible(false);
        } else {
            if (!note.equals("") && !note.contentEquals(this.context.getResources().getText(R.string.abenaiaStands))) {
                noteMenu.setTitle(getResources().getText(R.string.gimmorAllow));
                // Item 7777 is handled in onContextItemSelected by copying the note text to the
                // clipboard.
                menu.add(0, 7777, 9, this.context.getResources().getText(R.string.wgivingWsqxe));
            }
        }
        shareToWhatsapp.setVisible(utils.isWhatsAppInstalled(this.context));
        if (bibleDb.isFlagged(verse)) {
            favoriteMenu.setTitle(getResources().getText(R.string.kpointHurried));
        }
        // The mark title depends only on whether the row's colour equals baseRowColor, not on the
        // mark stored in the database.
        if (((ColorDrawable) layout.getBackground()).getColor() == baseRowColor) {
            markMenu.setTitle(getResources().getText(R.string.oherselReproac));
        } else {
            markMenu.setTitle(getResources().getText(R.string.zwalkedTertu));
        }

    }

    private void incrementAdAttempts() {
        adAttempts += 1;
    }

    /**
     * Returns an adapter with no cursor yet. It maps numero and texto to the number and verse
     * views and registers a content observer. The three parameters are captured by getView, and
     * the live show* fields are read alongside them. Commentary and notes show only when both the
     * captured and the live flag are on. Numbers are hidden only when both are off.
     */
    public VerseCursorAdapter createAdapter(boolean hasComments, boolean hasNotes, boolean hasNumbers) {

        final String[] from = {"numero", "texto"};
        final int[] to = {R.id.gopeninPerceiv, R.id.kkzcoqNvfuj};
        return new VerseCursorAdapter(context, R.layout.firstb_mounta, null, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                currentCursor = getCursor();
                final View row = super.getView(position, convertView, parent);
                viewHolder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
                final TextView verses = viewHolder.primaryText;
                final TextView numbers = viewHolder.verseNumber;
                final TextView comment = viewHolder.commentText;
                final TextView note = viewHolder.noteText;
                final TextView subHeader = viewHolder.subheadingText;
                final ImageView moveButton = viewHolder.leftIcon;
                final ImageView shareButton = viewHolder.rightIcon;
                final String verse = String.valueOf(verses.getText());
                // The base adapter binds texto as plain text, and it is re-parsed here as HTML.
                verses.setText(Html.fromHtml(verse));
                moveButton.setColorFilter(context.getResources().getColor(R.color.fnxacmHumblin));
                shareButton.setColorFilter(context.getResources().getColor(R.color.japartKeturah));
                // super.getView moves the adapter's cursor to this position before binding, so
                // mark and bis read from currentCursor here belong to this row.
                final String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                int numVer = Integer.parseInt(numbers.getText().toString());
                // rowId is the verse key the note view passes to NoteManager.
                final int rowId = (int) cursorAdapter.getItemId(position);
                // A subheading shows only when this feature string is "1" and the database returns
                // one for the verse. Otherwise the view is hidden, which also clears it on
                // recycled rows.
                if (context.getResources().getString(R.string.dfaithfAvotr).equals("1")) {
                    String subheading = bibleDb.getSubheading(bookNumber, chapter, numVer);
                    if (subheading != null) {
                        subHeader.setVisibility(View.VISIBLE);
                        subHeader.setText(subheading);
                    } else {
                        subHeader.setVisibility(View.GONE);
                    }
                } else {
                    subHeader.setVisibility(View.GONE);
                }
                // A recycled row still holds the commentary and note of the verse it showed before.
                // Both are cleared, because the context menu reads them to offer and copy them.
                comment.setText("");
                if (context.getResources().getString(R.string.zcircumcPeaby).equals("1") && hasComments) {
                    // The link movement method makes links in the commentary HTML respond to taps.
                    comment.setMovementMethod(TextLinkMovement.create());
                    String commentText = bibleDb.getCommentary(bookNumber, chapter, numVer);
                    if (commentText != null && showComments) {
                        comment.setVisibility(View.VISIBLE);
                        comment.setText(Html.fromHtml(commentText));
                    } else {
                        comment.setVisibility(View.GONE);
                    }
                } else {
                    comment.setVisibility(View.GONE);
                }
                note.setText("");
                if (context.getResources().getString(R.string.gjfnqSundial).equals("1") && hasNotes) {
                    String text = bibleDb.getNoteText(bookNumber, chapter, numVer);
                    if (text != null && showNotes) {
                        note.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, so "text|rest" displays
                        // "text".
                        String[] parts = text.split("\\|");
                        text = parts[0];
                        note.setText(text);
                    } else {
                        note.setVisibility(View.GONE);
                    }
                } else {
                    note.setVisibility(View.GONE);

                }
                // An unmarked target verse opened from the daily entry gets inverted colours:
                // accent background and base-colour text. Otherwise the normal scheme applies. A
                // marked row then takes the colour named by its mark index, with alternate detail
                // colours in night mode, and an unmarked target verse gets its own highlight
                // colour.
                if (fromDaily == 1 && numVer == verseNumber && mark.equals("0")) {
                    row.setBackgroundColor(accentColor);
                    verses.setTextColor(baseRowColor);
                    numbers.setTextColor(highlightTextColor);
                    moveButton.setColorFilter(highlightTextColor);
                    subHeader.setTextColor(highlightTextColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.idesolDiscon));
                } else {
                    row.setBackgroundColor(baseRowColor);
                    verses.setTextColor(primaryTextColor);
                    numbers.setTextColor(accentColor);
                    moveButton.setColorFilter(accentColor);
                    subHeader.setTextColor(secondaryTextColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.japartKeturah));
                    // mark must be an integer string, since it is parsed before the "0" test.
                    // Values other than 0 index the colour names kept by utils.
                    int colorIndex = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        row.setBackgroundColor(utils.getColorByName(context, utils.getColorName(colorIndex)));
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            subHeader.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                            shareButton.setColorFilter(context.getResources().getColor(R.color.abrvgqMutter));
                            moveButton.setColorFilter(context.getResources().getColor(R.color.ufellowsWasted));
                            numbers.setTextColor(context.getResources().getColor(R.color.ufellowsWasted));
                        }
                    } else {
                        row.setBackgroundColor((numVer == verseNumber) ? getResources().getColor(R.color.rlargeRqgbk) : baseRowColor);
                    }

                }
                // A bis value of "1" sets the verse in italics. Any other value resets it to
                // normal, which recycled rows need.
                if (bis.equals("1")) {
                    verses.setTypeface(null, Typeface.ITALIC);
                } else {
                    verses.setTypeface(null, Typeface.NORMAL);
                }
                if (!showNumbers && !hasNumbers) {
                    numbers.setWidth(utils.dpToPx(context, 10));
                    numbers.setVisibility(View.INVISIBLE);
                }

                // Tapping the note opens NoteManager for this verse's row id and records that it
                // was shown.
                note.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        NoteManager.INSTANCE.show(context, rowId, 0);
                        notesShown = true;
                    }
                });

                moveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });
                // Shares this verse through the Facebook share dialog. The quote comes from
                // buildShareText and the content link is the store page with the package name as
                // referrer term, using the number and text captured for this binding.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String fbShareText = utils.buildShareText(context, "FB", bookName, String.valueOf(chapter), String.valueOf(numVer), verse);
                        if (analytics != null)
                            analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbShareText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareHelper = new ShareDialog(VersesActivity.this);
                        shareHelper.show(content);

                    }
                });

                return row;
            }
        };
    }

    /**
     * Handles the long-press menu for the row given in the menu info. Number, text, comment and
     * note are read from the row's holder as displayed. Three share texts are built up front, for
     * Facebook, WhatsApp and everything else, before the item id picks the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        currentCursor = cursorAdapter.getCursor();
        if (currentCursor.getCount() == 0 || currentCursor == null)
            return super.onContextItemSelected(item);
        LinearLayout row = (LinearLayout) info.targetView;
        final VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
        final TextView numberView = holder.verseNumber;
        final TextView bodyView = holder.primaryText;
        final TextView commentView = holder.commentText;
        final TextView noteView = holder.noteText;
        // The adapter row id from info.id is the verse key for marks, flags and notes. verseNum
        // holds the displayed verse number.
        final String verse = String.valueOf(info.id);
        final String verseNum = String.valueOf(numberView.getText());
        final String textSource = String.valueOf(bodyView.getText());
        final String comment = String.valueOf(commentView.getText());
        final String note = String.valueOf(noteView.getText());
        final String fbShareText = utils.buildShareText(context, "FB", bookName, String.valueOf(chapter), verseNum, textSource);
        final String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNum, textSource);
        final String waShareText = utils.buildShareText(context, "WA", bookName, String.valueOf(chapter), verseNum, textSource);
        switch (item.getItemId()) {
            case R.id.listen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Listen");
                }
                // Listen mirrors the sound icon for one verse. If speaking, it stops; otherwise
                // the ready engine speaks the verse, or switcher 2 makes onInit speak it after the
                // engine is built.
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null)
                        speakVerse(textSource, verseNum);
                    else
                        startTts(2, textSource, verseNum);
                }
                return true;
            case R.id.mark:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Mark");
                // Same mark logic as the row tap, except the unmark animation gets 0 in place of
                // fromDaily.
                int currentColor = ((ColorDrawable) row.getBackground()).getColor();
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                if (mark.equals("0")) {
                    showColorPicker(verse, position, currentColor, verseNum, textSource);
                } else {
                    bibleDb.toggleMark(verse, 0);
                    utils.animateBackground(context, row, currentColor, baseRowColor, 300, 0);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.qgroupsMaaca)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, VersesActivity.this);
                return true;
            case R.id.share:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Share");
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.idontClothed));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.rbondagePerhap)));
                return true;
            case R.id.face:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(fbShareText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                ShareDialog shareHelper = new ShareDialog(VersesActivity.this);
                shareHelper.show(content);
                return true;
            case R.id.whats:
                if (utils.isWhatsAppInstalled(context)) {
                    try {
                        if (this.analytics != null)
                            this.analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, waShareText);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ex) {
                        // WhatsApp not installed.
                    }
                }
                return true;
            case R.id.fav:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Favorites");
                // The boolean from toggleFlag picks between the two messages. The loader restart
                // redraws the row with its new flag.
                if (bibleDb.toggleFlag(verse)) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT", 1);
                } else {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT", 1);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            case R.id.note:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Notes");
                // The row id string is parsed back into the int that NoteManager takes.
                NoteManager.INSTANCE.show(context, Integer.parseInt(verse),0 );
                notesShown = true;
                return true;
            case 7777:
                ClipboardManager noteClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (noteClipboard != null) {
                    noteClipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), note));
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                }
                return true;
            case R.id.copy:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), shareText));
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
                if (!comment.equals("")) {
                    ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clip != null) {
                        clip.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                    }
                }
                return true;
            // Starts the image-share screen with the verse text and number plus this screen's
            // book, chapter, chapter count and background. The current time is set as the intent
            // action.
            case R.id.share_as_img:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                final Intent intent = new Intent(context, CalleScourge.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", textSource);
                intent.putExtra("b_name", bookName);
                // The displayed verse number must parse as an integer.
                intent.putExtra("v_number", Integer.parseInt(verseNum));
                intent.putExtra("c_number", chapter);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", backgroundId);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Opens the colour bottom sheet for one verse. onBottomMenuClick receives only the tapped view
     * and reads the verse id, list position, current row colour, number and text back from these
     * ver_* keys, so they are saved first. Pre-Lollipop devices get a different layout. The sheet
     * is kept in bottomSheet so pause, resume and navigation can close it.
     */
    public void showColorPicker(final String verse, final int position, final int currentColor, final String number, final String text) {
        runOnUiThread(new Runnable() {
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verse);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", currentColor);
                editor.putString("ver_number", number);
                editor.putString("ver_text", text);
                editor.apply();
                int layout = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.desir_israe : R.layout.establi_nation;
                View view = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(VersesActivity.this);
                bottomSheet.setContentView(view);
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Queues one verse: a header of book, chapter and verse number, a 1000 ms pause, the
     * subheading and a 900 ms pause when present, then the text tagged "Verse", which makes onDone
     * reset ttsIndex and the icon. It is refused with a toast when the engine isn't ready, search
     * is open, or there is no engine. numVer must parse as an integer.
     */
    public void speakVerse(final String verse, final String numVer) {
        if (!ttsReady || searchActive || ttsRef == null || ttsRef.get() == null) {
            Toast.makeText(this.activity, this.getResources().getStringArray(R.array.bworkeEnough)[0], Toast.LENGTH_LONG).show();
        } else {
            final HashMap<String, String> paramsVerse = utteranceParams("Verse");
            final HashMap<String, String> paramsHeader = utteranceParams("Header");
            final HashMap<String, String> paramsSmall = utteranceParams("Silence");
            if (utils.shouldShowSpeechNotice(context)) {
                utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.timmediaFaith)), "SHORT", 4);
            }
            this.soundIcon.setColorFilter(getResources().getColor(R.color.abrvgqMutter));
            ttsRef.get().speak(this.bookName + " " + this.chapter + " " + numVer, TextToSpeech.QUEUE_ADD, paramsHeader);
            ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSmall);
            String subheading = bibleDb.getSubheading(bookNumber, this.chapter, Integer.parseInt(numVer));
            if (subheading != null && !subheading.equals("")) {
                ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSmall);
            }

            ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, paramsVerse);
            ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, paramsVerse);
        }
    }

    /**
     * Hides the loading overlay and swaps in the new cursor. A null result leaves the current
     * cursor in place.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null) {
            cursorAdapter.swapCursor(data);
        }
    }

    /**
     * Up goes through onBackPressed, so it also releases speech and counts toward the exit dialog.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Moves a chapter by starting a new copy of this screen with Book, Chap, ChapQuant and
     * BookName extras. Ver is not passed, so the new screen has no target verse. Speech stops and
     * the colour sheet closes first. The chapter about to show is saved under "last" plus its book
     * name. A screen opened from the daily entry finishes itself, while others stay on the back
     * stack. Any other flag only closes the sheet.
     */
    public void navigateChapter(String flag) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        SharedPreferences.Editor editor;
        Intent intent;
        int forward = 0;
        int backward = 0;
        switch (flag) {
            case "prev":
                stopSpeech();
                if (chapter != 1) {
                    editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapter - 1));
                    editor.apply();
                    intent = new Intent(VersesActivity.this, VersesActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapter - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (fromDaily != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // At chapter 1 of book 5, backward is 4 and book 4 opens at its last chapter,
                    // its chapter count from the database. At book 1, backward is 0 and nothing
                    // opens.
                    backward = bookId - 1;
                    if (backward != 0) {
                        String newBookName = utils.decode(bibleDb.getBookName(backward), AppState.textKey);
                        int newChapterCount = bibleDb.getChapterCount(backward);
                        editor = prefs.edit();
                        editor.putString("last" + newBookName, String.valueOf(newChapterCount));
                        editor.apply();
                        intent = new Intent(VersesActivity.this, VersesActivity.class);
                        intent.putExtra("Book", backward);
                        intent.putExtra("Chap", newChapterCount);
                        intent.putExtra("ChapQuant", newChapterCount);
                        intent.putExtra("BookName", newBookName);
                        if (fromDaily != 0) {
                            finish();
                        }
                        startActivity(intent);
                    } else {
                        return;
                    }

                }
                // Applied after startActivity so that the slide belongs to this launch. The early
                // return skips it.
                overridePendingTransition(R.anim.choice_passove, R.anim.percei_jerusa);
                break;
            case "next":
                stopSpeech();
                if (chapter != chapterCount) {
                    editor = prefs.edit();
                    editor.putString("last" + bookName, String.valueOf(chapter + 1));
                    editor.apply();
                    intent = new Intent(VersesActivity.this, VersesActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapter + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    if (fromDaily != 0) {
                        finish();
                    }
                    startActivity(intent);

                } else {
                    forward = bookId + 1;
                    // Past the last chapter, forward opens the next book at chapter 1. When bookId
                    // equals bookTotal, forward exceeds it and nothing opens.
                    if (!(forward > bookTotal)) {
                        String newBookName = utils.decode(bibleDb.getBookName(forward), AppState.textKey);
                        int newChapterCount = bibleDb.getChapterCount(forward);
                        editor = prefs.edit();
                        editor.putString("last" + newBookName, String.valueOf(1));
                        editor.apply();
                        intent = new Intent(VersesActivity.this, VersesActivity.class);
                        intent.putExtra("Book", forward);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", newChapterCount);
                        intent.putExtra("BookName", newBookName);
                        if (fromDaily != 0) {
                            finish();
                        }
                        startActivity(intent);

                    } else {
                        return;
                    }

                }
                overridePendingTransition(R.anim.battle_zophim, R.anim.abando_written);
                break;
        }

    }

    /**
     * Detaches the adapter's cursor when the loader resets and closes the one it returns.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (this.cursorAdapter != null) {
            final Cursor old = cursorAdapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    /**
     * Each back press releases the speech engine and increments a count kept in AppState rather
     * than in this screen. At 10 or more, a three-button exit dialog replaces the normal back. Yes
     * resets the count, marks the app not running through utils and finishes the task's
     * activities. More does the same after opening a link from a string resource. No resets the
     * count and performs the normal back.
     */
    @Override
    public void onBackPressed() {
        releaseTts();
        AppState.backPressCount++;
        if (AppState.backPressCount >= 10) {
            this.exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            this.exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.exitDialog.setCancelable(true);
            final LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sabach_before, null);
            Button yes = layout.findViewById(R.id.yes);
            Button more = layout.findViewById(R.id.more);
            Button no = layout.findViewById(R.id.no);
            this.exitDialog.setContentView(layout);
            if (this.activity != null && !this.activity.isFinishing()) {
                this.exitDialog.show();
            }
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.backPressCount = 0;
                    utils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    AppState.backPressCount = 0;
                    if (analytics != null)
                        analytics.logEvent(context, "Exit menu", "Button", "More");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.qgladnJehoi)));
                    startActivity(browserIntent);
                    utils.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppState.backPressCount = 0;
                    exitDialog.dismiss();
                    VersesActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Queries the verse URI from HimselfFpuwg. The chapter number goes in the selection slot and
     * the book id in the sort-order slot, so the provider reads them from those positions. args is
     * ignored, and each restart reads the current field values.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = HimselfFpuwg.getInstance().versUri;
        return new CursorLoader(context, baseUri, null, String.valueOf(chapter), null, String.valueOf(bookId));
    }

    /**
     * setIntent makes getIntent return this intent from now on. A non-zero From extra reloads the
     * verses and, 300 ms later, shows one of two messages: the first for flag 1, the second for
     * any other non-zero flag. Book and chapter extras in the new intent are not applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int flag = extras.getInt("From");
            if (flag != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, VersesActivity.this);
                final int messageId = flag == 1 ? R.string.bbittePrayed : R.string.avarietPurify;

                handler.postDelayed(pendingRunnable = new Runnable() {
                    public void run() {
                        utils.showMessage(context, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Inflates two menus into one, wires the search view to this screen's query listener, and
     * titles the toggle and night items to match the current state. Expanding search sets
     * searchActive and gives the sound icon the off colour used by the toggles. Collapsing clears
     * searchActive, hides the empty text and restores the icon. The menu is kept for toggleOption.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dwell_kyvie, menu);
        inflater.inflate(R.menu.continu_brought, menu);
        final SearchManager manager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem item = menu.findItem(R.id.grjnsmJeioz);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.ihillsRestrai) + " " + this.bookName + " " + this.chapter + "...");
        if (manager != null) {
            // The searchable info, submit button and query listener are set only when the search
            // service is present.
            searchView.setSearchableInfo(manager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        final MenuItem commentsItem = menu.findItem(R.id.comen);
        final MenuItem notesItem = menu.findItem(R.id.note);
        final MenuItem numbersItem = menu.findItem(R.id.numbers);
        final MenuItem nightMenuItem = menu.findItem(R.id.menu_night);
        if (showComments) {
            commentsItem.setTitle(getResources().getString(R.string.mconceivSignif));
        }
        if (showNotes) {
            notesItem.setTitle(getResources().getString(R.string.cvxuyfAssura));
        }
        if (showNumbers) {
            numbersItem.setTitle(getResources().getString(R.string.zansweThat));
        }
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightMenuItem.setTitle(getResources().getString(R.string.lthirdRings));
        }

        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.xinsideHorse));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyText.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                return true;
            }
        });
        this.optionsMenu = menu;
        return true;
    }

    /**
     * Tears down in order: the speech engine, the ad objects and web view, the list adapter and
     * pending message, the cursors, the dialogs this screen holds, and finally the database
     * reference under this class's name.
     */
    @Override
    public void onDestroy() {
        releaseTts();
        if (facebookNativeBanner != null) {
            facebookNativeBanner.destroy();

        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        if (this.listView != null) {
            this.listView.setAdapter(null);
        }
        if (this.handler != null && this.pendingRunnable != null) {
            this.handler.removeCallbacks(this.pendingRunnable);
        }
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (this.exitDialog != null) {
            this.exitDialog.dismiss();
            this.exitDialog.cancel();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // Singleton dialogs are closed only if this screen opened them.
        if(notesShown){
            NoteManager.INSTANCE.close();
        }
        if (chapterShown) {
            ChapterDialog.INSTANCE.close();
        }
        if (textSizeShown) {
            TextSizeDialog.INSTANCE.close();
        }
        if (this.bibleDb != null) {
            this.bibleDb.release(this.activity.getClass().getSimpleName());
        }
        super.onDestroy();
    }

    /**
     * Navigation items start their screens. Listen mirrors the sound icon, and the three toggles
     * call toggleOption with 1, 2 and 3. Chapters and text size open their singleton dialogs and
     * record that they were shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Home");
                intent = new Intent(VersesActivity.this, HomeActivity.class);
                startActivity(intent);
                return true;
            case R.id.favorites:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
                intent = new Intent(this, FavoritesActivity.class);
                startActivity(intent);
                return true;
            case R.id.notes:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
                intent = new Intent(this, NotesActivity.class);
                startActivity(intent);
                return true;
            case R.id.highlighted:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
                intent = new Intent(this, HighlightedActivity.class);
                startActivity(intent);
                return true;
            case R.id.chapters:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
                ChapterDialog.INSTANCE.show(context, bookId, chapterCount, bookName);
                chapterShown = true;
                return true;
            case R.id.listen:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
                } else {
                    if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                        speakChapter(cursorAdapter.getCursor());
                    } else startTts(1, "", "");
                }
                return true;
            case R.id.comen:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
                toggleOption(1);
                return true;
            case R.id.note:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
                toggleOption(2);
                return true;
            case R.id.numbers:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
                toggleOption(3);
                return true;
            case R.id.text_size:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
                TextSizeDialog.INSTANCE.show(context, verseNumber, bookId, chapter, chapterCount, bookName, fromDaily);
                textSizeShown = true;
                return true;
            case R.id.menu_ads:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
                intent = new Intent(this, SubscriptionActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_settings:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
                intent = new Intent(this, BriersAstray.class);
                startActivity(intent);
                return true;
            case R.id.menu_night:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Top Menu", "Night");
                // MODE_NIGHT_NO switches to MODE_NIGHT_YES, and any other stored mode switches to
                // MODE_NIGHT_NO. The choice is saved under modType, speech is released, and the
                // screen is recreated so the theme applies.
                switch (nightMode) {
                    case AppCompatDelegate.MODE_NIGHT_NO:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                        nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                        break;
                    default:
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                        nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                        break;
                }
                prefs.edit().putInt("modType", nightMode).apply();
                releaseTts();
                this.recreate();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops speech but keeps the engine and ttsIndex, so a later chapter play resumes at the saved
     * row. It also resets the sound icon, pauses the web and AdMob banners, closes the chapter
     * dialog if it was opened, cancels the pending message and closes the colour sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopSpeech();
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (this.soundIcon != null) {
            this.soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        }
        // The web banner is paused only when the device is online and it exists, and onResume
        // mirrors this check.
        if (utils.isOnline(this) && this.webView != null) {
            this.webView.onPause();
        }
        if (this.chapterShown) {
            ChapterDialog.INSTANCE.close();
        }
        if (this.admobBanner != null) {
            this.admobBanner.pause();
        }
        if (this.handler != null && this.pendingRunnable != null) {
            this.handler.removeCallbacks(pendingRunnable);
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
    }

    /**
     * The font scale is built as the string "1." plus fontSize and then parsed: fontSize 0 gives
     * 1.0 and 3 gives 1.3. The AdMob and web banners resume, and any colour sheet left open is
     * closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        String fontScale = ("1." + this.fontSize) + "f";
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontScale));

        if (this.admobBanner != null) {
            this.admobBanner.resume();
        }
        if (utils.isOnline(this) && this.webView != null) {
            this.webView.onResume();
        }
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Repeats the speech stop and icon reset from onPause and destroys the AdMob native ad. After
     * super.onStop, it closes the text size dialog if this screen opened it.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        if (ttsListener != null) {
            ttsListener = null;
        }
        if (this.soundIcon != null) {
            this.soundIcon.setColorFilter(getResources().getColor(R.color.fnxacmHumblin));
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();

        }

        super.onStop();
        if (textSizeShown) {
            TextSizeDialog.INSTANCE.close();
        }
    }

    /**
     * Returning false leaves submit to the search view's default handling; filtering happens as
     * the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters the list on each change. Non-empty text shows the empty text view and keeps
     * searchActive set, which blocks speech. Empty text clears the filter, clears searchActive and
     * restarts the loader to reload the full chapter. A null text goes to the filter as is and
     * leaves searchActive set.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        if (newText != null && !newText.equals("")) {
            this.emptyText.setVisibility(View.VISIBLE);
        }
        this.searchActive = true;
        if (newText != null && newText.equals("")) {
            cursorAdapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, VersesActivity.this);
        } else
            cursorAdapter.getFilter().filter(newText);
        return true;
    }


    /**
     * Handles the colour sheet buttons for the verse saved by showColorPicker. Missing keys fall
     * back to verse id and number "1", empty text, position 0 and the base colour. The row at the
     * saved position is looked up so it can be animated. The loader restarts after any button.
     */
    public void onBottomMenuClick(View view) {
        int id = view.getId();
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
            this.bottomSheet.cancel();
            this.bottomSheet = null;
        }
        String verse = prefs.getString("ver_id_color", "1");
        String numVer = prefs.getString("ver_number", "1");
        String verseText = prefs.getString("ver_text", "");
        String colorName;
        int priorColor, position;
        position = prefs.getInt("ver_position_color", 0);
        priorColor = prefs.getInt("ver_prior_color", baseRowColor);
        View row = utils.getViewByPosition(position, listView);
        final String shareText = utils.buildShareText(this.context, "Other", bookName, String.valueOf(chapter), numVer, verseText);

        switch (id) {
            case R.id.gray:
                colorName = "SoftGray";
                // Each colour button toggles its colour index on the verse. A true result animates
                // from the prior colour to the new one and shows a message; false animates back to
                // the prior colour. SoftGray here, and each case below with its own name.
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.blue:
                colorName = "SoftBlue";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.pink:
                colorName = "SoftPink";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.skyblue:
                colorName = "SoftSkyblue";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.marineblue:
                colorName = "SoftMarineblue";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.yellow:
                colorName = "SoftYellow";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.orange:
                colorName = "SoftOrange";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.violet:
                colorName = "SoftViolet";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.green:
                colorName = "SoftGreen";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            case R.id.brown:
                colorName = "SoftBrown";
                if (bibleDb.toggleMark(verse, utils.getColorIndex(colorName))) {
                    utils.animateBackground(context, row, priorColor, utils.getColorByName(context, colorName), 300, fromDaily);
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.drelativUrken)), "SHORT", 3);
                } else {
                    utils.animateBackground(context, row, utils.getColorByName(context, colorName), priorColor, 300, fromDaily);
                }
                break;
            // Each action below answers to two view ids with the same handling.
            case R.id.qtimothIckj:
            case R.id.txt_copy:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Copy");
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.pplundWildern)), "SHORT", 0);
                }
                break;
            case R.id.vashamImages:
            case R.id.txt_favorites:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
                if (bibleDb.toggleFlag(verse)) {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.gremovFurnish)), "SHORT", 1);
                } else {
                    utils.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.tdeopSurel)), "SHORT", 1);
                }
                break;
            case R.id.othrewHeritag:
            case R.id.txt_note:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
                NoteManager.INSTANCE.show(context, Integer.parseInt(verse),0);
                notesShown = true;
                break;
            case R.id.rrimmonGarme:
            case R.id.travageBagga:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Share");
                final Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.idontClothed));
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.rbondagePerhap)));
                break;
            case R.id.vnowheSend:
            case R.id.txt_img:
                if (this.analytics != null)
                    this.analytics.logEvent(context, "Chapter", "Menu", "Share as img");
                final Intent intent = new Intent(context, CalleScourge.class);
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                // The saved verse number must parse as an integer.
                intent.putExtra("v_number", Integer.parseInt(numVer));
                intent.putExtra("c_number", chapter);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", backgroundId);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
        }
        view.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, VersesActivity.this);
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * creates this activity.
     */
    private static class ChapterHandler extends Handler {
        public ChapterHandler(final VersesActivity activity) {
            new WeakReference<>(activity);
        }
    }


}
