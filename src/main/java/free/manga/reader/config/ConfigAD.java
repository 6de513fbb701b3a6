/*
 * Static helpers for network checks, interstitial ad throttling and a Wi-Fi prompt. Throttling
 * relies on one SharedPreferences timestamp. loadInterstitial shows a loaded ad only when
 * needShowIntersitialAds finds more than two minutes since that timestamp, and the ad's opened
 * callback writes the current time back. Each loadInterstitial call replaces the single static
 * InterstitialAd.
 */
package free.manga.reader.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import free.manga.reader.R;

public class ConfigAD {

    /**
     * The listener reads this shared field rather than a local, so a later loadInterstitial call
     * changes which ad a pending callback checks and shows.
     */
    private static InterstitialAd mInterstitialAdG;
    public static final String MY_PREFS_NAME = "MyPrefsFile";
    static final String DELTA_TIME_AD_SHOW = "DELTA_TIME";
    static final int ONE_MINUTES = 60000;
    static final int TWO_MINUTES = ONE_MINUTES * 2;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only a null active network counts as offline; the network's connected state is not
        // checked.
        return cm.getActiveNetworkInfo() != null;
    }

    public static boolean needShowIntersitialAds(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key defaults to 0, so the first check sees a huge delay and returns true.
            // Example: stored 1,000,000 and now 1,090,000 gives 90,000, which is not over 120,000,
            // so the result is false.
            long lastTimeShow = prefs.getLong(DELTA_TIME_AD_SHOW, 0);
            long delay = System.currentTimeMillis() - lastTimeShow;
            return delay > TWO_MINUTES;
        } catch (Exception e) {
            // Any failure while reading preferences suppresses the ad.
            return false;
        }
    }

    public static void loadInterstitial(final Context context) {
        final SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        mInterstitialAdG = new InterstitialAd(context);
        mInterstitialAdG.setAdUnitId(context.getResources().getString(R.string.ID_AD_FULL));
        AdRequest adRequestInterstitial = new AdRequest.Builder().build();
        mInterstitialAdG.loadAd(adRequestInterstitial);
        mInterstitialAdG.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, but only if the two-minute gap has already
                // passed.
                if (mInterstitialAdG.isLoaded() && ConfigAD.needShowIntersitialAds(context)) {
                    mInterstitialAdG.show();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // The time is recorded when an ad opens, not when it loads, so only ads actually
                // shown restart the two-minute window.
                editor.putLong(DELTA_TIME_AD_SHOW, System.currentTimeMillis());
                editor.commit();
            }
        });
    }

    public static void connectInternet(final String contentFirstRead, final Context context) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // NEW_TASK lets the settings screen start even when context is not an Activity.
                wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(wifiSettingsIntent);
            }
        };
        // The dialog is not cancelable, so its OK button, which opens Wi-Fi settings, is the only
        // way to dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setMessage("This is the first time read the " +
                contentFirstRead + " file. Please connect to the internet to read the file").
                setTitle("No internet connection").setPositiveButton("OK", dialogClickListener);
        builder.setCancelable(false);
        AlertDialog mDialog = builder.create();
        mDialog.show();

    }
}
