/*
 * Hosts a three-page library pager with one shared select-all checkbox, delete button and cancel
 * button; the code treats page 0 as history, page 1 as favorite and any other page as download.
 * Selection mode and select-all state are kept per page in static flags. The toolbar views are
 * static so that child pages can drive it through the static methods LongClickManga,
 * changeStatusCheckBox and onDeleteComplete without a reference to this instance. Switching tabs
 * restores the checkbox state and button visibility from the new page's flags. The static methods
 * use the views from the latest initView, so a view must have been created before any of them is
 * called.
 */
package free.manga.reader.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import free.manga.reader.R;
import free.manga.reader.adapter.BookcaseAdapter;
import free.manga.reader.contract.DeleteChapterContract;
import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.model.LibraryType;
import free.manga.reader.model.MyStory;

public class BookcaseFragment extends BaseFragment implements MangaContract, DetailGenreContract, View.OnClickListener, DeleteChapterContract {

    private TabLayout tabMain;
    /**
     * Static so that the static methods called from child pages can read which page is shown; it
     * is only set in initView.
     */
    private static ViewPager vpmain;
    private BookcaseAdapter adapter;
    /**
     * The checkbox and the two image buttons below serve all three pages; only one set exists at a
     * time, from the latest view.
     */
    private static CheckBox cbMain;
    private static ImageView imgDelete;
    private static ImageView imgCancel;

    /**
     * Per-page selection mode: set by LongClickManga for the page shown, cleared by cancel or by
     * onDeleteComplete, and read on tab switch to show or hide the toolbar.
     */
    private static boolean checkOnLongClickFavorite = false;
    private static boolean checkOnLongClickHistory = false;
    private static boolean checkOnLongClickDownload = false;
    /**
     * Per-page select-all state, copied back into cbMain whenever its page is selected.
     */
    private static boolean checkBoxHistory = false;
    private static boolean checkBoxFavorite = false;
    private static boolean checkBoxDownload = false;
    /**
     * The arguments bundle stays empty; nothing in this class reads arguments.
     */
    public static BookcaseFragment newInstance() {
        Bundle args = new Bundle();
        BookcaseFragment fragment = new BookcaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_bookcase;
    }

    @Override
    public void initView(View view) {
        tabMain = view.findViewById(R.id.tl_main);
        vpmain = view.findViewById(R.id.vp_main);
        cbMain = view.findViewById(R.id.cb_main);
        imgDelete = view.findViewById(R.id.ivDeleteAll);
        imgCancel = view.findViewById(R.id.img_cancel);
        // One listener, this fragment, handles all three controls and tells them apart by view id
        // in onClick.
        imgCancel.setOnClickListener(this);
        cbMain.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
    }

    @Override
    public void setData() {
        // Pages come from BookcaseAdapter, built with this fragment's child fragment manager.
        adapter = new BookcaseAdapter(getChildFragmentManager(), getActivity());
        vpmain.setAdapter(adapter);
        tabMain.setupWithViewPager(vpmain);
        // A limit of 3 keeps up to three pages on each side of the current one, so with three
        // pages none is torn down while switching, and each page's static list and adapter stay
        // set.
        vpmain.setOffscreenPageLimit(3);
        tabMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // TabLayout calls its listeners last-added first, so the pager may still show the
                // old page here: the tab gives the position.
                int pos = tab.getPosition();
                // First restore cbMain's checked state from the select-all flag of the newly
                // selected page.
                if (pos == 0) {
                    if (checkBoxHistory) {
                        cbMain.setChecked(true);
                    } else cbMain.setChecked(false);
                } else if (pos == 1) {
                    if (checkBoxFavorite) {
                        cbMain.setChecked(true);
                    } else cbMain.setChecked(false);
                } else {
                    if (checkBoxDownload) {
                        cbMain.setChecked(true);
                    } else cbMain.setChecked(false);
                }

                // Then show the three controls only if that page is in selection mode. For
                // example, after a long click on history, moving to favorite hides them and moving
                // back to history shows them again.
                if (pos == 0) {
                    if (checkOnLongClickHistory) {
                        cbMain.setVisibility(View.VISIBLE);
                        imgCancel.setVisibility(View.VISIBLE);
                        imgDelete.setVisibility(View.VISIBLE);
                    } else {
                        cbMain.setVisibility(View.GONE);
                        imgCancel.setVisibility(View.GONE);
                        imgDelete.setVisibility(View.GONE);
                    }
                } else if (pos == 1) {
                    if (checkOnLongClickFavorite) {
                        cbMain.setVisibility(View.VISIBLE);
                        imgCancel.setVisibility(View.VISIBLE);
                        imgDelete.setVisibility(View.VISIBLE);
                    } else {
                        cbMain.setVisibility(View.GONE);
                        imgCancel.setVisibility(View.GONE);
                        imgDelete.setVisibility(View.GONE);
                    }
                } else {
                    if (checkOnLongClickDownload) {
                        cbMain.setVisibility(View.VISIBLE);
                        imgCancel.setVisibility(View.VISIBLE);
                        imgDelete.setVisibility(View.VISIBLE);
                    } else {
                        cbMain.setVisibility(View.GONE);
                        imgCancel.setVisibility(View.GONE);
                        imgDelete.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }



    /**
     * Listeners are already wired in initView and setData, so nothing is left to do here.
     */
    @Override
    public void setEvents() {

    }

    /**
     * Contract callbacks with no work in this class; the child pages implement the same contracts
     * themselves.
     */
    @Override
    public void onClickManga(int position, MyStory myStory, View view) {

    }

    @Override
    public void initProcess() {

    }

    @Override
    public void completeData() {

    }


    @Override
    public void updateData() {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Each branch acts on the page shown at the moment of the click: 0 history, 1 favorite,
     * anything else download.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel leaves selection mode for the current page. It clears the page's flag, hides
            // the toolbar and asks that page to cancel its choices.
            case R.id.img_cancel:
                if (vpmain.getCurrentItem() == 0) {
                    checkOnLongClickHistory = false;
                    imgCancel.setVisibility(View.GONE);
                    imgDelete.setVisibility(View.GONE);
                    cbMain.setVisibility(View.GONE);
                    HistoryFragment.onClickCancel();
                } else if (vpmain.getCurrentItem() == 1) {
                    checkOnLongClickFavorite = false;
                    FavoriteFaragment.onClickCancel();
                    imgCancel.setVisibility(View.GONE);
                    imgDelete.setVisibility(View.GONE);
                    cbMain.setVisibility(View.GONE);
                } else {
                    checkOnLongClickDownload = false;
                    DownloadFragment.onClickCancel();
                    imgCancel.setVisibility(View.GONE);
                    imgDelete.setVisibility(View.GONE);
                    cbMain.setVisibility(View.GONE);
                }
                break;

            case R.id.cb_main:
                // A checkbox has already toggled when its click listener runs, so checked here
                // means the user just turned select-all on.
                if (cbMain.isChecked()) {
                    if (vpmain.getCurrentItem() == 0) {
                        checkBoxHistory = true;
                        HistoryFragment.chooseAllManga();
                    } else if (vpmain.getCurrentItem() == 1) {
                        checkBoxFavorite = true;
                        FavoriteFaragment.chooseAllManga();
                    } else {
                        checkBoxDownload = true;
                        DownloadFragment.chooseAllManga();
                    }

                } else {
                    if (vpmain.getCurrentItem() == 0) {
                        checkBoxHistory = false;
                        HistoryFragment.removeChooseAllManga();
                    } else if (vpmain.getCurrentItem() == 1) {
                        checkBoxFavorite = false;
                        FavoriteFaragment.removeChooseAllManga();
                    } else {
                        checkBoxDownload = false;
                        DownloadFragment.removeChooseAllManga();
                    }
                }
                break;

            case R.id.ivDeleteAll:
                delete();
                break;
        }
    }

    /**
     * Asks for confirmation before deleting. Only the positive button deletes, and it reads the
     * current page when tapped, not when the dialog opened.
     */
    private void delete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_all))
                .setMessage(getString(R.string.are_you_delete_all));
        alertDialog.setNegativeButton(getString(R.string.cancle_name), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(getString(R.string.delete_now), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int pos = vpmain.getCurrentItem();
                if (pos == 0) {
                    HistoryFragment.onDeleteHistory(getActivity());
                } else if (pos == 1) {
                    FavoriteFaragment.onDeleteFavorite(getActivity());
                } else {
                    DownloadFragment.onDeleteDownload(getActivity());
                }
            }
        });

        alertDialog.create().show();
    }


    /**
     * Called by a child page on a long click. It shows the toolbar and marks the page the pager
     * currently shows as being in selection mode.
     */
    public static void LongClickManga() {
        cbMain.setVisibility(View.VISIBLE);
        imgDelete.setVisibility(View.VISIBLE);
        imgCancel.setVisibility(View.VISIBLE);
        if (vpmain.getCurrentItem() == 0) {
            checkOnLongClickHistory = true;
        } else if (vpmain.getCurrentItem() == 1) {
            checkOnLongClickFavorite = true;
        } else {
            checkOnLongClickDownload = true;
        }
    }

    /**
     * Called by a child page after each choice change. It sets cbMain and stores the state for the
     * current page; setChecked does not fire the click listener, so onClick's select-all branch is
     * not re-entered.
     */
    public static void changeStatusCheckBox(boolean isCheck) {
        cbMain.setChecked(isCheck);
        if (vpmain.getCurrentItem() == 0) {
            checkBoxHistory = isCheck;
        } else if (vpmain.getCurrentItem() == 1) {
            checkBoxFavorite = isCheck;
        } else {
            checkBoxDownload = isCheck;
        }
    }

    @Override
    public void completeDeleteChap(boolean isSuccess) {

    }

    /**
     * Called from a child page's delete method with its own type, so the flag to clear is chosen
     * by the argument rather than by the pager; any type other than HISTORY or FAVORITE clears the
     * download flag.
     */
    public static void onDeleteComplete(LibraryType type) {
        if (type == LibraryType.HISTORY) {
            checkOnLongClickHistory = false;
        } else if (type == LibraryType.FAVORITE) {
            checkOnLongClickFavorite = false;
        } else {
            checkOnLongClickDownload = false;
        }
        // Unchecks cbMain and clears the select-all flag of the page currently shown before hiding
        // the toolbar.
        changeStatusCheckBox(false);
        cbMain.setVisibility(View.GONE);
        imgDelete.setVisibility(View.GONE);
        imgCancel.setVisibility(View.GONE);
    }

    @Override
    public void showDeleteChap() {

    }
}
