/*
 * Shows categories in a three-column grid. setData starts a GetCategory task on the thread pool,
 * giving it lstGenre and this fragment as callback. The task reports back through initProcessGenre
 * and completeGenre, which toggle the progress bar, bind the adapter and show the empty text. A
 * tap on a category opens its detail screen with a language code.
 */
package free.manga.reader.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.adapter.CategoryAdapter;
import free.manga.reader.contract.CategoryContract;
import free.manga.reader.contract.GenreContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.presenter.GetCategory;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements GenreContract, CategoryContract {
    private RecyclerView rvGenre;
    /**
     * The same list instance is handed to GetCategory and to the adapter, so whatever the task
     * puts into it appears once the adapter refreshes.
     */
    private List<MyCategory> lstGenre;
    private CategoryAdapter categoryAdapter;
    private ProgressBar pbLoading;
    private TextView tvNoItem;

    public static CategoryFragment newInstance() {
        Bundle args = new Bundle();
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_genre;
    }

    @Override
    public void initView(View view) {
        rvGenre = view.findViewById(R.id.rvGenre);
        pbLoading = view.findViewById(R.id.pbLoading);
        tvNoItem = view.findViewById(R.id.tvNoItem);
    }

    @Override
    public void setData() {
        lstGenre = new ArrayList<>();
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        rvGenre.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // A cache size of 0 sends rows that scroll off straight to the recycled pool.
        rvGenre.setItemViewCacheSize(0);
        rvGenre.hasFixedSize();
        rvGenre.setNestedScrollingEnabled(false);
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // waiting in the default serial queue.
        new GetCategory(lstGenre, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setEvents() {

    }

    @Override
    public void onClickGenre(int position, MyCategory myCategory) {
        // Only LangCode.VI maps to "VI"; every other language code opens the detail screen with
        // "EN".
        if (AppConstant.langCode == LangCode.VI) {
            AppUtil.showDetailGenre(getActivity(), myCategory, "VI");
        } else {
            AppUtil.showDetailGenre(getActivity(), myCategory, "EN");
        }
    }

    @Override
    public void initProcessGenre() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeGenre() {
        pbLoading.setVisibility(View.GONE);
        // The adapter is made on the first completion and only notified afterwards, since it
        // already holds the same list.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryAdapter(getActivity(), lstGenre, this, AppConstant.langCode.name());
            rvGenre.setAdapter(categoryAdapter);
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        // An empty list shows the no-item text instead of an empty grid.
        if (lstGenre.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }
    }
}
