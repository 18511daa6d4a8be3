/*
 * Loads a remote page into a WebView, with a title chosen from the "whoUrl" extra: "vid" and "str"
 * each have their own string and anything else gets a default. The page address is a base string
 * resource followed by that extra and a slash, and it loads only when the helper reports the
 * device as online. A chrome client cancels every JavaScript alert, confirm and prompt and drives
 * the progress bar, which the view client shows on page start and hides on finish. The view client
 * passes mailto, tel, sms, smsto and map links to outside apps and swallows whatsapp links. Back
 * walks the WebView history before leaving the screen.
 */
package the.amplified.bible.free.vujsplane;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import base.BaseActivity;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;

public class WebPageActivity extends BaseActivity {
    private WebView webView;
    private Context activity;
    private TextView titleView;
    /**
     * The "whoUrl" extra; it sets the title and is appended to the base address, and a null value
     * stops the page from loading.
     */
    private String currentUrl;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;


    @Override
    public void onBackPressed() {
        // Back pages through the WebView history first and closes the activity only when there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }

    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chario_plainly);

        activity = this;

        final ProgressBar progressBar = findViewById(R.id.rremovedJudah);
        // Hidden until onPageStarted, which makes it visible for each load.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        webView = findViewById(R.id.txhzuaPerve);

        appHelper.setupWindow(activity, getWindow());
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View child = LayoutInflater.from(this).inflate(R.layout.happen_house, null);
            titleView = child.findViewById(R.id.hgjncfImage);

            actionBar.setCustomView(child);

            actionBar.setDisplayShowCustomEnabled(true);

        }


        // Default title, used when "whoUrl" matches neither "vid" nor "str".
        int textId = R.string.jcorintMetrete;
        AppState.counter = 0;

        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {


            currentUrl = extras.getString("whoUrl");
            if (currentUrl != null) {
                switch (currentUrl) {
                    case "vid":
                        textId = R.string.vfittinOutst;
                        break;
                    case "str":
                        textId = R.string.xhurtingAshtar;
                        break;
                }
                if (analytics != null) analytics.logScreen(this, currentUrl);
                titleView.setText(getResources().getString(textId));
            }
        }

        // KITKAT is API 19: the hardware layer is used from there up, and a software layer below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // disable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webView.getSettings();


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Cancelling the result and returning true means no dialog appears; a confirm
                // reports false and a prompt reports null to the page.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result){
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                result.cancel();
                return true;
            }


            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);

                // WebView reports progress from 0 to 100, matching the bar's default maximum.
                progressBar.setProgress(progress);
            }


        });


        webSettings.setJavaScriptEnabled(true);
        // Combined with the disabled multiple-window support below, scripts cannot open new
        // windows.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(false);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                progressBar.setVisibility(View.GONE);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Focus goes to the WebView at each new page, and the bar is reset to 0 so it does
                // not show the previous page's progress.
                webView.requestFocus();
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true stops the WebView from loading the link itself; false, for http
                // and other unmatched schemes, lets it load in place.
                boolean returnHandled = false;

                // Missing mailto fields become empty strings, so every extra is always a non-null
                // value.
                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);

                    String recipient = mailTo.getTo() != null ? mailTo.getTo() : "";
                    String subject = mailTo.getSubject() != null ? mailTo.getSubject() : "";
                    String body = mailTo.getBody() != null ? mailTo.getBody() : "";
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                    email.putExtra(Intent.EXTRA_SUBJECT, subject);
                    email.putExtra(Intent.EXTRA_TEXT, body);
                    email.setType("message/rfc822");
                    // A missing handler app is caught and logged, and the link still counts as
                    // handled, so the WebView never tries to load it.
                    try {
                        startActivity(Intent.createChooser(email, "Send email using:"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    returnHandled = true;

                }


                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(
                            Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    returnHandled = true;
                }

                if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    returnHandled = true;
                }

                // whatsapp links are consumed with no action, so tapping one does nothing.
                if (url.startsWith("whatsapp:")) {

                    returnHandled = true;
                }

                if (url.startsWith("map:")) {
                    // substring(4) drops the "map:" prefix, e.g. "map:Paris" becomes a maps query
                    // for "Paris".
                    String uri = "http://maps.google.com/maps?q=" + url.substring(4);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    returnHandled = true;

                }

                return returnHandled;
            }

        });
        // Example: with "whoUrl" set to "vid" the address is the base string followed by "vid/".
        if ((appHelper.isOnline(activity)) && (currentUrl != null)) {

            webView.loadUrl(activity.getResources().getString(R.string.aafterRobbe) + currentUrl + "/");
        } else {
            // Shown when offline or when "whoUrl" is missing; the page stays blank.
            appHelper.showMessage(activity, findViewById(android.R.id.content),
                    String.valueOf(getResources().getText(R.string.fcounteKmbyw)),
                    "LONG", 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {

            // destroy releases the WebView's internal resources once the activity ends.
            webView.destroy();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen directly instead of walking back through the page history as
            // the Back key does.
            finish();
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded whether or not the network is available at that moment.
        if (webView != null)
            webView.onPause();
    }

    /**
     * Resumes the WebView's activity that onPause suspended.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }


}
