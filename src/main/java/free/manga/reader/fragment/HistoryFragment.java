/*
 * Shows the reading history as a three-column grid and supports multi-select deletion from
 * BookcaseFragment. GetLibrary loads the history on a thread pool, and this fragment's
 * initProcess, updateData and completeData callbacks update the progress bar, the adapter and the
 * empty message. The list and adapter are static, so BookcaseFragment can call the static select,
 * cancel and delete methods without holding an instance.
 */
package free.manga.reader.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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

public class HistoryFragment extends Fragment implements DetailGenreContract, MangaContract, LongClickManga, OnClickChooseManga {
    private View view;
    private RecyclerView rcvHistory;
    private TextView tvNoItem;
    private ProgressBar pbLoading;
    private ImageView ivDeleteAll;
    /**
     * Static, so one list is shared by every instance and by the static methods. It is passed by
     * reference to GetLibrary, MangaAdapter and DeleteBookcase, so they all work on this same
     * list.
     */
    private static List<MyStory> lstItem = new ArrayList<>();
    /**
     * Null until updateData or completeData first runs. The static methods dereference it, so they
     * need a load to have finished first.
     */
    private static MangaAdapter mangaAdapter;

    private ReloadDataReciever reciever;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_history, container, false);
        rcvHistory = view.findViewById(R.id.rcv_history);
        tvNoItem = view.findViewById(R.id.tv_no_item);
        pbLoading = view.findViewById(R.id.pb_loading);
        tvNoItem.setVisibility(View.GONE);
        pbLoading.setVisibility(View.GONE);
        rcvHistory.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rcvHistory.setItemViewCacheSize(0);
        rcvHistory.hasFixedSize();
        rcvHistory.setNestedScrollingEnabled(false);

        // Lets other screens refresh this grid by broadcasting the "RELOAD_DATA" action to the
        // activity. Each onCreateView builds and registers a fresh receiver.
        reciever = new ReloadDataReciever() {
            @Override
            public void reloadData() {
                loadData();
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("RELOAD_DATA");
        getActivity().registerReceiver(reciever, intentFilter);

        // Initial load. Later loads come only from the receiver.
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
        new GetLibrary(getActivity(), lstItem, this, LibraryType.HISTORY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void initProcess() {
        pbLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateData() {
        // Builds a new adapter over the same list instead of notifying the old one, and replaces
        // the static reference that the select and delete methods use.
        mangaAdapter = new MangaAdapter(getActivity(), lstItem, this, this, this, true);
        rcvHistory.setAdapter(mangaAdapter);
    }

    @Override
    public void completeData() {
        pbLoading.setVisibility(View.GONE);
        mangaAdapter = new MangaAdapter(getActivity(), lstItem, this, this, this, true);
        rcvHistory.setAdapter(mangaAdapter);

        if (lstItem.size() <= 0) {
            tvNoItem.setVisibility(View.VISIBLE);
        } else {
            tvNoItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClickManga(int position, MyStory manga, View view) {
        AppUtil.showDetailManga(getActivity(), manga);
    }

    /**
     * Builds a confirmation dialog for clearing all history. Cancel only closes it.
     */
    private void deleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_all))
                .setMessage(getString(R.string.are_you_delete_all));
        builder.setNegativeButton(getString(R.string.cancle_name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.delete_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onLongClickManga(MyStory myStory) {
        // BookcaseFragment reacts to the long press first, then every cell is redrawn.
        BookcaseFragment.LongClickManga();
        mangaAdapter.notifyDataSetChanged();
    }

    /**
     * Marks each history item chosen and refreshes its cell one at a time. The first call that
     * touches the adapter fails if mangaAdapter is still null.
     */
    public static void chooseAllManga() {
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
        // Counts chosen items to sync BookcaseFragment's select-all box. With 5 items and 3
        // chosen, 3 != 5, so the box is cleared; with all 5 chosen it is checked. An empty list
        // gives 0 == 0, so it is checked.
        int temp = 0;
        for (int i = 0; i < lstItem.size(); i++) {
            if (lstItem.get(i).isChoose()) {
                temp = temp + 1;
            }
        }
        if (temp == lstItem.size()) {
            BookcaseFragment.changeStatusCheckBox(true);
        } else {
            BookcaseFragment.changeStatusCheckBox(false);
        }
    }

    public static void onClickCancel() {
        mangaAdapter.onCancelChoose();
    }

    /**
     * Copies the chosen items into a separate list for DeleteBookcase, which also gets the adapter
     * and the full list. The task starts only when at least one item is chosen, but
     * BookcaseFragment.onDeleteComplete is called in every case.
     */
    public static void onDeleteHistory(Context context) {
        List<MyStory> temp = new ArrayList<>();
        for (int i = 0; i < lstItem.size(); i++) {
            if (lstItem.get(i).isChoose()) {
                temp.add(lstItem.get(i));
            }
        }
        if (temp.size() > 0) {
            new DeleteBookcase(context, temp, LibraryType.HISTORY, mangaAdapter, lstItem).execute();
        }
        BookcaseFragment.onDeleteComplete(LibraryType.HISTORY);
    }


}
