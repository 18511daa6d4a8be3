/*
 * An activity that shows one Bible verse over a background image and fills an ad container,
 * falling through several ad sources. onCreate takes the verse from one of three places: a random
 * database row for call launches, intent extras for other launches, or saved state after
 * recreation. It then posts a runnable that sizes the verse text and picks ad layouts from the
 * container's measured height. Ad loaders call one another on failure or when a source is
 * disabled, counting attempts in adAttempts; once the count passes six, they load a web banner
 * instead. Share taps capture rootLayout as an image and send it through a chooser, optionally
 * aimed at one app; on Android 9 and below they first ask for storage permission through
 * EasyPermissions.
 */
package the.amplified.bible.free.vujsplane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;

import com.google.android.gms.ads.nativead.NativeAdOptions;

import base.BaseActivity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.database.BibleDatabase;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

import the.amplified.bible.free.HomeActivity;
import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;
import the.amplified.bible.free.meantaiug.VineyaPeris;

/**
 * Receives EasyPermissions callbacks so a share that first needed storage permission can continue
 * after the user answers.
 */
public class CalleScourge extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Shared singletons; the tracker is null-checked in a few places but used directly in the ad
     * callbacks.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Starts at 1 and is raised by each skipped or failed ad source. Every loader checks
     * adAttempts <= 6, so at most six raises happen before loadWebBanner takes over.
     */
    private int adAttempts = 1;
    /**
     * Set when the pre-Lollipop layout is used; later it picks the back-arrow drawable.
     */
    private boolean oldSdkLayout;
    /**
     * Layout resources inflated for native ads. onCreate sets defaults and the sizing runnable
     * replaces them according to the container height.
     */
    private int admobNativeLayoutId;
    private int facebookNativeLayoutId;

    private void incrementAdAttempts() {
        adAttempts++;
    }

    private BibleDatabase verseStore;
    private Context hostContext;
    private AppCompatActivity hostActivity;
    /**
     * Row from getRandomBlessing, read by index: 0 verse number, 1 book id, 2 chapter number, 3
     * book name, 4 verse text. It may be empty, and every read checks its size first.
     */
    private ArrayList<String> verseData;
    private VineyaPeris verseTextView;
    private TextView referenceTextView;
    private String verseText;
    private String bookName;
    private int verseNumber;
    private int bookId;
    private int chapterNumber;
    private int chapterCount;
    private int textSizeSp;
    private String reference;
    private int backgroundId;
    /**
     * The "from" extra; the value "call" makes back navigation finish the whole task.
     */
    private String launchSource;
    private String sourceRef;
    private WebView webView;
    private RelativeLayout rootLayout;
    private LinearLayout adContainer;
    /**
     * Kept so onPause and onDestroy can remove it from adContainer's queue if it has not run yet.
     */
    private Runnable sizeRunnable;

    /**
     * Read from preferences in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    /**
     * Package name plus the book, chapter and verse numbers run together, passed to saveImage with
     * the captured bitmap.
     */
    private String imageKey;

    private AdView admobBannerView;
    private NativeAdLayout facebookAdLayout;
    private MediaView facebookMediaView;
    private MediaView facebookAdMedia;
    private LinearLayout facebookAdView;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAd facebookNativeAd;
    private NativeAdView admobNativeView;
    private NativeAdListener facebookAdListener;

    /**
     * True when the verse came from the database rather than extras or saved state; only then does
     * a title or back-arrow tap load a new random verse.
     */
    private boolean fromCall;

    /**
     * Builds a send intent with the verse text, optionally aimed at one app, and attaches a
     * capture of containerView when some activity can handle it. fromImage is passed on to
     * saveImage as newImage; only a tap (true) asks for the storage permission, so the permission
     * callbacks share with or without it.
     */
    private void shareImage(View containerView, boolean fromImage, String shareNetwork) {
        //check if permission to write to external storage is granted - below API 29
        //if not permission is granted, show dialog to user
        if (fromImage && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !(EasyPermissions.hasPermissions(hostContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            // The request code records which target to resume after the dialog: 13 fb, 14 wp, 15
            // ig and 12 for anything else, such as "all". The permission callbacks map these codes
            // back to the same targets.
            EasyPermissions.requestPermissions(buildPermissionRationale(shareNetwork.equals("fb") ? 13 : shareNetwork.equals("wp") ? 14 : shareNetwork.equals("ig") ? 15 : 12, android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
            return;
        }

        // The text goes into EXTRA_TEXT whether or not an image is attached later.
        String shareText = helper.buildShareText(hostContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, hostContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        // Image type is set before the resolve check, so the check finds activities that accept
        // JPEG sends, limited to the chosen package if one is set.
        shareIntent.setType("image/jpeg");
        //setting the package name determines which app is shown in the share list
        switch (shareNetwork) {
            // Any network not listed here, such as "all", leaves the package unset and the chooser
            // shows every matching app.
            case "fb":
                try {
                    if (helper.isFacebookEnabled(hostContext)) {
                        if (tracker != null)
                            tracker.logEvent(hostContext,"After", "Share image", "Facebook");
                        // Packages are tried in order and the first one installed is targeted; if
                        // none is installed, no package is set.
                        if (helper.isPackageInstalled(hostContext, "com.facebook.katana"))
                            shareIntent.setPackage("com.facebook.katana");
                        else if (helper.isPackageInstalled(hostContext, "com.facebook.orca"))
                            shareIntent.setPackage("com.facebook.orca");
                        else if (helper.isPackageInstalled(hostContext, "com.facebook.android"))
                            shareIntent.setPackage("com.facebook.android");
                        else if (helper.isPackageInstalled(hostContext, "com.facebook.lite"))
                            shareIntent.setPackage("com.facebook.lite");
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    //app not installed, don't set the package name
                }
                break;
            case "ig":
                try {
                    // Instagram is targeted only when the helper reports it enabled; otherwise the
                    // share stays open to all apps.
                    if (helper.isInstagramEnabled(hostContext)) {
                        if (tracker != null)
                        tracker.logEvent(hostContext,"After", "Share image", "Instagram");
                        shareIntent.setPackage("com.instagram.android");
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    //app not installed, don't set the package name
                }
                break;
            case "wp":
                try {
                    if (helper.isWhatsAppInstalled(hostContext)) {
                        if (tracker != null)
                            tracker.logEvent(hostContext,"After", "Share image", "Whatsapp");
                        shareIntent.setPackage("com.whatsapp");
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    //app not installed, don't set the package name
                }
                break;
        }

        final String chooserTitle = hostContext.getResources().getString(R.string.rbondagePerhap);

        //share if intent is resolvable, else share as text only
        if (getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            // Reached only when at least one activity resolves the send intent. The view is
            // captured and saved here, and a null uri leaves the intent carrying text only.
            final Uri uri = this.captureShareUri(containerView, fromImage);
            if (uri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            // No activity accepts an image send (for example, a targeted app is missing), so the
            // intent is downgraded to plain text and no capture is made.
            shareIntent.setType("text/plain");
        }

        try {
            // Wrapping in a chooser shows the picker even when one app is targeted; if nothing can
            // start, the exception is swallowed and nothing happens.
            startActivity(Intent.createChooser(shareIntent, chooserTitle));
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {

        // Offline, the web banner view stays untouched and no page is loaded.
        if (helper.isOnline(hostContext)) {
            webView = findViewById(R.id.jpartlySodom);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers from KitKat on, software layers on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // enable hardware acceleration
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    // older android version, disable hardware acceleration
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webViewSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies are allowed only on Lollipop and later, where the
                    // per-WebView setting exists.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                // JavaScript, popups, DOM storage and multiple windows are enabled so the remote
                // banner page can run its own scripts.
                webViewSettings.setJavaScriptEnabled(true);
                webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webViewSettings.setLoadWithOverviewMode(true);
                webViewSettings.setPluginState(WebSettings.PluginState.ON);
                webViewSettings.setAppCacheEnabled(true);
                webViewSettings.setDomStorageEnabled(true);
                webViewSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webViewSettings.setSupportMultipleWindows(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links that are not banner pages open outside the app
                        // through the helper. Anything else, including the banner page itself or a
                        // null url, returns false so the WebView loads it in place.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            helper.openUrl(hostContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // The address is a base string resource, then "a/", then this package's name and
                // ".banner.html", so each package loads its own banner page.
                webView.loadUrl(getResources().getString(R.string.aafterRobbe) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        // Once adAttempts passes 6, Admob is skipped and the web banner is the final fallback.
        if (adAttempts <= 6) {
            // A disabled Admob or a missing container counts as an attempt and hands off to
            // Facebook native. If both networks are disabled, the two loaders alternate, 1→2→…→7,
            // and then Facebook native loads the web banner.
            if (!AppState.admobEnabled) {
                incrementAdAttempts();
                loadFacebookNative();
                return;
            }
            if (adContainer == null) {
                incrementAdAttempts();
                loadFacebookNative();
                return;
            } else {
                // Format 1 requests a native ad; any other value goes straight to the Admob banner
                // without counting an attempt.
                if (helper.getAdmobFormat(hostContext)==1) {
                    AdLoader.Builder adBuilder = new AdLoader.Builder(hostContext, getString(R.string.edoingMerari));

                    adBuilder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            boolean isDestroyed = false;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }

                            // The load can finish after the screen is gone or being recreated. The
                            // new ad is then destroyed and dropped instead of being attached
                            // to dead views.
                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }

                            // A previously shown native ad is destroyed before the field is
                            // overwritten, so only one is held at a time.
                            if (admobNativeAd != null)
                                admobNativeAd.destroy();

                            admobNativeAd = nativeAd;
                            // Inflated with no parent, which is why the lint warning is
                            // suppressed. The layout id is whatever the sizing runnable last
                            // chose, or the onCreate default if it has not run.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(admobNativeLayoutId, null);

                            helper.populateNativeAdView(nativeAd, admobNativeView, true);

                            // Clears whatever the container held, such as an earlier ad, so only
                            // this native view shows.
                            adContainer.removeAllViews();
                            adContainer.addView(admobNativeView);
                        }
                    });

                    // Video creatives in the native ad begin muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    adBuilder.withNativeAdOptions(adOptions);

                    //create ad request
                    AdRequest.Builder adReqBuilder = new AdRequest.Builder();
                    //Attach location data - if available
                    Location loc = AppState.lastLocation;
                    // Location is added only when AppState holds one; otherwise the request goes
                    // out without it.
                    if (loc != null) {
                        adReqBuilder.setLocation(loc);
                    }

                    AdLoader adLoader = adBuilder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            // A failed native load counts one attempt and then tries the Admob
                            // banner, which on its own failure moves on to Facebook native.
                            adContainer.removeView(admobNativeView);
                            tracker.logEvent(hostContext,"Admob", "Native", "Error: " + adError.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            tracker.logEvent(hostContext,"Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            tracker.logEvent(hostContext,"Admob", "Native", "Closed");
                        }
                    }).build();

                    adLoader.loadAd(adReqBuilder.build());
                } else {
                    // Non-native format: the banner is tried without raising the attempt count.
                    loadAdmobBanner();
                }
            }
        } else {
            // Limit reached, so the web banner is shown instead of trying Admob again.
            loadWebBanner();
        }
    }

    /**
     * requestCode comes back to onPermissionsGranted and onPermissionsDenied, which map it to a share target.
     */
    private PermissionRequest buildPermissionRationale(int requestCode, String permission) {
        // Build the rationale dialog shown when requesting the permission
        PermissionRequest.Builder builder =
                new PermissionRequest.Builder(this, requestCode, permission);
        // The rationale text and both button labels come from string resources, shown in the
        // popupRationaleStyle theme.
        builder.setRationale(hostContext.getString(R.string.vlongerDisti));
        builder.setPositiveButtonText(hostContext.getString(R.string.nhaventComing));
        builder.setNegativeButtonText(hostContext.getString(R.string.nmsvgtBeaten));
        builder.setTheme(R.style.popupRationaleStyle);

        return builder.build();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //Permission has been granted
        tracker.logEvent(hostContext,"Permission", "Write external", "Granted");
        // Each code re-runs the share for its target with fromImage false, so shareImage skips the
        // permission check and cannot re-request in a loop.
        switch (requestCode) {
            case 12:
                shareImage(rootLayout,false,"all");
                break;
            case 13:
                shareImage(rootLayout,false,"fb");
                break;
            case 14:
                shareImage(rootLayout,false,"wp");
                break;
            case 15:
                shareImage(rootLayout,false,"ig");
                break;
            default:
                break;
        }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //Permission has been denied
        tracker.logEvent(hostContext,"Permission", "Write external", "Denied");
        // A denial also resumes the share: shareImage still runs with fromImage false and tries to
        // capture and attach the view.
        switch (requestCode) {
            case 12:
                shareImage(rootLayout,false,"all");
                break;
            case 13:
                shareImage(rootLayout,false,"fb");
                break;
            case 14:
                shareImage(rootLayout,false,"wp");
                break;
            case 15:
                shareImage(rootLayout,false,"ig");
                break;
            default:
                break;
        }
    }

    /**
     * Uses the helper to turn the view into a bitmap and save it, returning the uri that
     * shareImage attaches; a null result makes the share text-only. newImage is the fromImage flag
     * from shareImage.
     */
    private Uri captureShareUri(View containerView, boolean newImage) {
        //=============save image file to external storage
        Bitmap bitmap = helper.captureView(containerView);
        //save image to external storage and return uri to send in the Intent
        return helper.saveImage(hostContext, bitmap, newImage, reference, verseText,imageKey, "", true);
    }

    /**
     * Tried only when Facebook is enabled in both the helper and AppState and the container
     * exists. Otherwise an attempt is counted and Admob native is tried.
     */
    private void loadFacebookNative() {
        // Same attempt limit as the Admob loaders; past it, the web banner is loaded.
        if (adAttempts <= 6) {
            // All three conditions must hold; otherwise an attempt is counted and Admob native is
            // tried.
            if (helper.isFacebookEnabled(hostContext) && AppState.facebookEnabled && adContainer != null) {
                facebookNativeAd = new NativeAd(hostContext, getString(R.string.ocleansBeneat));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                        tracker.logEvent(hostContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookNativeAd != null) {
                            // Any earlier registration is removed before the new views are bound
                            // to this ad.
                            facebookNativeAd.unregisterView();
                            // The Facebook ad is placed in its own NativeAdLayout, which is made
                            // visible, and not in adContainer.
                            facebookAdLayout = findViewById(R.id.ilifeImdgh);
                            facebookAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(CalleScourge.this);
                            // The inflated layout is the one the sizing runnable picked, or the
                            // default set in onCreate.
                            facebookAdView = (LinearLayout) inflater.inflate(facebookNativeLayoutId, facebookAdLayout, false);
                            if (facebookAdView != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(facebookAdView);
                                facebookMediaView = facebookAdView.findViewById(R.id.vjudeaRemembe);
                                TextView advertiserTxt = facebookAdView.findViewById(R.id.zratheYqrgb);
                                TextView bodyTxt = facebookAdView.findViewById(R.id.kirmqxLevite);
                                facebookAdMedia = facebookAdView.findViewById(R.id.native_ad_media);
                                Button actionBtn = facebookAdView.findViewById(R.id.vclosesRaise);
                                advertiserTxt.setText(facebookNativeAd.getAdvertiserName());
                                bodyTxt.setText(facebookNativeAd.getAdBodyText());
                                actionBtn.setText(facebookNativeAd.getAdCallToAction());

                                // ad choices icon
                                LinearLayout adChoicesContainer = findViewById(R.id.amagiciaMourn);
                                // The ad-choices icon is built against this ad. The container is
                                // emptied before it is added at index 0, so reloads do not stack
                                // icons.
                                AdOptionsView adOptionsView = new AdOptionsView(CalleScourge.this, facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(hostContext, R.color.fnxacmHumblin));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Only these four views are passed as clickable when the ad is
                                // registered.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookMediaView);
                                clickableViews.add(advertiserTxt);
                                clickableViews.add(bodyTxt);
                                clickableViews.add(actionBtn);
                                facebookNativeAd.registerViewForInteraction(facebookAdView, facebookAdMedia, facebookMediaView, clickableViews);
                            }
                        } else {
                            // Reached only if the field was cleared before the callback; it logs
                            // and retries Admob native without raising the count.
                            tracker.logEvent(hostContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        tracker.logEvent(hostContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // Each Facebook error counts one attempt before moving to Admob native, so
                        // errors alternating with Admob failures still end at the limit.
                        adContainer.removeView(facebookAdView);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }
                };
                // The listener goes into the load config; callbacks arrive later on success or
                // error.
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
            } else {
                incrementAdAttempts();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            // If Admob is disabled or the container is missing, control passes to Facebook native
            // without counting an attempt.
            if (AppState.admobEnabled && adContainer != null) {
                admobBannerView = new AdView(hostContext);
                admobBannerView.setAdSize(helper.getAdSize(hostContext, hostActivity));
                admobBannerView.setAdUnitId(hostContext.getString(R.string.sdrainWell));
                // Centers the banner within the container.
                adContainer.setGravity(Gravity.CENTER);

                //create ad request
                AdRequest.Builder adReqBuilder = new AdRequest.Builder();
                //Attach location data - if available
                Location loc = AppState.lastLocation;
                if (loc != null) {
                    adReqBuilder.setLocation(loc);
                }

                // The banner view is in the container before the request starts; on failure it is
                // removed again.
                adContainer.addView(admobBannerView);
                admobBannerView.loadAd(adReqBuilder.build());
                admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        tracker.logEvent(hostContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        tracker.logEvent(hostContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // A failed banner counts one attempt and falls back to Facebook native.
                        adContainer.removeView(admobBannerView);
                        tracker.logEvent(hostContext, "Admob", "Banner", "Error: " + adError.toString());
                        incrementAdAttempts();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up action takes the same finish path as the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The superclass handles back first, then the launch source decides how far to unwind.
        super.onBackPressed();
        if (launchSource != null) {
            // A call launch marks the app as not running and finishes every activity in the task,
            // not only this one.
            if (launchSource.equals("call")) {
                helper.setRunning(getApplicationContext(), false);
                this.finishAffinity();
            } else {
                finish();
            }
        } else {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this comes before the layout
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hostContext = this;
        hostActivity = this;

        //If analytics is disabled, enable it
        if (!AppState.servicesInitialized) {
            // Initialization runs only when AppState reports the services are not yet set up, so a
            // second launch does not repeat it.
            helper.initServices(getApplicationContext());
        }

        //If crashlytics is disabled, enable it
        if (!AppState.secondaryServicesInitialized) {
            helper.initSecondaryServices(hostContext.getApplicationContext());
        }

        // Lollipop and later get one layout; older releases get another and set oldSdkLayout for
        // later drawable choices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.knowled_eternal);
        } else {
            setContentView(R.layout.toget_carmel);
            oldSdkLayout = true;
        }

        ActionBar actionBar = this.getSupportActionBar();

        // The helper configures the window here, after the content view exists.
        helper.setupWindow(hostContext, getWindow());

        rootLayout = findViewById(R.id.qlivedZbkeu);
        adContainer = findViewById(R.id.pforekFhkon);
        verseTextView = findViewById(R.id.iburneUgvqt);
        referenceTextView = findViewById(R.id.rmonthListen);
        TextView packTxt = findViewById(R.id.welizabeRenowne);

        // clear texts until the verse is shown
        verseTextView.setText("");
        referenceTextView.setText("");
        packTxt.setText("");
        // The package text is cleared and then set to the package name, so it shows the package
        // even before the verse appears.
        packTxt.setText(hostContext.getPackageName());

        //=========================================================================================
        // default ad layouts
        admobNativeLayoutId = R.layout.forever_rsady;
        // Defaults used by any ad inflated before the sizing runnable runs.
        facebookNativeLayoutId = R.layout.showe_wrhiz;
        //=========================================================================================

        if (actionBar != null) {
            actionBar.hide();
        }

        if (tracker != null)
            tracker.logScreen(this, "After");

        // Preferences are keyed by this class's simple name.
        SharedPreferences prefs = helper.getPreferences(hostContext, this.getClass().getSimpleName());
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noAds = prefs.getBoolean("noBanner", false);
        // Defaults to 0, which onResume turns into a scale of 1.0.
        fontSize = prefs.getInt("fontSize", 0);

        //Reset autoscroll
        AppState.counter = 0;

        //Show ads unless purchased or banner disabled
        if (helper.isOnline(hostContext) && (!noAds && !isPurchased)) {
            // Ads are requested only when online and neither purchased nor banner-disabled. The
            // client value picks the first source: 0 clears the container and tries Facebook
            // native, 1 tries Facebook native, 2 tries Admob native, 3 loads the web banner, and
            // any other value shows no ad.
            int adClient = helper.getAdClient(hostContext);

            switch (adClient) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }
                    loadFacebookNative();
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
            }
        }

        //=========================================================================================
        //database for recording last verse read
        verseStore = BibleDatabase.getInstance(hostContext);
        // The database is opened here and released in onDestroy.
        verseStore.open();
        // A random row is fetched up front; the chapter count for its book (index 1) is looked up
        // only if the row is non-empty, otherwise it is 0.
        verseData = verseStore.getRandomBlessing();
        //get chapter count
        chapterCount = verseData.size() > 0 ? verseStore.getChapterCount(Integer.parseInt(verseData.get(1))) : 0;

        Bundle extras = getIntent().getExtras();
        // Extras whose "qvimQomea" value is "Random" are treated as if there were none, so control
        // falls to saved state or a random verse.
        if (extras != null && !"Random".equals(extras.getString("qvimQomea"))) {

            launchSource = extras.getString("from");
            sourceRef = extras.getString("ref");

            // A call launch ignores any verse extras and shows the random row, with a background
            // chosen by the helper.
            if (launchSource != null && launchSource.equals("call")) {

                fromCall = true;

                // An empty row leaves the verse fields at their zero or null defaults.
                if (verseData.size() > 0) {
                    verseText = verseData.get(4);
                    bookName = verseData.get(3);
                    verseNumber = Integer.parseInt(verseData.get(0));
                    chapterNumber = Integer.parseInt(verseData.get(2));
                    bookId = Integer.parseInt(verseData.get(1));
                    backgroundId = helper.getImageBackground(hostContext);
                }
            } else {
                ImageView backArrow = findViewById(R.id.ffireSomeo);
                TextView titleTxt = findViewById(R.id.lsamarSprout);

                // Other launches restyle the header: the back-arrow drawable depends on the layout
                // chosen earlier, and the title gets a fixed string.
                if (oldSdkLayout) {
                    backArrow.setImageResource(R.drawable.ic_low_image);
                } else {
                    backArrow.setImageResource(R.drawable.anothe_goats);
                }
                titleTxt.setText(R.string.radverOurse);

                // Verse fields come from the launching intent; missing int extras read as 0 and
                // missing strings as null.
                verseText = extras.getString("v_text");
                bookName = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                // The caller's chapter count replaces the one looked up from the random row.
                chapterCount = extras.getInt("ChapQuant");
                backgroundId = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {

            // Restores the keys written in onSaveInstanceState. launchSource is not saved, so back
            // navigation after recreation takes the plain finish path.
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            sourceRef = savedInstanceState.getString("ref");
        } else {

            // No extras and no saved state is treated as a call launch, so title taps can later
            // load new verses.
            fromCall = true;

            // A second query is made only if the first row came back empty.
            if (verseData.size() == 0) {
                verseData = verseStore.getRandomBlessing();
            }
            // As in a call launch, a list still empty leaves the verse fields at their defaults.
            if (verseData.size() > 0) {
                verseText = verseData.get(4);
                bookName = verseData.get(3);
                verseNumber = Integer.parseInt(verseData.get(0));
                chapterNumber = Integer.parseInt(verseData.get(2));
                bookId = Integer.parseInt(verseData.get(1));
                backgroundId = helper.getImageBackground(hostContext);
                //get chapter count
                chapterCount = verseStore.getChapterCount(bookId);
            }
        }

        // Numbers are joined as text: book 1, chapter 12, verse 3 gives the package name, "_" and
        // then "1123".
        imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        // The stored background id selects the drawable, and the whole screen fades in.
        rootLayout.setBackground(helper.getBackgroundDrawable(hostContext, backgroundId));
        final Animation animFade = AnimationUtils.loadAnimation(hostContext, R.anim.hezek_tarshis);
        rootLayout.startAnimation(animFade);

//============================================================================

        final String quotedText = "\"" + verseText + "\"";
        // Reference as "Book chapter:verse", such as "John 3:16"; it is shown by the runnable and
        // also used when saving share images.
        reference = bookName + " " + chapterNumber + ":" + verseNumber;
        // Base size used if the runnable has not yet run.
        textSizeSp = 15;

        // Posted so it runs after layout, when adContainer has a real height. The height in dp
        // picks both ad layouts and a base text size; for example, 200 dp falls in the 190–250
        // band, giving size 16 and its paired layouts.
        adContainer.post(sizeRunnable = new Runnable() {
            public void run() {

                // calculate text size according to window size
                int screenSize = helper.pxToDp(hostContext, adContainer.getHeight());

                // Bands run up to 150, 190, 250, 350, 450 and 550 dp, with everything above using
                // 26 sp; the top three bands share the same ad layouts.
                if (screenSize <= 150) {
                    admobNativeLayoutId = R.layout.husba_quarr;
                    facebookNativeLayoutId = R.layout.livin_stayed;
                    textSizeSp = 10;
                } else if (screenSize > 150 && screenSize <= 190) {
                    admobNativeLayoutId = R.layout.forever_rsady;
                    facebookNativeLayoutId = R.layout.showe_wrhiz;
                    textSizeSp = 14;
                } else if (screenSize > 190 && screenSize <= 250) {
                    admobNativeLayoutId = R.layout.decla_suddenl;
                    facebookNativeLayoutId = R.layout.kingdom_pleasan;
                    textSizeSp = 16;
                } else if (screenSize > 250 && screenSize <= 350) {
                    admobNativeLayoutId = R.layout.overlai_stood;
                    facebookNativeLayoutId = R.layout.willing_prese;
                    textSizeSp = 18;
                } else if (screenSize > 350 && screenSize <= 450) {
                    admobNativeLayoutId = R.layout.depar_youth;
                    facebookNativeLayoutId = R.layout.afrai_clothe;
                    textSizeSp = 22;
                } else if (screenSize > 450 && screenSize <= 550) {
                    admobNativeLayoutId = R.layout.depar_youth;
                    facebookNativeLayoutId = R.layout.afrai_clothe;
                    textSizeSp = 24;
                } else {
                    admobNativeLayoutId = R.layout.depar_youth;
                    facebookNativeLayoutId = R.layout.afrai_clothe;
                    textSizeSp = 26;
                }
                // The helper adjusts the base size for the quoted verse text before it is applied
                // in sp units.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, helper.fitTextSize(textSizeSp, quotedText));

                final Animation animFade = AnimationUtils.loadAnimation(hostContext, R.anim.hezek_tarshis);
                verseTextView.startAnimation(animFade);
                verseTextView.setText(quotedText);
                referenceTextView.setText(reference);
            }
        });

        // Tapping the verse or its reference opens the chapter at this verse, using the fields as
        // they are at tap time, so newly loaded verses open correctly.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(hostActivity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.openChapter(hostActivity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each ad, the web view and the database are released only if they were created.
        if (admobNativeAd != null)
            admobNativeAd.destroy();

        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        // A pending sizing run is removed so it cannot touch views after destruction.
        if (adContainer != null && sizeRunnable != null) {
            adContainer.removeCallbacks(sizeRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        // The Facebook ad is destroyed and its views unregistered, and the fields are cleared; the
        // layout and listener references are dropped as well.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        if (facebookMediaView != null) {
            facebookMediaView.destroy();
        }

        if (facebookAdMedia != null) {
            facebookAdMedia.destroy();
        }

        // Released under the class's simple name, matching the name used for this screen's
        // preferences.
        if (verseStore != null) {
            verseStore.release(hostActivity.getClass().getSimpleName());
        }
    }

    @Override
    public void onPause() {

        // The web view and banner are paused while the screen is not in front, and resumed in
        // onResume.
        if (webView != null) {
            webView.onPause();
        }

        if (admobBannerView != null) {
            admobBannerView.pause();
        }

        // A sizing run still waiting in the queue is cancelled here.
        if (adContainer != null && sizeRunnable != null) {
            adContainer.removeCallbacks(sizeRunnable);
        }
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {

        // Builds the scale from the stored setting as text: fontSize 2 gives "1.2f", which
        // parseFloat reads as 1.2. It is applied before super.onResume.
        String fontSizeStr = "1." + fontSize + "f";
        helper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeStr));

        if (admobBannerView != null) {
            admobBannerView.resume();
        }

        if (webView != null) {
            webView.onResume();
        }

        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here match those read in onCreate's saved-state branch.
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", sourceRef);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void urebekahVirdp(View item) {

        // One handler serves several tappable views, each action bound to a pair of ids. Title or
        // back arrow sets a new background from the helper and fades it in.
        if (item.getId() == R.id.lsamarSprout || item.getId() == R.id.ffireSomeo) {

            rootLayout.setBackground(helper.getBackgroundDrawable(hostContext, helper.getImageBackground(hostContext)));
            final Animation animFade = AnimationUtils.loadAnimation(hostContext, R.anim.hezek_tarshis);
            rootLayout.startAnimation(animFade);

            //show the latest stored verse when opened from a call
            if (fromCall) {
                // Only verses from the database are replaced; a verse passed in by the caller
                // stays as it is.
                verseData = verseStore.getRandomBlessing();
                if (verseData.size() > 0) {
                    verseText = verseData.get(4);
                    bookName = verseData.get(3);
                    verseNumber = Integer.parseInt(verseData.get(0));
                    chapterNumber = Integer.parseInt(verseData.get(2));
                    bookId = Integer.parseInt(verseData.get(1));
                    chapterCount = verseStore.getChapterCount(bookId);
                    // The share image key and reference are rebuilt so a later share uses the new
                    // verse.
                    imageKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

                    reference = bookName + " " + chapterNumber + ":" + verseNumber;
                    referenceTextView.setText(reference);
                    verseTextView.setText(verseText);
                }
            }
        } else if (item.getId() == R.id.rrimmonGarme || item.getId() == R.id.travageBagga) {
            // Share taps pass fromImage true, so on older Android the storage permission may be
            // requested before sharing continues.
            shareImage(rootLayout,true,"all");
        } else if (item.getId() == R.id.dlebonahCloser || item.getId() == R.id.dstringeLike) {
            shareImage(rootLayout,true,"fb");
        } else if (item.getId() == R.id.rpeoplRealm || item.getId() == R.id.fmoreoCommits) {
            shareImage(rootLayout,true,"wp");
        } else if (item.getId() == R.id.egreatlyLight || item.getId() == R.id.mqrmtDarken) {
            shareImage(rootLayout,true,"ig");
        } else if (item.getId() == R.id.ivintagArmor || item.getId() == R.id.uurinaSomet) {
            // Opens the home screen without finishing this one.
            startActivity(new Intent(this, HomeActivity.class));
        }
    }
}
