/*
 * Gives the More tab three text links that each open FavoriteActivity, differing only in the
 * LibraryType passed along. The fragment inflates its layout, finds the three views in initView,
 * then attaches itself as their click listener in setEvents. A click is routed by view id to
 * showLibrary, which starts the screen with the type's name as an extra.
 */
package free.manga.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import free.manga.reader.R;
import free.manga.reader.activities.FavoriteActivity;
import free.manga.reader.model.LibraryType;

/**
 * More tab: links to the favorite, history and download lists, each shown by FavoriteActivity.
 */
public class MoreFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvFavorite;
    private TextView tvHistory;
    private TextView tvDownload;

    /**
     * The bundle is empty; it is set only so that getArguments returns a bundle rather than null.
     */
    public static MoreFragment newInstance() {
        Bundle args = new Bundle();
        MoreFragment fragment = new MoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_more;
    }

    @Override
    public void initView(View view) {
        // These ids must exist in fragment_more. findViewById returns null for a missing id, and
        // setEvents would then fail.
        tvFavorite = view.findViewById(R.id.tv_favorite);
        tvHistory = view.findViewById(R.id.tv_history);
        tvDownload = view.findViewById(R.id.tv_download);
    }

    @Override
    public void setData() {

    }

    @Override
    public void setEvents() {
        // This relies on initView having already filled the three fields; if it had not, these
        // calls would throw a NullPointerException.
        tvFavorite.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id outside the three cases falls through the switch and nothing happens.
        switch (view.getId()) {
            case R.id.tv_favorite:
                showLibrary(LibraryType.FAVORITE);
                break;
            case R.id.tv_history:
                showLibrary(LibraryType.HISTORY);
                break;
            case R.id.tv_download:
                showLibrary(LibraryType.DOWNLOAD);
                break;
        }
    }

    /**
     * FavoriteActivity reads the type back with LibraryType.valueOf.
     */
    private void showLibrary(LibraryType type) {
        Intent intent = new Intent(getActivity(), FavoriteActivity.class);
        // For example, LibraryType.HISTORY travels as the string "HISTORY" under the key "type".
        // Renaming a constant or the key changes what the other screen receives.
        intent.putExtra("type", type.name());
        startActivity(intent);
    }
}
