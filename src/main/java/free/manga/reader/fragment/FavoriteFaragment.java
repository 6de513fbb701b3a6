/*
 * Lists favorite manga as one page of the bookcase pager, in a three-column grid. GetLibrary loads
 * LibraryType.FAVORITE on the thread pool and calls back initProcess, completeData and updateData.
 * Each "RELOAD_DATA" broadcast received while the view exists loads again. The list and adapter
 * sit in static fields so that BookcaseFragment can select all, clear choices and delete through
 * static methods. Those methods act on the list of the most recent view and need an adapter set by
 * completeData.
 */
package free.manga.reader.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.model.LibraryType;
import free.manga.reader.model.MyStory;
import free.manga.reader.presenter.DeleteBookcase;
import free.manga.reader.presenter.GetLibrary;
import free.manga.reader.reciever.ReloadDataReciever;
import free.manga.reader.utils.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFaragment extends Fragment implements DetailGenreContract, MangaContract, LongClickManga, OnClickChooseManga {
    private View view;
    private RecyclerView rcvFavorite;
    private ProgressBar pbLoading;
    private TextView tvNoItem;
    /**
     * Static, and replaced on every completeData or updateData, so the static methods notify
     * whichever adapter is newest.
     */
    private static MangaAdapter mangaAdapter;
    private static List<MyStory> lstItem;
    private ReloadDataReciever reciever;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorite, container, false);
        rcvFavorite = view.findViewById(R.id.rcv_favorite);
        pbLoading = view.findViewById(R.id.pb_loading);
        tvNoItem = view.findViewById(R.id.tv_no_item);
        // The anonymous receiver sends each reload to this instance's loadData.
        reciever = new ReloadDataReciever() {
            @Override
            public void reloadData() {
                loadData();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("RELOAD_DATA");
        // Registered on the activity, so reloads are received from here until onDestroyView.
        getActivity().registerReceiver(reciever, filter);
        // setData has to come before loadData, since it creates the lstItem that GetLibrary is
        // given.
        setData();
        loadData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver belongs to this view: the next onCreateView registers a new one.
        getActivity().unregisterReceiver(reciever);
    }

    private void loadData() {
        new GetLibrary(getActivity(), lstItem, this, LibraryType.FAVORITE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void setData() {
        // A new list for each view; the static field is repointed to it.
        lstItem = new ArrayList<>();
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        rcvFavorite.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcvFavorite.setItemViewCacheSize(0);
        rcvFavorite.hasFixedSize();
        rcvFavorite.setNestedScrollingEnabled(false);
    }

    @Override
    public void onClickManga(int position, MyStory myStory, View view) {
        AppUtil.showDetailManga(getActivity(), myStory);

    }

    @Override
    public void initProcess() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void completeData() {
        pbLoading.setVisibility(View.GONE);
        // A fresh adapter on every completion, with this fragment passed for all three of the
        // adapter's callbacks.
        mangaAdapter = new MangaAdapter(getActivity(), lstItem, this, this, this, true);
        rcvFavorite.setAdapter(mangaAdapter);
        if (lstItem.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateData() {
        mangaAdapter = new MangaAdapter(getActivity(), lstItem, this, this, this, true);
        rcvFavorite.setAdapter(mangaAdapter);
    }

    @Override
    public void onLongClickManga(MyStory myStory) {
        // Switches the parent into selection mode for the page shown, then redraws every item.
        BookcaseFragment.LongClickManga();
        mangaAdapter.notifyDataSetChanged();
    }

    public static void chooseAllManga() {
        // One notifyItemChanged per index, so 5 items means 5 calls; an empty list does nothing.
        for (int i = 0; i < lstItem.size(); i++) {
            lstItem.get(i).setChoose(true);
            mangaAdapter.notifyItemChanged(i);
        }
    }

    public static void removeChooseAllManga() {
        for (int i = 0; i < lstItem.size(); i++) {
            lstItem.get(i).setChoose(false);
            mangaAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onClickChooseManga() {
        // Counts the chosen items and checks select-all only if the count matches the list size.
        // For example, 4 of 5 chosen unchecks it, and an empty list (0 of 0) checks it.
        int count = 0;
        for (int i = 0; i < lstItem.size(); i++) {
            if (lstItem.get(i).isChoose()) {
                count++;
            }
        }

        if (count == lstItem.size()) {
            BookcaseFragment.changeStatusCheckBox(true);
        } else {
            BookcaseFragment.changeStatusCheckBox(false);
        }
    }

    public static void onClickCancel() {
        mangaAdapter.onCancelChoose();
    }

    public static void onDeleteFavorite(Context context) {
        List<MyStory> lstManga = new ArrayList<>();
        // Copies the chosen items into their own list, so the delete task receives only those,
        // plus the full list and adapter.
        for (int i = 0; i < lstItem.size(); i++) {
            if (lstItem.get(i).isChoose()) {
                lstManga.add(lstItem.get(i));
            }
        }

        // No delete task starts when nothing is chosen.
        if (lstManga.size() > 0) {
            new DeleteBookcase(context, lstManga, LibraryType.FAVORITE, mangaAdapter, lstItem).execute();
        }
        // Runs as soon as the task is started rather than when it ends, so the toolbar resets even
        // when nothing was chosen.
        BookcaseFragment.onDeleteComplete(LibraryType.FAVORITE);
    }
}
