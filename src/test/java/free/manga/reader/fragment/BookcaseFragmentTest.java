/*
 * Drives MainActivity under Robolectric to the Recent tab and checks its History, Favorite and
 * Downloaded lists against rows put into DBApp beforehand. openRecent stores the tab fragment's
 * view in the field root, and list, barShown, confirmDelete and the tests all read root, so
 * openRecent must run before any of them. The tests cover long-press selection, select-all through
 * cb_main, deletes confirmed in the latest dialog, cancel, the RELOAD_DATA broadcast, and receiver
 * cleanup when the activity is destroyed.
 */
package free.manga.reader.fragment;

import static free.manga.reader.TestSupport.storedStory;
import static free.manga.reader.TestSupport.names;
import static free.manga.reader.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.databases.DBApp;
import free.manga.reader.utils.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Recent tab's History, Favorite and Download lists with selection and delete. */
@RunWith(RobolectricTestRunner.class)
public class BookcaseFragmentTest {
    /**
     * Opened on the Robolectric application before each test; rows are inserted through it before
     * the screen opens and read back after deletes.
     */
    private DBApp db;
    /**
     * Null until openRecent sets it.
     */
    private View root;

    @Before
    public void setUp() {
        TestSupport.server();
        db = new DBApp(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() brings the activity to resumed before the tab is selected; the controller is
     * returned so a test can drive the rest of the lifecycle, as the second test does with pause,
     * stop and destroy.
     */
    private ActivityController<MainActivity> openRecent() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_recent);
        // findFragmentByTag gives null when nothing is under tag "2", which would end the test
        // here with a NullPointerException.
        root = activity.getSupportFragmentManager().findFragmentByTag("2").getView();
        return controller;
    }

    /**
     * A tab's RecyclerView may not be under root until its tab is shown, so settle is given the
     * lookup as its condition before the view is returned.
     */
    private RecyclerView list(int id) {
        settle(() -> root.findViewById(id) != null);
        return root.findViewById(id);
    }

    /**
     * Reads the i-th attached child, not adapter position i, and getChildAt gives null past the
     * end. An item counts as checked only when its check area is visible and its box is ticked, so
     * a ticked box in a hidden area reads false.
     */
    private static boolean checked(RecyclerView rv, int i) {
        View item = rv.getChildAt(i);
        return item.findViewById(R.id.rl_check).getVisibility() == View.VISIBLE
                && ((CheckBox) item.findViewById(R.id.cb_item)).isChecked();
    }

    /**
     * Each of the three controls must be visible; one hidden control makes the bar read as not
     * shown.
     */
    private boolean barShown() {
        return root.findViewById(R.id.cb_main).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.ivDeleteAll).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.img_cancel).getVisibility() == View.VISIBLE;
    }

    /**
     * Takes the last dialog Robolectric recorded and presses its positive button. The cast
     * requires the fragment to show an androidx AlertDialog, and the negative path is never
     * pressed here.
     */
    private void confirmDelete() {
        root.findViewById(R.id.ivDeleteAll).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static File page(String story) throws Exception {
        // For example, page("Dragon_Chef") creates an empty
        // DOWNLOAD_FOLDER/EN/Dragon_Chef/Chapter_1/0.jpg. The first test later expects both this
        // file and the Dragon_Chef folder to be gone.
        File f = new File(AppConstant.DOWNLOAD_FOLDER + "/EN/" + story + "/Chapter_1/0.jpg");
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    // Stored rows show per tab; long press, select all, confirmed delete, cancel and RELOAD_DATA act on them.
    @Test
    public void recentTabListsSelectsDeletesAndReloads() throws Exception {
        db.inserHistory(storedStory(101, "Dragon Knight Chronicles", "1000"));
        db.inserHistory(storedStory(102, "The Last Dragon", "2000"));
        db.addFavorite(storedStory(103, "Moon Rabbit Diary", null));
        db.addDownload(storedStory(104, "Dragon Chef", "3000"));
        // Created before the screen opens, so deleting the download has real files to remove.
        File page = page("Dragon_Chef");
        openRecent();
        TabLayout tabs = root.findViewById(R.id.tl_main);
        assertEquals("History", tabs.getTabAt(0).getText().toString());
        assertEquals("Favorite", tabs.getTabAt(1).getText().toString());
        assertEquals("Downloaded", tabs.getTabAt(2).getText().toString());
        RecyclerView history = list(R.id.rcv_history);
        settle(() -> history.getChildCount() == 2);
        // The row inserted second is expected first.
        assertEquals(List.of("The Last Dragon", "Dragon Knight Chronicles"), names(history));
        assertFalse(barShown());

        history.getChildAt(0).findViewById(R.id.lnItem).performLongClick();
        settle(() -> checked(history, 0));
        assertTrue(barShown());
        assertFalse(checked(history, 1));
        root.findViewById(R.id.cb_main).performClick();
        settle(() -> checked(history, 1));
        // Delete must empty both the list and the history table, then hide the bar.
        confirmDelete();
        settle(() -> history.getChildCount() == 0);
        assertTrue(db.getAlltblHistory().isEmpty());
        assertFalse(barShown());

        tabs.getTabAt(1).select();
        RecyclerView favorite = list(R.id.rcv_favorite);
        settle(() -> names(favorite).equals(List.of("Moon Rabbit Diary")));
        favorite.getChildAt(0).findViewById(R.id.lnItem).performLongClick();
        settle(() -> checked(favorite, 0));
        assertTrue(barShown());
        // Cancel ends selection without deleting, so the favorite count stays 1.
        root.findViewById(R.id.img_cancel).performClick();
        settle(() -> favorite.getChildAt(0).findViewById(R.id.rl_check).getVisibility() == View.GONE);
        assertFalse(barShown());
        assertEquals(1, db.getFavorite().size());

        // The row goes straight into the database; the list reaches two children only through the
        // broadcast.
        db.addFavorite(storedStory(105, "City of Clocks", null));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("RELOAD_DATA"));
        settle(() -> favorite.getChildCount() == 2);

        tabs.getTabAt(2).select();
        RecyclerView download = list(R.id.rcv_download);
        settle(() -> names(download).equals(List.of("Dragon Chef")));
        download.getChildAt(0).findViewById(R.id.lnItem).performLongClick();
        confirmDelete();
        settle(() -> download.getChildCount() == 0);
        assertTrue(db.getAllDownload().isEmpty());
        assertFalse(page.exists());
        assertFalse(new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Chef").exists());
    }

    // A download whose folder is gone is still deleted; closing the screen leaves no list listening for RELOAD_DATA.
    @Test
    public void downloadWithoutItsFolderIsDeletedAndClosingStopsTheReloads() {
        // page() is not called, so this download has no folder on disk.
        db.addDownload(storedStory(104, "Dragon Chef", "3000"));
        ActivityController<MainActivity> controller = openRecent();
        ((TabLayout) root.findViewById(R.id.tl_main)).getTabAt(2).select();
        RecyclerView download = list(R.id.rcv_download);
        settle(() -> download.getChildCount() == 1);
        download.getChildAt(0).findViewById(R.id.lnItem).performLongClick();
        confirmDelete();
        settle(() -> download.getChildCount() == 0);
        assertTrue(db.getAllDownload().isEmpty());

        controller.pause().stop().destroy();
        // After destroy, no receiver registered on the application matches RELOAD_DATA.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("RELOAD_DATA")).isEmpty());
    }

    // Selection mode and select-all belong to the tab shown; switching tabs restores each tab's state.
    @Test
    public void selectAllAppliesToTheShownTabOnly() {
        db.inserHistory(storedStory(101, "Dragon Knight Chronicles", "1000"));
        db.inserHistory(storedStory(102, "The Last Dragon", "2000"));
        db.addFavorite(storedStory(103, "Moon Rabbit Diary", null));
        db.addFavorite(storedStory(105, "City of Clocks", null));
        openRecent();
        TabLayout tabs = root.findViewById(R.id.tl_main);
        CheckBox all = root.findViewById(R.id.cb_main);
        RecyclerView history = list(R.id.rcv_history);
        RecyclerView favorite = list(R.id.rcv_favorite);
        // Both lists are settled before any tab is switched, so later checks of favorite's
        // children find them attached.
        settle(() -> history.getChildCount() == 2 && favorite.getChildCount() == 2);
        history.getChildAt(0).findViewById(R.id.lnItem).performLongClick();
        all.performClick();
        settle(() -> checked(history, 0) && checked(history, 1));

        tabs.getTabAt(1).select();
        // Switching tabs hides the bar and unticks cb_main, although history is still fully
        // selected.
        assertFalse(barShown());
        assertFalse(all.isChecked());
        favorite.getChildAt(1).findViewById(R.id.lnItem).performLongClick();
        settle(() -> checked(favorite, 1));
        assertTrue(barShown());
        assertFalse(all.isChecked());
        assertFalse(checked(favorite, 0));
        // A plain click in selection mode checks the first favorite as well. With both checked,
        // cb_main becomes ticked without being clicked.
        favorite.getChildAt(0).findViewById(R.id.lnItem).performClick();
        assertTrue(all.isChecked());

        tabs.getTabAt(0).select();
        // Back on history, cb_main is ticked again from history's own all-selected state.
        assertTrue(all.isChecked());
        // Clicking cb_main while it is ticked unchecks every history item.
        all.performClick();
        settle(() -> !checked(history, 0) && !checked(history, 1));
        // Cancel on history leaves favorite's selection intact: on return, both favorites are
        // still checked and cb_main is ticked.
        root.findViewById(R.id.img_cancel).performClick();
        tabs.getTabAt(1).select();
        assertTrue(all.isChecked());
        assertTrue(checked(favorite, 0) && checked(favorite, 1));
        root.findViewById(R.id.img_cancel).performClick();
        assertFalse(barShown());
    }
}
