/*
 * Full-screen splash that sets the locale, resolves the API base URL and then opens the next
 * screen. getUrl takes the URL cached in preferences or fetches it from Firebase Remote Config,
 * and sets checkAPI once RetrofitAPI has it. A background task polls that flag and then opens
 * MainActivity if a language code is stored, or LanguageActivity otherwise. Offline, only a toast
 * is shown and the splash stays open.
 */
package free.manga.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import free.manga.reader.activities.LanguageActivity;
import free.manga.reader.config.ConfigAD;
import free.manga.reader.model.LangCode;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

public class SplashActivity extends Activity {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Written on the main thread by getUrl and read by the polling worker thread; volatile makes
     * the write visible to the worker.
     */
    private volatile boolean checkAPI = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        preferences = getSharedPreferences("MangaReader", MODE_PRIVATE);
        editor = preferences.edit();

        // Set before setContentView so the inflated layout picks up strings for that language.
        AppUtil.setLocale(this, AppConstant.langCode.name().toLowerCase());
        setContentView(R.layout.activity_splash_screen);

        if (ConfigAD.isNetworkConnected(this)) {
            getUrl();
            new OpenMainScreen().execute();
        } else {
            Toast.makeText(this, getString(R.string.no_connection_internet), Toast.LENGTH_SHORT).show();
        }

    }

    private void getUrl() {
        String url = preferences.getString("URL", "");
        // An empty string means no URL has been cached yet, so it is fetched from Remote Config.
        if (url.equals("")) {
            firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // A zero interval keeps the fetch from being served from a throttled cache.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();

            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        RetrofitAPI.setBaseUrl(firebaseRemoteConfig.getString("url_bvh"));
                        // Cached so later launches take the else branch and skip the fetch.
                        editor.putString("URL", firebaseRemoteConfig.getString("url_bvh")).apply();
                        checkAPI = true;
                    } else {
                        // checkAPI stays false, so the polling task keeps waiting until the
                        // activity is destroyed.
                        Toast.makeText(SplashActivity.this, "error", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            RetrofitAPI.setBaseUrl(url);
            checkAPI = true;
        }
    }

    private void openMainScreen() {
        SharedPreferences preferences = getSharedPreferences("MangaReader", MODE_PRIVATE);
        // Both checks must pass, so the VI default below is never reached; valueOf throws if the
        // stored text is not a LangCode constant name.
        if (preferences.contains("language_code") && AppUtil.noEmpty(preferences.getString("language_code", ""))) {
            AppConstant.langCode = LangCode.valueOf(preferences.getString("language_code", "VI"));
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, LanguageActivity.class));
            finish();
        }
    }

    /**
     * Polls every 500 ms until checkAPI is true, or until the splash screen is destroyed, e.g. left
     * after a failed fetch. An interruption is printed and polling continues.
     */
    class OpenMainScreen extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Wait until the base URL is available before leaving the splash screen
            while (!checkAPI){
                if (isDestroyed()) return null;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Runs on the worker thread once the base URL is set.
            openMainScreen();
            return null;
        }
    }


}
