/*
 * Shows a paged three-column grid of stories whose source is chosen by the intent extra "key":
 * "COMPLETE" selects GetMangaComplete and any other value selects GetHome. Both tasks run on the
 * thread pool and add to arrStory, the list the adapter draws. A page ends through loadComplete or
 * completeData, each of which clears the loading flag and hides both spinners. The scroll listener
 * raises page and sets loading before each further request, so only one runs at a time.
 */
package free.manga.reader.activities;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.CallBackLoadComplete;
import free.manga.reader.contract.HomeContract;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.model.MyStory;
import free.manga.reader.presenter.GetHome;
import free.manga.reader.presenter.GetMangaComplete;
import free.manga.reader.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class LoadMoreActivity extends BaseActivity implements CallBackLoadComplete, HomeContract, MangaContract, LongClickManga, OnClickChooseManga {

    private ProgressBar pbLoadMore, pbLoading;
    private RecyclerView rcvItem;
    private MangaAdapter adapter;
    /**
     * Created with the activity so the adapter and both tasks share one non-null list from the
     * first load.
     */
    private List<MyStory> arrStory = new ArrayList<>();
    private int page = 1;
    private boolean loading = false;
    /**
     * Must be present in the intent: loadData calls equals on it, so a missing key throws.
     */
    private String key;

    @Override
    public void initView() {
        pbLoadMore = findViewById(R.id.pb_load_more);
        pbLoading = findViewById(R.id.pb_loading);
        rcvItem = findViewById(R.id.rcv_load_more);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rcvItem.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void setData() {
        key = getIntent().getStringExtra("key");
        adapter = new MangaAdapter(this, arrStory, this, this, this, false);
        rcvItem.setAdapter(adapter);
        // The first page loads here, before setEvents attaches the scroll listener.
        loadData(key);
    }

    @Override
    public void setEvents() {
        rcvItem.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItem;
                int firstVisible;
                // Only downward scrolls can ask for another page.
                if (dy > 0) {
                    if (rcvItem.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager lm = (LinearLayoutManager) rcvItem.getLayoutManager();
                        if (lm != null) {
                            int visibleItem = lm.getChildCount();
                            totalItem = lm.getItemCount();
                            firstVisible = lm.findFirstVisibleItemPosition();
                            // Triggers when first visible position plus child count reaches the
                            // total: 9 children from position 21 of 30 items gives 30 >= 30.
                            if (visibleItem + firstVisible >= totalItem) {
                                if (!loading && page > 0) {
                                    loading = true;
                                    pbLoadMore.setVisibility(View.VISIBLE);
                                    page++;
                                    loadData(key);
                                }
                            }
                        }
                    } else if (rcvItem.getLayoutManager() instanceof GridLayoutManager) {
                        GridLayoutManager lm = (GridLayoutManager) rcvItem.getLayoutManager();
                        if (lm != null) {

                            int lastVisibleItem = lm.findLastCompletelyVisibleItemPosition();
                            totalItem = lm.getItemCount();
                            // Triggers when the last fully visible item is within two of the end:
                            // with 30 items, position 28 asks and position 27 does not.
                            if (totalItem <= lastVisibleItem + 2) {

                                // The loading flag stops a second request while one is running;
                                // page is raised before the call, so loadData asks for the next
                                // page.
                                if (!loading && page > 0) {
                                    loading = true;
                                    pbLoadMore.setVisibility(View.VISIBLE);
                                    page++;
                                    loadData(key);
                                }
                            }

                        }
                    }
                }

            }
        });
    }

    @Override
    public void completeSlider() {

    }

    @Override
    public void loadComplete() {
        // Hides both spinners when a load finishes through CallBackLoadComplete; clearing the
        // flag lets the next scroll to the end request another page.
        loading = false;
        pbLoadMore.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new MangaAdapter(this, arrStory, this, this, this, false);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void loadData(String type) {
        // pbLoading is shown for every page, including scroll loads, so both spinners can be
        // visible until the completion callback hides them.
        pbLoading.setVisibility(View.VISIBLE);
        // An exact, case-sensitive match; every other key, whatever its text, loads from GetHome,
        // which is given no key.
        if (type.equals("COMPLETE")) {
            new GetMangaComplete(arrStory, adapter, page, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new GetHome(arrStory, this, page, adapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void intSlider() {
    }

    @Override
    public void initProcess() {

    }

    @Override
    public void updateData() {

    }

    @Override
    public void completeData() {
        // Mirrors loadComplete, so whichever callback ends a page, loading is cleared and the
        // spinners are hidden.
        loading = false;
        pbLoading.setVisibility(View.GONE);
        pbLoadMore.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new MangaAdapter(this, arrStory, this, this, this, false);
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyDataSetChanged();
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
        return R.layout.activity_load_more;
    }

    @Override
    public void onClickManga(int position, MyStory obj, View delete) {
        AppUtil.showDetailManga(this, obj);
    }
}
