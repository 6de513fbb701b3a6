/*
 * Drives MainActivity's More tab through to FavoriteActivity under Robolectric and checks each
 * list it opens against rows written directly into DBApp. setUp calls TestSupport.server() and
 * opens a DBApp on the test application. openFromMore builds MainActivity, selects the More tab,
 * clicks one link in the fragment tagged "3" and returns the FavoriteActivity that click started.
 * The first test also runs delete-all from the toolbar menu and checks that only favourites are
 * removed, so the history row survives.
 */
package free.manga.reader.activities;

import static free.manga.reader.TestSupport.storedStory;
import static free.manga.reader.TestSupport.names;
import static free.manga.reader.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.databases.DBApp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The More tab's links open FavoriteActivity on the stored list, with delete-all. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
    /**
     * Uses the same application context the activities run in; the lists are expected to show
     * exactly the rows added through it.
     */
    private DBApp db;

    @Before
    public void setUp() {
        TestSupport.server();
        db = new DBApp(RuntimeEnvironment.getApplication());
    }

    private static FavoriteActivity openFromMore(int link) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_more);
        // The tab must be selected first, because the link is looked up in the view of the
        // fragment tagged "3".
        main.getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(link).performClick();
        // Returns the FavoriteActivity started by the click; callers then read its intent, title
        // and list.
        return TestSupport.startNext(FavoriteActivity.class);
    }

    // More's Favorite link: titled list of the stored favourites, delete-all from the menu empties it.
    @Test
    public void moreTabOpensTheFavoriteListAndDeletesAll() {
        db.addFavorite(storedStory(103, "Moon Rabbit Diary", "103"));
        db.addFavorite(storedStory(105, "City of Clocks", "105"));
        // A history row added as a control: after delete-all on the favourites it must still be
        // there, as the last assertion checks.
        db.inserHistory(storedStory(101, "Dragon Knight Chronicles", "101"));
        FavoriteActivity activity = openFromMore(R.id.tv_favorite);
        assertEquals("FAVORITE", activity.getIntent().getStringExtra("type"));
        assertEquals("FAVORITE", activity.getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.rvManga);
        // The list fills asynchronously, so settle waits for both favourite rows before their
        // names are read, in the order they were added.
        settle(() -> list.getChildCount() == 2);
        assertEquals(List.of("Moon Rabbit Diary", "City of Clocks"), names(list));

        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        // Waits for the delete item to become visible before invoking it by id.
        settle(() -> menu.findItem(R.id.nav_delete).isVisible());
        menu.performIdentifierAction(R.id.nav_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> "Stories deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoItem).getVisibility());
        assertTrue(db.getFavorite().isEmpty());
        // Exactly one row survives, the history entry, so delete-all in the favourite list leaves
        // the other tables alone.
        assertEquals(1, db.getAlltblHistory().size());
    }

    // More's History and Downloaded links open their own stored lists.
    @Test
    public void historyAndDownloadLinksOpenTheirLists() {
        db.inserHistory(storedStory(101, "Dragon Knight Chronicles", "101"));
        db.addDownload(storedStory(104, "Dragon Chef", "104"));
        // Each openFromMore call builds a fresh MainActivity, so the History and Downloaded links
        // are opened independently of each other.
        FavoriteActivity history = openFromMore(R.id.tv_history);
        assertEquals("HISTORY", history.getTitle().toString());
        RecyclerView historyList = history.findViewById(R.id.rvManga);
        // Waits until the bound names equal the single history row; the download row must not
        // appear here.
        settle(() -> names(historyList).equals(List.of("Dragon Knight Chronicles")));
        FavoriteActivity download = openFromMore(R.id.tv_download);
        assertEquals("DOWNLOAD", download.getTitle().toString());
        RecyclerView downloadList = download.findViewById(R.id.rvManga);
        settle(() -> names(downloadList).equals(List.of("Dragon Chef")));
    }
}
