/*
 * Screen that sells one subscription through the anjlab BillingProcessor and records the result
 * locally. onCreate reads stored preferences, builds and initializes the processor, and wires the
 * buy and manage-subscriptions buttons. The buy button only starts a purchase after
 * onBillingInitialized has set billingReady. A successful purchase arrives in onProductPurchased,
 * which stores an encrypted purchase record, marks the app purchased, refreshes AppManager and
 * then forces a restart through showRestartDialog. The processor is released in onPause when
 * finishing or in onDestroy, whichever comes first.
 */
package the.amplified.bible.free.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import base.BaseActivity;

import the.amplified.bible.free.AppState;
import the.amplified.bible.free.R;
import the.amplified.bible.free.managers.AppManager;
import the.amplified.bible.free.meantaiug.AnalyticsTracker;
import the.amplified.bible.free.meantaiug.AppHelper;

public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private Context context;
    private Activity activity;
    private BillingProcessor billing;
    /**
     * Set only by onBillingInitialized; until then taps on the buy button do nothing.
     */
    private boolean billingReady;
    private SharedPreferences prefs;
    private int fontSizeIndex;
    private String deviceId;


    /**
     * Static, so it is shared by every instance and overwritten from resources on each onCreate;
     * both click handlers read it.
     */
    private static String productId;

    // Schedules a relaunch of the app and exits the current process.
    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.things_weepin, null);
        Button dismiss_buy = (Button) linearLayout.findViewById(R.id.jbirdsSpoke);
        dismiss_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent mStartActivity = new Intent(SubscriptionActivity.this, LaunchActivity.class);
                int mPendingIntentId = 3432456;
                // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code,
                // so only this relaunch stays scheduled.
                PendingIntent mPendingIntent = PendingIntent.getActivity(SubscriptionActivity.this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) SubscriptionActivity.this.getSystemService(Context.ALARM_SERVICE);
                if (mgr != null) {
                    // The RTC alarm goes off 100 ms from now, after System.exit below has ended
                    // the process, and starts LaunchActivity in a new process.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                }
                System.exit(0);
            }
        });
        dialog.setContentView(linearLayout);
        // Not cancelable, so the button is the only way out and the restart always follows.
        dialog.setCancelable(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onProductPurchased(String newProductId, PurchaseInfo details) {
        if (details != null) {
            // validTill below is this purchase time in epoch milliseconds, the same instant as
            // purchaseTime, which instead holds the Date's toString text.
            long ms = details.purchaseData.purchaseTime.getTime();
            String orderId = details.purchaseData.orderId;
            String purchaseTime = String.valueOf(details.purchaseData.purchaseTime);
            String Signature = details.signature;
            String validTill = String.valueOf(ms);

            // Pipe-joined record in the order deviceId, product, order, purchase time, validTill,
            // signature; a null field becomes the text null, so a missing orderId yields
            // ...|null|....
            String purchaseInfo =
                    deviceId + "|" +
                            newProductId + "|" +
                            orderId + "|" +
                            purchaseTime + "|" +
                            validTill + "|" +
                            Signature;

            final SharedPreferences.Editor editor = prefs.edit();
            // The record is stored only in encrypted form under purchaseInfo, next to the plain
            // isPurchased flag that onCreate reads to disable the buy button.
            editor.putString("purchaseInfo", appHelper.encrypt(purchaseInfo));
            editor.putBoolean("isPurchased", true);
            editor.apply();
            AppManager.getInstance().refresh(this);
            if (analytics != null)
                analytics.logEvent(context, "Subscription", "Result", "Success");
            showRestartDialog();
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        if (analytics != null)
            analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.ofootmForbid), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sorrow_conten);
        AppState.counter = 0;

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context = this;
        activity = this;
        appHelper.setupWindow(this, getWindow());

        if (analytics != null)
            analytics.logScreen(this, "Subscription");

        productId = context.getResources().getString(R.string.ztabithaSanctua);
        String x = context.getResources().getString(R.string.ceasternMiddl);

        String currentClassName = getClass().getSimpleName();
        prefs = appHelper.getPreferences(context, currentClassName);

        boolean isPurchased = prefs.getBoolean("isPurchased", false);

        deviceId = appHelper.getDeviceId(context);
        fontSizeIndex = prefs.getInt("fontSize", 0);
        // removeAds is set to 1 every time this screen is created, whether or not a purchase
        // exists.
        prefs.edit().putInt("removeAds", 1).apply();

        billing = new BillingProcessor(context.getApplicationContext(),
                "YOUR_PLAY_LICENSE_KEY",
                x, this);
        billing.initialize();

        Button mButton = findViewById(R.id.buy);
        // Disabled only from the flag read at creation; a purchase made while the screen is open
        // leaves it enabled until the restart.
        if (isPurchased) mButton.setEnabled(false);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check must pass before subscribe runs: a live processor, network,
                // initialized billing with the in-app billing service present, and subscription
                // update support. Otherwise the tap is ignored silently.
                if (billing != null && appHelper.isOnline(context)) {
                    if (billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())) {
                        if (billing.isSubscriptionUpdateSupported())
                            billing.subscribe(activity, productId);
                    }
                }
            }
        });

        TextView mManageSubsView = findViewById(R.id.usamueSalt);
        mManageSubsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store's subscription management page for productId and this package,
                // only when online.
                if (appHelper.isOnline(context))
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName())));
            }
        });
    }


    @Override
    public void onDestroy() {
        if (billing != null) {
            billing.release();
            billing = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Releasing here when finishing, then nulling, keeps onDestroy from releasing twice and
        // makes the buy button skip the released processor.
        if (billing != null && isFinishing()) {
            billing.release();
            billing = null;
        }
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: index 0 gives 1.0, and index 3 gives the string 1.3f, which
        // parseFloat reads as 1.3, so indexes 0 to 9 map to 1.0 to 1.9.
        String fontSize = "1." + fontSizeIndex + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSize));
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onBillingInitialized() {
        this.billingReady = true;
    }
}
