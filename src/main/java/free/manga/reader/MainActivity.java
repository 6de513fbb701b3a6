/*
 * Hosts four main screens as fragments stacked in one container and switches them by hiding the
 * current one and showing the chosen one, driven by the bottom navigation bar. setData creates or
 * recovers the fragments and records the visible one in active, which changeScreen reads and
 * updates. initView must run before setEvents, because the listener is attached to the navView it
 * looks up. Each resume reloads the banner ad, and each restart may load an interstitial and
 * broadcasts a reload request.
 */
package free.manga.reader;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import free.manga.reader.activities.BaseActivity;
import free.manga.reader.config.ConfigAD;
import free.manga.reader.fragment.BookcaseFragment;
import free.manga.reader.fragment.CategoryFragment;
import free.manga.reader.fragment.HomeFragment;
import free.manga.reader.fragment.MoreFragment;
import free.manga.reader.utils.AppUtil;

public class MainActivity extends BaseActivity {

    private FragmentManager fm;
    /**
     * active holds the fragment last shown; changeScreen hides it before showing the next tab.
     */
    private Fragment active, homeFragment, genreFragment, recentFragment, moreFragment;
    private InterstitialAd mInterstitialAd;
    private BottomNavigationView navView;
    private AdView adView;
    /**
     * Built once with the activity and reused for every banner load in onResume.
     */
    private AdRequest builder = new AdRequest.Builder().build();

    /**
     * Maps each menu item to the index changeScreen expects, matching the fragment tags 0 to 3;
     * true lets the bar mark the item selected, while false for an unknown item leaves the
     * selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_home:
                    changeScreen(0);
                    return true;
                case R.id.nav_category:
                    changeScreen(1);
                    return true;
                case R.id.nav_recent:
                    changeScreen(2);
                    return true;
                case R.id.nav_more:
                    changeScreen(3);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        adView = findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ID_AD_FULL));

        navView = findViewById(R.id.nav_view);
    }

    @Override
    public void setData() {
        fm = getSupportFragmentManager();

        // After a recreate the manager has already put back the four tabs with their hidden
        // state: they are reused, and the one not hidden is the active one.
        if (fm.findFragmentByTag("0") != null) {
            homeFragment = fm.findFragmentByTag("0");
            genreFragment = fm.findFragmentByTag("1");
            recentFragment = fm.findFragmentByTag("2");
            moreFragment = fm.findFragmentByTag("3");
            for (Fragment f : new Fragment[]{homeFragment, genreFragment, recentFragment, moreFragment}) {
                if (!f.isHidden()) active = f;
            }
            checkPermission();
            return;
        }

        // First start: each tab is created once and afterwards only hidden or shown, never
        // replaced, so it keeps its state.
        homeFragment = HomeFragment.newInstance();
        genreFragment = CategoryFragment.newInstance();
        recentFragment = BookcaseFragment.newInstance();
        moreFragment = MoreFragment.newInstance();

        // Home is the starting tab, which is why it is the only fragment added without hide.
        active = homeFragment;

        // The tags are the tab indices that the restore branch above uses to find each fragment
        // again.
        fm.beginTransaction().add(R.id.frameMain, moreFragment, "3").hide(moreFragment).commit();
        fm.beginTransaction().add(R.id.frameMain, recentFragment, "2").hide(recentFragment).commit();
        fm.beginTransaction().add(R.id.frameMain, genreFragment, "1").hide(genreFragment).commit();
        fm.beginTransaction().add(R.id.frameMain, homeFragment, "0").commit();

        checkPermission();
    }

    @Override
    public void setEvents() {
        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    /**
     * Example: with home active, choosing the category item calls changeScreen(1), which hides
     * home, shows the category fragment and makes it active; an index outside 0 to 3 does nothing.
     */
    private void changeScreen(int i) {
        try {
            switch (i) {
                case 0:
                    fm.beginTransaction().hide(active).show(homeFragment).commit();
                    active = homeFragment;
                    break;
                case 1:
                    fm.beginTransaction().hide(active).show(genreFragment).commit();
                    active = genreFragment;
                    break;
                case 2:
                    fm.beginTransaction().hide(active).show(recentFragment).commit();
                    active = recentFragment;
                    break;
                case 3:
                    fm.beginTransaction().hide(active).show(moreFragment).commit();
                    active = moreFragment;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            AppUtil.logView("ERROR: " + e.toString());
        }
    }

    private void checkPermission() {
        try {

            // Runtime permission requests exist only from API 23; earlier versions grant the
            // permission at install time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] PERMISSIONS = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                if (!AppUtil.hasPermissions(MainActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
                }
            }

        } catch (Exception e) {
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The interstitial loads only when online and ConfigAD says one is due; the bookcase
        // reload below runs either way.
        if (ConfigAD.isNetworkConnected(getBaseContext())) {
            if (ConfigAD.needShowIntersitialAds(getBaseContext())) {
                ConfigAD.loadInterstitial(getBaseContext());
            }
        }

        reloadDataBookcase();
    }

    private void reloadDataBookcase() {
        // Implicit broadcast with the action RELOAD_DATA, so any receiver registered for that
        // action can refresh its data when the user returns.
        Intent intent = new Intent();
        intent.setAction("RELOAD_DATA");
        this.sendBroadcast(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        adView.loadAd(builder);
    }
}
