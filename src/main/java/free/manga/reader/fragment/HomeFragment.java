/*
 * Builds the home screen: a featured-manga slider that advances by itself, above two three-column
 * grids of newly updated and completed manga. setData depends on the views that initView looks up.
 * It creates the lists and adapters and, when online, starts GetSlider, GetHome and
 * GetMangaComplete on a thread pool. Their callbacks then refresh the slider and grids, and the
 * grid callbacks clear the loading flags. A Handler runs updateTag to move the slider, started
 * once slides arrive and on resume, and cancelled on pause and destroy. A source dialog saves the
 * chosen language code to shared preferences and restarts the app from SplashActivity.
 */
package free.manga.reader.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.gms.ads.MobileAds;

import free.manga.reader.R;
import free.manga.reader.SplashActivity;
import free.manga.reader.activities.LoadMoreActivity;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.adapter.SlideCustomAdapter;
import free.manga.reader.contract.CallBackLoadComplete;
import free.manga.reader.contract.HomeContract;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.contract.ScrollSlide;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.pager.SlidePage;
import free.manga.reader.presenter.GetHome;
import free.manga.reader.presenter.GetMangaComplete;
import free.manga.reader.presenter.GetSlider;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;
import free.manga.reader.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements View.OnClickListener, HomeContract, MangaContract, LongClickManga, OnClickChooseManga, ScrollSlide, CallBackLoadComplete {
    private RecyclerView rvManga;
    private RecyclerView rvMangaComplete;

    private List<MyStory> lstNewUpdate;
    /**
     * Initialised at declaration as well as in setData, so the size check in onResume never sees
     * null.
     */
    private List<MyStory> lstSlider = new ArrayList<>();
    private List<MyStory> lstMangaComplete;

    private MangaAdapter mangaAdapter;
    private MangaAdapter mangaCompleteAdapter;
    private SlideCustomAdapter sliderAdapter;

    private ImageView lnSearch;
    private NestedScrollView svMain;
    private SlidePage viewPager;
    private TextView tvNoItem;
    private TextView tvNameItemSlide;
    private ProgressBar pbLoadingSlider;
    private ImageView imgSource;
    /**
     * Assigned only when changeSource opens its dialog. The check-box cases in onClick depend on
     * that.
     */
    private CheckBox cbNettruyen;
    private CheckBox cbTruyenQQ;
    private CheckBox cbMangasum;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private TextView tvSeeAllComplete;
    private TextView tvSeeAllNewUpdate;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Page numbers sent with the first requests. Both start at 1.
     */
    private int page = 1;
    private int pageComplate = 1;
    /**
     * loading is cleared by updateData and loadComplete. loadingNew is cleared by completeData.
     */
    private boolean loading = false;
    private boolean loadingNew = false;

    DrawableCrossFadeFactory factory =
            new DrawableCrossFadeFactory.Builder()
                    .setCrossFadeEnabled(true)
                    .build();

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View view) {
        MobileAds.initialize(getActivity());
        tvNameItemSlide = view.findViewById(R.id.tv_name_item_slide);
        // A TextView only runs a marquee while selected, if the layout sets that ellipsize mode.
        tvNameItemSlide.setSelected(true);
        viewPager = view.findViewById(R.id.viewPager);
        lnSearch = view.findViewById(R.id.img_search);
        svMain = view.findViewById(R.id.svMain);
        rvManga = view.findViewById(R.id.rvManga);
        tvNoItem = view.findViewById(R.id.tvNoItem);
        pbLoadingSlider = view.findViewById(R.id.pbLoadingSlider);
        imgSource = view.findViewById(R.id.img_source);
        tvSeeAllComplete = view.findViewById(R.id.tv_see_all_complete);
        tvSeeAllNewUpdate = view.findViewById(R.id.tv_see_all_new);
        tvSeeAllComplete.setOnClickListener(this);
        tvSeeAllNewUpdate.setOnClickListener(this);

        rvMangaComplete = view.findViewById(R.id.rv_completed);
    }

    @Override
    public void initProcess() {
    }

    @Override
    public void setData() {
        // Same "MangaReader" preferences file that changeLanguage writes the language code into.
        sharedPreferences = getActivity().getSharedPreferences("MangaReader", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Fresh lists on each call, so the adapters and async tasks created below all share these
        // same instances.
        lstSlider = new ArrayList<>();
        lstNewUpdate = new ArrayList<>();
        lstMangaComplete = new ArrayList<>();
        tvNoItem.setVisibility(View.GONE);
        pbLoadingSlider.setVisibility(View.GONE);
        // Lets the scroll view take focus ahead of its children, so a grid gaining focus does not
        // pull the scroll position toward it.
        svMain.setFocusableInTouchMode(true);
        svMain.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        rvManga.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvManga.setItemViewCacheSize(0);
        rvManga.hasFixedSize();
        rvManga.setNestedScrollingEnabled(false);
        // The adapter is bound before any data arrives. The same adapter and list are later passed
        // to the load tasks.
        mangaAdapter = new MangaAdapter(getActivity(), lstNewUpdate, this, this, this, false);
        rvManga.setAdapter(mangaAdapter);

        rvMangaComplete.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvMangaComplete.setItemViewCacheSize(0);
        rvMangaComplete.hasFixedSize();
        rvMangaComplete.setNestedScrollingEnabled(false);
        mangaCompleteAdapter = new MangaAdapter(getActivity(), lstMangaComplete, this, this, this, false);
        rvMangaComplete.setAdapter(mangaCompleteAdapter);

        // A no-argument Handler posts to the looper of the thread calling setData. Slider state is
        // reset before any tick can be posted.
        handler = new Handler();
        isPlaying = false;
        posTag = 0;

        // All three loads start only when a connection is present. Offline, only a toast shows and
        // the grids stay empty.
        if (NetworkUtil.getInstance().isConnectionInternet(getActivity())) {
            new GetSlider(lstSlider, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetHome(lstNewUpdate, this, page, mangaAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetMangaComplete(lstMangaComplete, mangaCompleteAdapter, pageComplate, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AppUtil.toastView(getActivity(), getString(R.string.no_connection_internet));
        }
    }

    @Override
    public void setEvents() {
        lnSearch.setOnClickListener(this);
        imgSource.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The three source check boxes act as a radio group: clicking one clears the other
            // two. Clicking the box that is already checked also unchecks it, which leaves none
            // checked.
            case R.id.cb_en_mangasum:
                cbNettruyen.setChecked(false);
                cbTruyenQQ.setChecked(false);
                break;
            case R.id.cb_vi_nettruyen:
                cbMangasum.setChecked(false);
                cbTruyenQQ.setChecked(false);
                break;
            case R.id.cb_vi_truyenqq:
                cbMangasum.setChecked(false);
                cbNettruyen.setChecked(false);
                break;
            case R.id.img_search:
                AppUtil.showSearchScreen(getActivity());
                break;
            case R.id.img_source:
                changeSource();
                break;
            case R.id.tv_see_all_complete:
                loadDataNew("COMPLETE");
                break;
            case R.id.tv_see_all_new:
                loadDataNew("NEW_UPDATE");
                break;

        }
    }

    public void loadDataNew(String key) {
        Intent intent = new Intent(getActivity().getApplicationContext(), LoadMoreActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    /**
     * Saves the enum name under "language_code" (apply writes it asynchronously), then starts
     * SplashActivity and finishes the current activity. Any other LangCode saves nothing but still
     * restarts.
     */
    private void changeLanguage(LangCode langCode) {
        if (langCode == LangCode.VI) {
            editor.putString("language_code", LangCode.VI.name());
            editor.apply();
        } else if (langCode == LangCode.EN) {
            editor.putString("language_code", LangCode.EN.name());
            editor.apply();
        } else if (langCode == LangCode.QQ) {
            editor.putString("language_code", LangCode.QQ.name());
            editor.apply();
        }

        Intent intent = new Intent(getActivity(), SplashActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    public void changeSource() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_change_source);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        cbNettruyen = dialog.findViewById(R.id.cb_vi_nettruyen);
        cbTruyenQQ = dialog.findViewById(R.id.cb_vi_truyenqq);
        cbMangasum = dialog.findViewById(R.id.cb_en_mangasum);
        cbMangasum.setOnClickListener(this);
        cbNettruyen.setOnClickListener(this);
        cbTruyenQQ.setOnClickListener(this);
        // Pre-checks the box that matches the current source in AppConstant.langCode.
        if (AppConstant.langCode == LangCode.VI) {
            cbNettruyen.setChecked(true);
        } else if (AppConstant.langCode == LangCode.EN) {
            cbMangasum.setChecked(true);
        } else if (AppConstant.langCode == LangCode.QQ) {
            cbTruyenQQ.setChecked(true);
        }
        TextView tvOK = dialog.findViewById(R.id.tv_ok);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Boxes are tested in EN, VI, QQ order and the first checked one wins. If none is
                // checked, OK does nothing and the dialog stays open.
                if (cbMangasum.isChecked()) {
                    dialog.dismiss();
                    changeLanguage(LangCode.EN);
                } else if (cbNettruyen.isChecked()) {
                    dialog.dismiss();
                    changeLanguage(LangCode.VI);
                } else if (cbTruyenQQ.isChecked()) {
                    dialog.dismiss();
                    changeLanguage(LangCode.QQ);
                }
            }
        });
    }

    @Override
    public void intSlider() {
        pbLoadingSlider.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeSlider() {
        // The load may end after this fragment is gone, e.g. when the screen was rotated meanwhile.
        if (getActivity() == null) return;
        // The slider adapter is created once and bound to lstSlider; later calls reuse it.
        if (sliderAdapter == null) {
            sliderAdapter = new SlideCustomAdapter(lstSlider, getActivity().getApplicationContext(), this);
            viewPager.setAdapter(sliderAdapter);
        }
        if (lstSlider.size() > 0) {
            tvNameItemSlide.setText(lstSlider.get(0).getName());
        }

        // The first slider tick fires one second after the slides arrive.
        isPlaying = true;
        handler.postDelayed(updateTag, 1000);
        pbLoadingSlider.setVisibility(View.GONE);
    }

    @Override
    public void updateData() {
        // The adapter is created here only if setData did not create one; otherwise the whole grid
        // is redrawn.
        if (mangaAdapter == null) {
            mangaAdapter = new MangaAdapter(getActivity(), lstNewUpdate, this, this, this, false);
            rvManga.setAdapter(mangaAdapter);
        } else {
            mangaAdapter.notifyDataSetChanged();
        }
        loading = false;
    }

    @Override
    public void completeData() {
        if (mangaAdapter == null) {
            mangaAdapter = new MangaAdapter(getActivity(), lstNewUpdate, this, this, this, false);
            rvManga.setAdapter(mangaAdapter);
        } else {
            mangaAdapter.notifyDataSetChanged();
        }
        loadingNew = false;

        if (lstNewUpdate.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickManga(int position, MyStory manga, View view) {
        // Opens the detail screen, then reports a view to the trend endpoint for the current
        // source, ignoring both response and failure. The id is sent as a string. The QQ call also
        // sends the next trend count, so a trend of 41 is sent as "42".
        AppUtil.showDetailManga(getActivity().getApplicationContext(), manga);
        if (AppConstant.langCode == LangCode.VI) {
            RetrofitAPI.getService().updateTrend("" + manga.getId()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {

                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {

                }
            });

        } else if (AppConstant.langCode == LangCode.EN) {
            RetrofitAPI.getService().updateTrend_EN("" + manga.getId()).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {

                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {

                }
            });
        } else if (AppConstant.langCode == LangCode.QQ) {
            RetrofitAPI.getService().updateTrend_QQ("" + manga.getId(), "" + (manga.getTrend() + 1)).enqueue(new Callback<Integer>() {
                @Override
                public void onResponse(Call<Integer> call, Response<Integer> response) {

                }

                @Override
                public void onFailure(Call<Integer> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Created in setData. completeSlider, onResume, onPause and onDestroy all use it, so setData
     * must run before them.
     */
    private Handler handler;
    private boolean isPlaying;
    private int posTag = 0;

    // Advances the slide position every 10 seconds while playing
    Runnable updateTag = new Runnable() {
        @Override
        public void run() {
            // When posTag reaches the slide count it is reset to 0 before the increment, so with
            // three slides the pager is sent to items 1, 2, 3, 1, 2, 3 and so on. Each tick
            // reposts itself; a null list stops playing, and a false isPlaying ends the chain.
            if (isPlaying) {
                if (lstSlider != null) {
                    if (posTag >= lstSlider.size()) {
                        posTag = 0;
                    }
                    posTag += 1;
                    viewPager.setCurrentItem(posTag);
                    handler.postDelayed(updateTag, 10000);
                } else {
                    isPlaying = false;
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the slider only if slides have already loaded; otherwise completeSlider starts
        // it.
        if (lstSlider.size() > 0) {
            isPlaying = true;
            handler.postDelayed(updateTag, 1000);
        }
    }

    /**
     * Requests the completed list again at the current pageComplate, into the same list and
     * adapter.
     */
    public void loadData() {
        new GetMangaComplete(lstMangaComplete, mangaCompleteAdapter, pageComplate, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onLongClickManga(MyStory myStory) {

    }

    @Override
    public void onClickChooseManga() {

    }

    @Override
    public void onPause() {
        super.onPause();
        isPlaying = false;
        // A tick still pending would restart this chain beside the one onResume starts.
        handler.removeCallbacks(updateTag);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the Runnable stops reaching the views once the fragment is
        // destroyed.
        handler.removeCallbacks(updateTag);
    }

    @Override
    public void onScrollSlide(int position) {
        // position must be a valid index into lstSlider.
        tvNameItemSlide.setText(lstSlider.get(position).getName());
    }

    @Override
    public void loadComplete() {
        // Clears the same loading flag that updateData clears.
        loading = false;
    }
}
