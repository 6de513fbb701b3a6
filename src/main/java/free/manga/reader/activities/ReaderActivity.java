/*
 * Shows the pages of one manga chapter, either as a horizontally paged ViewPager or as a
 * vertically scrolling RecyclerView. It lets the reader step between chapters, switch between the
 * two views and keep a reading history. setData reads the chapter, story, chapter position and
 * start page from the intent, copies the shared chapter list and starts GetThumb, which is handed
 * this activity and lstItem; completeData then builds one adapter per view over that same lstItem.
 * pageIndex is the reading position shared by both views, the page counter, the orientation toggle
 * and saveHistory. statusSwipe and the "orient" preference record which view is showing, and
 * sharedPref is only assigned in onResume.
 */
package free.manga.reader.activities;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import free.manga.reader.R;
import free.manga.reader.adapter.ReadAdapter90;
import free.manga.reader.adapter.ReaderAdapter;
import free.manga.reader.adapter.ThumbAdapter;
import free.manga.reader.config.ConfigAD;
import free.manga.reader.contract.CallBackErroImage;
import free.manga.reader.contract.ReaderContract;
import free.manga.reader.contract.ThumbContract;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyImage;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.pager.HackeyViewPager;
import free.manga.reader.presenter.GetThumb;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;
import free.manga.reader.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReaderActivity extends BaseActivity
        implements ReaderContract, View.OnClickListener, ThumbContract, CallBackErroImage {
    private ImageView ivNext, ivPrevious, ivBack, ivScroll;
    private TextView tvTitle, tvNoItem, tvPage;
    private ProgressBar pbLoading;
    private HackeyViewPager viewPager;
    /**
     * Pages of the current chapter; the same list object backs both adapters and is passed to
     * every GetThumb.
     */
    private List<MyImage> lstItem;
    /**
     * Local copy of AppConstant.chapterList; nextChap and previousChap index into it through
     * currentChap.
     */
    private List<MyChapter> lstChapter;
    private LinearLayout lnOptionTop, lnOpTionBottom;
    /**
     * currentChap starts from the "position" extra; pageIndex is zero-based and starts from the
     * "pageIndex" extra, falling back to 0 for both.
     */
    private int currentChap, pageIndex;
    private RecyclerView rvThumb;
    private ReaderAdapter readerAdapter;
    private ReadAdapter90 readerAdapter90;
    private ThumbAdapter thumbAdapter;
    private MyChapter chapter;
    private MyStory mangaCurrent;
    private SharedPreferences sharedPref;
    /**
     * True while the vertical RecyclerView is shown, false while the ViewPager is.
     */
    private boolean statusSwipe = false;
    private DBApp dbApp;
    /**
     * Built once and reused for every banner load in onResume.
     */
    private AdRequest builder = new AdRequest.Builder().build();
    private InterstitialAd mInterstitialAd;

    private AdView adView;
    private String langCode;

    @Override
    public void initView() {
        adView = findViewById(R.id.adView);
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getString(R.string.ID_AD_FULL));
        ivNext = findViewById(R.id.ivNext);
        tvTitle = findViewById(R.id.tvTitle);
        pbLoading = findViewById(R.id.pbLoading);
        ivBack = findViewById(R.id.ivBack);
        ivPrevious = findViewById(R.id.ivPrevious);
        ivScroll = findViewById(R.id.ivScroll);
        viewPager = findViewById(R.id.viewPager);
        tvNoItem = findViewById(R.id.tvNoItem);
        lnOptionTop = findViewById(R.id.lnOptionTop);
        lnOpTionBottom = findViewById(R.id.lnOpTionBottom);
        tvPage = findViewById(R.id.tvPage);
        rvThumb = findViewById(R.id.rvThumb);
        // Vertical LinearLayoutManager, so the page list scrolls top to bottom and the scroll
        // listener in setEvents finds this manager type.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvThumb.setLayoutManager(layoutManager);

    }

    @Override
    public void updateData() {

    }

    @Override
    public void setData() {
        langCode = getIntent().getStringExtra("lang_code");
        Log.e("lang_bvh", langCode);
        chapter = (MyChapter) getIntent().getSerializableExtra("chapter");
        mangaCurrent = (MyStory) getIntent().getSerializableExtra("manga");
        currentChap = getIntent().getIntExtra("position", 0);
        pageIndex = getIntent().getIntExtra("pageIndex", 0);

        tvTitle.setText(chapter.getName());
        dbApp = new DBApp(this);
        lstItem = new ArrayList<>();
        lstChapter = new ArrayList<>();
        pbLoading.setVisibility(View.GONE);
        tvNoItem.setVisibility(View.GONE);
        // When the shared list is empty lstChapter stays empty, and nextChap and previousChap then
        // only show the no-other-chapter toast.
        if (AppConstant.chapterList.size() > 0) {
            lstChapter.addAll(AppConstant.chapterList);
        }
        loadData();
    }

    private void loadData() {
        AppUtil.logView("LINK_1: " + chapter.getLink());
        // A downloaded chapter loads without a connectivity check; any other chapter needs a
        // connection, otherwise only a toast appears and lstItem is left as it was.
        if (chapter.isDownloaded()) {
            new GetThumb(this, chapter, lstItem, mangaCurrent, langCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (NetworkUtil.getInstance().isConnectionInternet(this)) {
                new GetThumb(this, chapter, lstItem, mangaCurrent, langCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AppUtil.toastView(this, getString(R.string.no_connection_internet));
            }
        }
    }

    @Override
    public void setEvents() {
        ivPrevious.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivScroll.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // Keeps up to 10 pages on each side of the current one attached, so nearby pages are not
        // rebuilt while paging.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pageIndex = i;
                // Converts the zero-based index to a one-based counter, for example page 0 of 12
                // shows 1/12.
                tvPage.setText((pageIndex + 1) + "/" + lstItem.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        rvThumb.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs only when dy is non-zero, so scroll events without vertical movement leave
                // pageIndex alone.
                LinearLayoutManager linearManager;
                GridLayoutManager gridLayoutManager;
                // pageIndex follows the first visible page whichever way the list scrolls.
                if (dy != 0) {
                    if (rvThumb.getLayoutManager() instanceof LinearLayoutManager) {
                        linearManager = (LinearLayoutManager) rvThumb.getLayoutManager();
                        if (linearManager != null) {
                            pageIndex = linearManager.findFirstVisibleItemPosition();
                        }
                    } else {
                        if (rvThumb.getLayoutManager() instanceof GridLayoutManager) {
                            gridLayoutManager = (GridLayoutManager) rvThumb.getLayoutManager();
                            if (gridLayoutManager != null) {
                                pageIndex = gridLayoutManager.findFirstVisibleItemPosition();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_reader;
    }

    /**
     * Hides both page views behind the progress bar while a chapter loads; completeData makes one
     * of them visible again.
     */
    @Override
    public void initProcess() {
        pbLoading.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        rvThumb.setVisibility(View.GONE);
    }

    /**
     * Builds the pager and list adapters over the same lstItem, positions both at pageIndex, then
     * shows one view according to statusSwipe and the stored orientation.
     */
    @Override
    public void completeData() {
        pbLoading.setVisibility(View.GONE);
        if (chapter.isDownloaded()) {
            // The boolean tells the adapter whether the chapter is a downloaded one, the same flag
            // loadData tests.
            readerAdapter = new ReaderAdapter(this, lstItem, this, this, true);
        } else {
            readerAdapter = new ReaderAdapter(this, lstItem, this, this, false);
        }
        viewPager.setAdapter(readerAdapter);
        // Both views are positioned at pageIndex, so a start page from the intent, or the 0 set by
        // a chapter change, is honoured in either mode.
        viewPager.setCurrentItem(pageIndex);
        if (chapter.isDownloaded()) {
            thumbAdapter = new ThumbAdapter(this, lstItem, this, this, true);
        } else {
            thumbAdapter = new ThumbAdapter(this, lstItem, this, this, false);
        }
        rvThumb.setAdapter(thumbAdapter);
        rvThumb.scrollToPosition(pageIndex);
        // With no pages only the empty message is shown, and the page counter keeps its previous
        // text.
        if (lstItem.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvPage.setText((pageIndex + 1) + "/" + lstItem.size());
            tvNoItem.setVisibility(View.GONE);
        }
        // This choice is applied and then replaced by the preference block below, so the stored
        // orientation decides which view is finally visible.
        if (statusSwipe) {
            rvThumb.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            ivScroll.setImageResource(R.drawable.i_scroll_vertical);
            tvPage.setVisibility(View.VISIBLE);
        } else {
            rvThumb.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            ivScroll.setImageResource(R.drawable.i_scroll_horizontal);
            tvPage.setVisibility(View.VISIBLE);
        }

        // Read data đã chọn
        if (sharedPref.getString("orient", "hor").equals("ver")) {
            // The toggle reads statusSwipe, so it has to know that vertical is shown.
            statusSwipe = true;
            rvThumb.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            ivScroll.setImageResource(R.drawable.i_scroll_vertical);
            tvPage.setVisibility(View.VISIBLE);
        } else {
            rvThumb.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            ivScroll.setImageResource(R.drawable.i_scroll_horizontal);
            tvPage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivNext:
                nextChap();
                break;
            case R.id.ivBack:
                saveHistory();
                finish();
                break;
            case R.id.ivPrevious:
                previousChap();
                break;
            case R.id.ivScroll:
                switchScroll();
                break;
        }
    }

    private void nextChap() {
        // Moves forward only while a later chapter exists: with 5 chapters, index 4 is the last,
        // so the toast is shown there instead.
        if (currentChap < lstChapter.size() - 1 && lstChapter.size() > 0) {
            currentChap++;
            chapter = lstChapter.get(currentChap);
            tvTitle.setText(chapter.getName());
            // A new chapter always opens at its first page.
            pageIndex = 0;
            loadData();
        } else {
            AppUtil.toastView(this, getString(R.string.no_chapter_other));
        }
    }

    private void previousChap() {
        // Index 0 is the first chapter, so stepping back stops there with the same toast.
        if (currentChap > 0 && lstChapter.size() > 0) {
            currentChap--;
            chapter = lstChapter.get(currentChap);
            tvTitle.setText(chapter.getName());
            pageIndex = 0;
            loadData();
        } else {
            AppUtil.toastView(this, getString(R.string.no_chapter_other));
        }
    }

    /**
     * Flips between the two views, carrying pageIndex across so the other view opens on the same
     * page, and stores the new mode under "orient" so completeData restores it on the next load.
     */
    private void switchScroll() {
        if (statusSwipe) {
            statusSwipe = false;
            rvThumb.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setCurrentItem(pageIndex);
            ivScroll.setImageResource(R.drawable.i_scroll_horizontal);
            tvPage.setVisibility(View.VISIBLE);

            // Lưu data chọn SharedPreference
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("orient", "hor");
            // apply writes the preference in the background without blocking the click.
            editor.apply();

            Toast.makeText(this, getString(R.string.horizontal), Toast.LENGTH_SHORT).show();
        } else {
            statusSwipe = true;
            rvThumb.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            rvThumb.scrollToPosition(pageIndex);
            ivScroll.setImageResource(R.drawable.i_scroll_vertical);
            tvPage.setVisibility(View.VISIBLE);

            // Lưu data chọn vào SharedPreference
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("orient", "ver");
            editor.apply();

            Toast.makeText(this, getString(R.string.Vertical), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any tap on a page toggles both option bars together, keyed off the bottom bar's current
     * visibility; the position argument is not used.
     */
    @Override
    public void clickThumb(int position) {
        if (lnOpTionBottom.getVisibility() == View.VISIBLE) {
            lnOpTionBottom.setVisibility(View.GONE);
            lnOptionTop.setVisibility(View.GONE);
        } else {
            lnOpTionBottom.setVisibility(View.VISIBLE);
            lnOptionTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the position only when the reader is not on the last page: with 12 pages, pageIndex 10
     * is saved, while pageIndex 11 stores -1 and a null chapter link. An empty chapter takes the
     * same -1 branch.
     */
    private void saveHistory() {
        // lưu chapter và page đang đọc cho từng story
        if (pageIndex < lstItem.size() - 1 && lstItem.size() > 0) {
            mangaCurrent.setPageIndex(pageIndex);
            mangaCurrent.setChapterCurrentRecent(chapter.getLink());
        } else {
            mangaCurrent.setPageIndex(-1);
            mangaCurrent.setChapterCurrentRecent(null);
        }
        // History rows are keyed by the story link: a first visit inserts the whole story, later
        // visits only update its recent chapter and page.
        if (!dbApp.hasHistory(mangaCurrent.getLink())) {
            dbApp.inserHistory(mangaCurrent);
        } else
            dbApp.updateRecent(mangaCurrent.getLink(), mangaCurrent.getChapterCurrentRecent(), mangaCurrent.getPageIndex());
    }

    @Override
    public void onBackPressed() {
        // The back key saves history the same way the ivBack button does before leaving.
        saveHistory();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Assigned here rather than in setData; completeData and switchScroll read it, so they
        // rely on onResume having run first.
        sharedPref = getSharedPreferences("MyPreferences", MODE_PRIVATE);

        // The banner is reloaded on every resume using the shared request.
        adView.loadAd(builder);
        super.onResume();
        // An interstitial is loaded only when a network is available and ConfigAD reports that one
        // should be shown.
        if (ConfigAD.isNetworkConnected(getBaseContext()) &&
                ConfigAD.needShowIntersitialAds(getBaseContext())) {
            ConfigAD.loadInterstitial(getBaseContext());
        }
    }

    /**
     * Reports the current chapter after an image fails to load, using the endpoint chosen by
     * langCode, and asks the reader to reload once the server answers.
     */
    @Override
    public void onLoadErroImage() {
        // VI posts the chapter id with the current time in milliseconds; EN and every other code
        // send only the id to their own endpoints. A response of any status shows the reload
        // toast, and network failures are ignored silently.
        if (langCode.equals("VI")) {
            RetrofitAPI.getService().postErroImageOfChapter(chapter.getId() + "", Calendar.getInstance().getTimeInMillis()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Toast.makeText(ReaderActivity.this, getString(R.string.Reload_data), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        } else if (langCode.equals("EN")) {
            RetrofitAPI.getService().fixImageErrorOfChapter_EN(chapter.getId() + "").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Toast.makeText(ReaderActivity.this, getString(R.string.Reload_data), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        } else {
            RetrofitAPI.getService().fixImageErrorOfChapter_QQ(chapter.getId() + "").enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Toast.makeText(ReaderActivity.this, getString(R.string.Reload_data), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }
    }
}
