/*
 * Shows the stories of one category, passed in the intent, in a three-column grid that grows as
 * the user scrolls. Each page is fetched by a GetDetailGenre task on the thread pool. The task
 * fills lstItem, the same list the adapter draws, and reports back through initProcess, updateData
 * and completeData. The scroll listener, loadData and completeData share the page counter and the
 * loading flag: the listener raises page and sets loading before asking, and completeData or the
 * offline branch clears loading so the next request can go out.
 */
package free.manga.reader.activities;

import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import free.manga.reader.R;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.config.ConfigAD;
import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.model.MyCategory;
import free.manga.reader.model.MyStory;
import free.manga.reader.presenter.GetDetailGenre;
import free.manga.reader.utils.AppUtil;
import free.manga.reader.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailCategoryActivity extends BaseActivity implements View.OnClickListener, MangaContract, DetailGenreContract, LongClickManga, OnClickChooseManga {
    private MyCategory genre;
    private RecyclerView rvManga;

    /**
     * One list instance is shared by the adapter and each GetDetailGenre task, so new items appear
     * once the adapter is notified.
     */
    private List<MyStory> lstItem;
    private MangaAdapter mangaAdapter;
    private TextView tvNoItem;
    private ProgressBar pbLoading, pbLoadMore;
    /**
     * Page to request next; it starts at 1 for the first load and is raised by one before each
     * further request.
     */
    private int page = 1;
    /**
     * True while a scroll-triggered page request is pending. It blocks a second request and keeps
     * initProcess from showing the full-screen spinner, since pbLoadMore already shows progress.
     */
    private boolean loading = false;
    private String langCode;
    private AdView adView;
    private AdRequest builder = new AdRequest.Builder().build();


    @Override
    public void initView() {
        rvManga = findViewById(R.id.rvManga);
        tvNoItem = findViewById(R.id.tvNoItem);
        pbLoading = findViewById(R.id.pbLoading);
        adView = findViewById(R.id.adView);
        pbLoadMore = findViewById(R.id.pb_more);
    }

    @Override
    public void setData() {
        langCode = getIntent().getStringExtra("lang_code");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The "genre" extra must be present: getName is called on it directly, so a missing extra
        // throws here.
        genre = (MyCategory) getIntent().getSerializableExtra("genre");
        setTitle(genre.getName());
        lstItem = new ArrayList<>();
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        rvManga.setLayoutManager(new GridLayoutManager(this, 3));
        rvManga.setItemViewCacheSize(0);
        rvManga.hasFixedSize();
        rvManga.setNestedScrollingEnabled(false);
        mangaAdapter = new MangaAdapter(this, lstItem, this, this, this, false);
        rvManga.setAdapter(mangaAdapter);

        // The first page is asked for here, before BaseActivity calls setEvents, so loading is
        // still false and initProcess shows pbLoading rather than pbLoadMore.
        loadData();
    }

    private void loadData() {
        // Without a connection only a toast is shown and no request is made; a next page then
        // stays to be asked for by the next scroll to the end.
        if (NetworkUtil.getInstance().isConnectionInternet(this)) {
            new GetDetailGenre(lstItem, this, page, genre, langCode)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AppUtil.toastView(this, getString(R.string.no_connection_internet));
            // For example, a scroll raises page from 2 to 3 and then finds no connection; page
            // drops back to 2, so the next scroll asks for 3 again.
            if (loading) page--;
            loading = false;
            pbLoadMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEvents() {
        rvManga.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItem;
                int firstVisible;
                // Only downward scrolls (dy > 0) can ask for more; scrolling up does nothing.
                if (dy > 0) {
                    if (rvManga.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = (LinearLayoutManager) rvManga.getLayoutManager();
                        if (lm != null) {
                            int visibleItem = lm.getChildCount();
                            totalItem = lm.getItemCount();
                            firstVisible = lm.findFirstVisibleItemPosition();
                            // Near the end when first visible position plus child count reaches
                            // the item count: 6 children from position 12 of 18 items gives 12 + 6
                            // = 18, which triggers a request.
                            if (visibleItem + firstVisible >= totalItem) {
                                if (!loading && page > 0) {
                                    loading = true;
                                    pbLoadMore.setVisibility(View.VISIBLE);
                                    page++;
                                    loadData();
                                }
                            }
                        }
                    } else if (rvManga.getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager lm = (GridLayoutManager) rvManga.getLayoutManager();
                        if (lm != null) {

                            int lastVisibleItem = lm.findLastCompletelyVisibleItemPosition();
                            totalItem = lm.getItemCount();
                            // Here the trigger is the last fully visible item being within two of
                            // the end: with 18 items, position 16 gives 18 <= 18 and asks, while
                            // position 15 gives 18 <= 17 and does not.
                            if (totalItem <= lastVisibleItem + 2) {

                                if (!loading && page > 0) {
                                    loading = true;
                                    pbLoadMore.setVisibility(View.VISIBLE);
                                    page++;
                                    loadData();
                                }
                            }

                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void initProcess() {
        // The full-screen spinner is for the first load only; during a load-more, the pbLoadMore
        // set by the scroll listener is the indicator.
        if (!loading)
            pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateData() {
        // Lets the grid refresh while a page is being added, without waiting for completeData; the
        // null branch rebuilds the adapter on the same list.
        if (mangaAdapter == null) {
            mangaAdapter = new MangaAdapter(this, lstItem, this, this, this, false);
            rvManga.setAdapter(mangaAdapter);
        } else {
            mangaAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void completeData() {
        pbLoading.setVisibility(View.GONE);
        pbLoadMore.setVisibility(View.GONE);
        if (mangaAdapter == null) {
            mangaAdapter = new MangaAdapter(this, lstItem, this, this, this, false);
            rvManga.setAdapter(mangaAdapter);
        } else {
            mangaAdapter.notifyDataSetChanged();
        }

        if (lstItem.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }

        // Cleared last, after the grid is refreshed, which reopens the scroll listener's guard for
        // the next page.
        loading = false;
    }

    @Override
    public void onLongClickManga(MyStory obj) {

    }

    @Override
    public void onClickChooseManga() {

    }

    @Override
    public int getLayout() {
        return R.layout.activity_detail_category;
    }

    @Override
    public void onClickManga(int position, MyStory obj, View delete) {
        AppUtil.showDetailManga(this, obj);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner reloads on every resume; an interstitial is loaded only when ConfigAD reports
        // a connection and that one is due.
        adView.loadAd(builder);
        if (ConfigAD.isNetworkConnected(this) && ConfigAD.needShowIntersitialAds(this)) {
            ConfigAD.loadInterstitial(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
