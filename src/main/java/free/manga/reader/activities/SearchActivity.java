/*
 * A search screen where the user types a query, gets autocomplete suggestions while typing, and
 * sees matching manga in a three-column grid that loads more pages on scroll. A search starts from
 * the keyboard's search action or the search button. onActionSearch stores the query in word and
 * resets page to 1, then loadData starts a GetManga task on the thread pool. The contract
 * callbacks initProcess, updateData and completeData show the spinner, redraw the grid and show
 * the empty-state text. Tapping an item opens its detail and sends a trend update whose endpoint
 * depends on the app language.
 */
package free.manga.reader.activities;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.adapter.AutoCompleteAdapter;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.contract.SuggestContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.presenter.GetManga;
import free.manga.reader.presenter.GetSuggestSearch;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;
import free.manga.reader.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity implements DetailGenreContract,MangaContract, SuggestContract, View.OnClickListener, LongClickManga,
        OnClickChooseManga {
    private ImageView ivBack;
    private TextView tvSearch;
    private AutoCompleteTextView edtSearch;
    private RadioButton rbSearchAll,rbSearchComplete;
    private RecyclerView rvManga;
    private ProgressBar pbLoading;
    private TextView tvNoItem;
    private MangaAdapter mangaAdapter;
    private AutoCompleteAdapter autoCompleteAdapter;
    /**
     * The same list object is handed to MangaAdapter and to every GetManga task. updateData and
     * completeData only notify the adapter and pass no new data, so they depend on this sharing.
     */
    private List<MyStory> lstItem;
    /**
     * Shared the same way with AutoCompleteAdapter and each GetSuggestSearch task.
     */
    private List<String> suggestions;
    /**
     * The last submitted query. Paging reuses it, so later pages follow the search that was run
     * rather than whatever text is now in the box.
     */
    private String word;
    /**
     * Set just before a next-page load and cleared by completeData or the offline branch of
     * loadData. The scroll listener starts nothing while it is true, which stops repeated page
     * requests.
     */
    private boolean loading=false;
    /**
     * The server page of the latest request. It is reset to 1 for each new search and increased
     * before each next-page load.
     */
    private int page=1;

    @Override
    public void initView() {
        rbSearchAll=findViewById(R.id.rb_search_all);
        // "All" is checked at start, so a search runs in mode 0 unless the user picks
        // complete-only.
        rbSearchAll.setChecked(true);
        rbSearchComplete=findViewById(R.id.rb_search_complete);
        rvManga = findViewById(R.id.rvManga);
        tvNoItem = findViewById(R.id.tvNoItem);
        pbLoading = findViewById(R.id.pbLoading);
        edtSearch = findViewById(R.id.edtSearch);
        tvSearch = findViewById(R.id.tvSearch);
        ivBack = findViewById(R.id.ivBack);
        // getSupportActionBar returns null when the theme has no action bar, so it is only hidden
        // when present; this screen uses its own back and search views.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    public void setData() {
        lstItem = new ArrayList<>();
        suggestions = new ArrayList<>();
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        rvManga.setLayoutManager(layoutManager);
        rvManga.setItemViewCacheSize(0);
        rvManga.hasFixedSize();
        rvManga.setNestedScrollingEnabled(false);
        mangaAdapter = new MangaAdapter(this, lstItem, this, this,this,false);
        rvManga.setAdapter(mangaAdapter);

        autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, suggestions);
        // A threshold of 1 lets the suggestion dropdown open after a single typed character.
        edtSearch.setThreshold(1);
        edtSearch.setAdapter(autoCompleteAdapter);
        AppUtil.hideKeyboard(edtSearch, this);
    }
    /**
     * Pages on the server starting at 1. isRefresh is true for a new search and false when
     * appending the next page. The mode argument is 1 only while the complete-only button is
     * checked, otherwise 0. With no connection only a toast is shown and no request starts; a
     * next page then stays to be asked for by the next scroll to the end.
     */
    private void loadData(String word,boolean isRefresh) {
        if (!NetworkUtil.getInstance().isConnectionInternet(this)) {
            AppUtil.toastView(this, getString(R.string.no_connection_internet));
            // The scroll listener has already raised page before this call, so stepping back makes
            // the retry ask for the same page. For example, a request for page 3 made offline
            // drops page to 2, and the next scroll to the end asks for 3 again.
            if (!isRefresh) page--;
            loading = false;
        } else {
            if(rbSearchComplete.isChecked())
            {
                // The activity is passed as the MangaContract, so the task reports back through
                // this class's initProcess, updateData and completeData.
                new GetManga(this, lstItem, this,word,page,1,isRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }else
            {
                new GetManga(this, lstItem, this,word,page,0,isRefresh).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        edtSearch.requestFocus();
    }

    @Override
    public void setEvents() {
        tvSearch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the widget's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onActionSearch();
                    return true;
                } else {
                    return false;
                }
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new suggestion task with the whole current text, and nothing
                // here cancels the earlier tasks.
                new GetSuggestSearch(SearchActivity.this, suggestions, SearchActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, edtSearch.getText().toString());
            }
        });
        rvManga.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy > 0) {
                        if(rvManga.getLayoutManager() instanceof LinearLayoutManager){
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvManga.getLayoutManager();
                            if (linearLayoutManager != null) {
                                int visibleItemCount = linearLayoutManager.getChildCount();
                                int totalItemCount = linearLayoutManager.getItemCount();
                                // The last visible index is reached when the visible count plus
                                // the first visible position covers all items. For example, 6
                                // visible starting at position 9 with 15 items gives 6 + 9 >= 15,
                                // so the next page is asked for.
                                if (visibleItemCount + linearLayoutManager.findFirstVisibleItemPosition() >= totalItemCount) {
                                    // End of list
                                    if(!loading&&page>0)
                                    {
                                        // The flag is set before page is raised and the request
                                        // starts, so further scroll events during the load skip
                                        // this block.
                                        loading=true;
                                        page++;
                                        loadData(word,false);
                                    }

                                }
                            }
                        }else if(rvManga.getLayoutManager() instanceof GridLayoutManager){
                            GridLayoutManager linearLayoutManager = (GridLayoutManager) rvManga.getLayoutManager();
                            if (linearLayoutManager != null) {
                                int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                                int totalItemCount = linearLayoutManager.getItemCount();
                                // This also triggers when the last fully visible item is within
                                // two of the end. For example, with 15 items and the last fully
                                // visible position at 13, 15 <= 13 + 2 holds.
                                if (totalItemCount <= (lastCompletelyVisibleItemPosition + 2)) {
                                    // End of list
                                    if(!loading&&page>0)
                                    {
                                        loading=true;
                                        page++;
                                        loadData(word,false);
                                    }
                                }
                            }
                        }
                    }

            }
        });
    }


    @Override
    public void initProcess() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateData() {
        // If no adapter exists, one is built over lstItem. Otherwise notifying it is enough,
        // because it already holds that list.
        if(mangaAdapter==null){
            mangaAdapter = new MangaAdapter(this, lstItem, this, this,this,false);
            rvManga.setAdapter(mangaAdapter);
        }
        else mangaAdapter.notifyDataSetChanged();
    }

    @Override
    public void completeData() {
        pbLoading.setVisibility(View.GONE);
        // Clearing the flag here lets the scroll listener ask for the next page once this one has
        // arrived.
        loading=false;
        if(mangaAdapter==null){
            mangaAdapter = new MangaAdapter(this, lstItem, this, this,this,false);
            rvManga.setAdapter(mangaAdapter);
        }
        else mangaAdapter.notifyDataSetChanged();
        // The "no item" text appears only when the list is still empty after a load finishes.
        if (lstItem.size() <= 0) tvNoItem.setVisibility(View.VISIBLE);
        else tvNoItem.setVisibility(View.GONE);
    }

    @Override
    public void onClickManga(int position, MyStory object, View view) {
        // The detail opens first, and the trend call then runs on its own. Both callbacks are
        // empty, so its result or failure never affects navigation.
        AppUtil.showDetailManga(this,object);
        // For VI the updateTrend endpoint is used, and for any other language updateTrend_EN; the
        // id is sent as a string by concatenation.
        if (AppConstant.langCode== LangCode.VI)
            RetrofitAPI.getService().
                    updateTrend(object.getId()+"").
                    enqueue(new Callback<Integer>() {
                        @Override
                        public void onResponse(Call<Integer> call, Response<Integer> response) {
                        }

                        @Override
                        public void onFailure(Call<Integer> call, Throwable t) {
                        }
                    });
        else
            RetrofitAPI.getService().
                    updateTrend_EN(object.getId()+"").
                    enqueue(new Callback<Integer>() {
                        @Override
                        public void onResponse(Call<Integer> call, Response<Integer> response) {
                        }

                        @Override
                        public void onFailure(Call<Integer> call, Throwable t) {
                        }
                    });
    }

    /**
     * Both are required by the implemented interfaces and do nothing on this screen.
     */
    @Override
    public void onClickChooseManga() {

    }

    @Override
    public void onLongClickManga(MyStory object) {

    }

    private void onActionSearch() {
        AppUtil.hideKeyboard(edtSearch, this);
        edtSearch.dismissDropDown();
        word = edtSearch.getText().toString();
        // An empty query shows a toast and sends no request; page and the list stay as they were.
        if (AppUtil.isEmpty(word)) {
            AppUtil.toastView(this, getString(R.string.no_enter_manga));
        } else {
            // A new search always restarts from the first server page.
            page = 1;
            loadData(word,true);
        }
    }

    @Override
    public void showProgressSuggest() {

    }

    @Override
    public void showResponseSuggest() {
        // A new adapter is built over the same suggestions list each time a response arrives, and
        // is set again on the field so the dropdown shows the refreshed entries.
        autoCompleteAdapter = new AutoCompleteAdapter(this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, suggestions);
        edtSearch.setThreshold(1);
        edtSearch.setAdapter(autoCompleteAdapter);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        switch (v.getId()) {
            case R.id.tvSearch:
                onActionSearch();
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    public int getLayout() {
        return R.layout.activity_search;
    }

}
