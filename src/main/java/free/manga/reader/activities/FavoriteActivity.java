/*
 * Shows the saved stories of one library type, named by the intent extra "type", in a three-column
 * grid with no paging. A single GetLibrary task on the thread pool fills lstItem, which the
 * adapter also draws, and reports through initProcess, updateData and completeData. A delete item
 * in the options menu is visible only while the list has items and opens a confirmation.
 * Confirming empties the grid at once and runs DeleteAllChapter, with the activity passed as the
 * DeleteChapterContract whose showDeleteChap and completeDeleteChap handle progress and outcome.
 */
package free.manga.reader.activities;

import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import free.manga.reader.R;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.config.ConfigAD;
import free.manga.reader.contract.DeleteChapterContract;
import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.model.LibraryType;
import free.manga.reader.model.MyStory;
import free.manga.reader.presenter.DeleteAllChapter;
import free.manga.reader.presenter.GetLibrary;
import free.manga.reader.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener, MangaContract, DetailGenreContract, DeleteChapterContract, OnClickChooseManga, LongClickManga {
    private RecyclerView rvManga;
    private MangaAdapter mangaAdapter;
    private List<MyStory> lstItem;
    private TextView tvNoItem;
    private ProgressBar pbLoading;
    private LibraryType libraryType;
    private AdView adView;
    private AdRequest builder = new AdRequest.Builder().build();
    private InterstitialAd mInterstitialAd;

    @Override
    public void initView() {
        adView = findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ID_AD_FULL));
        rvManga = findViewById(R.id.rvManga);
        tvNoItem = findViewById(R.id.tvNoItem);
        pbLoading = findViewById(R.id.pbLoading);
    }

    @Override
    public void setData() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The extra must be an exact LibraryType constant name: Enum.valueOf throws
        // IllegalArgumentException for any other string and NullPointerException when the extra is
        // missing. The constant name also becomes the title.
        libraryType = LibraryType.valueOf(getIntent().getStringExtra("type"));

        setTitle(libraryType.name());
        lstItem = new ArrayList<>();
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        rvManga.setLayoutManager(new GridLayoutManager(this, 3));
        rvManga.setItemViewCacheSize(0);
        rvManga.hasFixedSize();
        rvManga.setNestedScrollingEnabled(false);
        mangaAdapter = new MangaAdapter(this, lstItem, this, this, this, true);
        rvManga.setAdapter(mangaAdapter);

        loadData();
    }

    private void loadData() {
        // The whole library for the type is asked for in one request; no scroll listener asks for
        // more, so setEvents stays empty.
        new GetLibrary(this, lstItem, this, libraryType).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initProcess() {
        // There is no load-more here, so the spinner is shown each time a load starts.
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateData() {

        if (mangaAdapter == null) {
            mangaAdapter = new MangaAdapter(this, lstItem, this, this, this, true);
            rvManga.setAdapter(mangaAdapter);
        } else {
            mangaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void completeData() {
        pbLoading.setVisibility(View.GONE);
        // The menu may have been built while the list was still empty: rebuild it for delete.
        invalidateOptionsMenu();
        if (mangaAdapter == null) {
            mangaAdapter = new MangaAdapter(this, lstItem, this, this, this, true);
            rvManga.setAdapter(mangaAdapter);
        } else {
            mangaAdapter.notifyDataSetChanged();
        }

        if (lstItem.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLongClickManga(MyStory obj) {

    }


    @Override
    public void onClickChooseManga() {

    }

    @Override
    public int getLayout() {
        // Shares the category screen's layout, which supplies the rvManga, tvNoItem, pbLoading and
        // adView ids looked up in initView.
        return R.layout.activity_detail_category;
    }

    @Override
    public void onClickManga(int position, MyStory obj, View delete) {
        AppUtil.showDetailManga(this, obj);
    }

    /////////////////////////// MENU ///////////////////////
    private MenuItem menuItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.favorite_menu, menu);
        menuItem = menu.findItem(R.id.nav_delete);
        // Visibility follows the list size when the menu is built: zero items hide delete, and one
        // or more show it.
        if (lstItem.size() <= 0) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item that is not delete, including the up arrow, closes the screen; all items
        // still reach the superclass.
        if (item.getItemId() == R.id.nav_delete) {
            // With an empty list the delete press does nothing.
            if (lstItem.size() > 0) {
                deleteAll();
            }
        } else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void deleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.delete_all));
        builder.setMessage(getString(R.string.are_you_delete_all));
        builder.setNegativeButton(getString(R.string.cancle_name), (dialog, i) -> dialog.cancel());

        builder.setPositiveButton(getString(R.string.delete_now),
                (dialog, which) -> {
                    // The size is checked again when the user confirms. The local list is cleared
                    // and the grid notified before the task runs, so the stories vanish without
                    // waiting for the deletion result.
                    if (lstItem.size() > 0) {
                        lstItem.clear();
                        if (mangaAdapter != null) {
                            mangaAdapter.notifyDataSetChanged();
                        }
                        LibraryType type = libraryType;
                        new DeleteAllChapter(this, this, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    // Dismissed on both paths, whether or not anything was deleted.
                    dialog.dismiss();
                });
        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }

    @Override
    public void showDeleteChap() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeDeleteChap(boolean isSucces) {
        pbLoading.setVisibility(View.GONE);
        // The empty message is shown whatever the outcome, because the list was already cleared
        // when the user confirmed.
        tvNoItem.setVisibility(View.VISIBLE);

        if (isSucces) {
            AppUtil.toastView(this, R.string.delete_manga_success);
        } else {
            AppUtil.toastView(this, R.string.delete_manga_failed);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner reloads on every resume; the interstitial loads only when ConfigAD reports a
        // connection and that one is due.
        adView.loadAd(builder);
        if (ConfigAD.isNetworkConnected(this) && ConfigAD.needShowIntersitialAds(this)) {
            ConfigAD.loadInterstitial(this);
        }
    }
}
