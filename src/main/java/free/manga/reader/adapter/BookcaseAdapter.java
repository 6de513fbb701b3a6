/*
 * Supplies three fixed pages to a view pager: history, favorites and downloads, with titles taken
 * from string resources. Each fragment is created once in the constructor, and getItem returns
 * that same instance every time its position is asked for.
 */
package free.manga.reader.adapter;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import free.manga.reader.R;
import free.manga.reader.fragment.DownloadFragment;
import free.manga.reader.fragment.FavoriteFaragment;
import free.manga.reader.fragment.HistoryFragment;

public class BookcaseAdapter extends FragmentStatePagerAdapter {
    private Activity activity;
    private HistoryFragment historyFragment;
    private FavoriteFaragment favoriteFaragment;
    private DownloadFragment downloadFragment;
    private String[] arrTitle;
    public BookcaseAdapter(FragmentManager fragmentManager, Activity activity) {
        super(fragmentManager);
        this.activity=activity;
        historyFragment=new HistoryFragment();
        favoriteFaragment=new FavoriteFaragment();
        downloadFragment=new DownloadFragment();
        arrTitle=new String[]{activity.getString(R.string.History),activity.getString(R.string.Favorite),activity.getString(R.string.download)};
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 give history and favorites; any other position, even one out of range,
        // gives the downloads fragment.
        if(position==0)
        {
            return historyFragment;
        }
        else if(position==1)
        {
            return favoriteFaragment;
        }
        else
        {
            return downloadFragment;
        }
    }

    @Override
    public int getCount() {
        // The page count comes from the title array. Adding a page needs a new title and a new
        // getItem branch.
        return arrTitle.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return arrTitle[position];
    }
}
