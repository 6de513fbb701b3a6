/*
 * Robolectric tests that drive the real activities against the test server provided by
 * TestSupport. Most tests build MainActivity, wait through loaded until the home tab's slider and
 * both grids are filled, then click views and check texts, started intents, stored preferences or
 * broadcasts. Other tests cover the language picker, the See all screen's paging, the source
 * dialog, tab switching, offline and error-status behaviour, and GetMangaComplete on its own.
 * Expected story names and counts come from the test server's answers for each source.
 */
package free.manga.reader;

import static android.os.Looper.getMainLooper;
import static free.manga.reader.TestSupport.idleUntil;
import static free.manga.reader.TestSupport.nextStarted;
import static free.manga.reader.TestSupport.names;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import free.manga.reader.activities.LanguageActivity;
import free.manga.reader.activities.LoadMoreActivity;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.CallBackLoadComplete;
import free.manga.reader.fragment.HomeFragment;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.presenter.GetMangaComplete;
import free.manga.reader.utils.AppConstant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The language picker, the home tab, see all, the source dialog and the ads around MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    /**
     * This is the "MangaReader" preferences file, where the screens store language_code.
     */
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // This runs before every test. Its return value, with "missing/" added, serves as a base
        // URL later, so it yields the server's address ending in "/".
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        preferences = app.getSharedPreferences("MangaReader", Context.MODE_PRIVATE);
    }

    /**
     * The home tab is the fragment tagged "0". requireView throws if that fragment has no view
     * yet.
     */
    private static <T extends View> T homeView(MainActivity activity, int id) {
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("0");
        return home.requireView().findViewById(id);
    }

    /**
     * This waits until both grids have laid out a child for every item and the slider name holds
     * text, so later assertions see the fully loaded home.
     */
    private static MainActivity loaded(MainActivity activity) {
        RecyclerView news = homeView(activity, R.id.rvManga);
        RecyclerView completed = homeView(activity, R.id.rv_completed);
        TextView slide = homeView(activity, R.id.tv_name_item_slide);
        idleUntil(() -> allShown(news) && allShown(completed) && slide.length() > 0);
        return activity;
    }

    private static boolean allShown(RecyclerView list) {
        // An adapter with zero items never counts as shown, so an empty grid keeps loaded waiting
        // rather than passing early.
        return list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) homeView(activity, id)).getText().toString();
    }

    /** Vietnamese is stored and MainActivity opens with Vietnamese strings and VI stories. */
    @Test
    public void pickingVietnameseOpensTheMainScreenInVietnamese() {
        // setup() takes the activity through create, start and resume before the button is
        // clicked.
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        language.findViewById(R.id.btnVietnamese).performClick();
        // The picker stores the code "VI" and finishes itself before MainActivity is opened.
        assertEquals("VI", preferences.getString("language_code", ""));
        assertTrue(language.isFinishing());
        MainActivity main = loaded(TestSupport.startNext(MainActivity.class));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // The Vietnamese strings are checked on the navigation title and on the See all label, and
        // the story order on the first grid.
        assertEquals("Trang chủ", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        assertEquals("Xem tất cả", text(main, R.id.tv_see_all_new));
        assertEquals("Vua Hải Tặc Nhí", names(homeView(main, R.id.rvManga)).get(0));
    }

    /** Trending slider with its name, new updates and completed grids; the slider advances every 10 s. */
    @Test
    public void homeShowsTheSliderAndBothGridsAndTheSliderAdvances() {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The first slide shown is the trending story "Silent Moon Blade".
        assertEquals("Silent Moon Blade", text(main, R.id.tv_name_item_slide));
        assertEquals(asList("The Last Dragon", "Silent Moon Blade", "Dragon Chef", "The Dragon and the Fox",
                "Dragon Knight Chronicles", "Dragon Kings Return", "Dragon School Days", "Star Runner",
                "Moon Rabbit Diary", "Iron Dragon Heart", "City of Clocks", "Winter Bakery"),
                names(homeView(main, R.id.rvManga)));
        assertEquals(asList("Dragon Knight Chronicles", "The Last Dragon", "City of Clocks", "Silent Moon Blade",
                "Iron Dragon Heart", "Star Runner", "Winter Bakery", "Dragon Rider Academy", "Dragon Mountain Monk",
                "Sky Dragon Express", "Dragon Tea House", "Little Dragon Detective"),
                names(homeView(main, R.id.rv_completed)));
        // One 10-second idle moves the slider one step, to "Dragon Kings Return"; a second idle
        // reaches "The Last Dragon".
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Dragon Kings Return", text(main, R.id.tv_name_item_slide));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("The Last Dragon", text(main, R.id.tv_name_item_slide));
    }

    /** See all passes its key; LoadMoreActivity shows page 1 and appends the next pages on scrolling down. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seeAllOpensLoadMoreWhichLoadsTheNextPageOnScrolling() {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        homeView(main, R.id.tv_see_all_complete).performClick();
        // Each See all click starts LoadMoreActivity with its own key, "COMPLETE" or "NEW_UPDATE",
        // and the captured intents are replayed below.
        Intent complete = nextStarted(LoadMoreActivity.class);
        assertEquals("COMPLETE", complete.getStringExtra("key"));
        homeView(main, R.id.tv_see_all_new).performClick();
        Intent news = nextStarted(LoadMoreActivity.class);
        assertEquals("NEW_UPDATE", news.getStringExtra("key"));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // New updates hold 12 items on page 1 plus 7 on page 2, giving 19; completed hold 12 plus
        // 1, giving 13. Both lists end with "Dragon Harbor".
        scrollsToTheEnd(news, 19, "Dragon Harbor");
        scrollsToTheEnd(complete, 13, "Dragon Harbor");
    }

    /** Scrolls See all's list down twice: page 2 is appended after page 1's 12, the empty page 3 adds nothing. */
    private static void scrollsToTheEnd(Intent intent, int total, String last) {
        LoadMoreActivity more = Robolectric.buildActivity(LoadMoreActivity.class, intent).setup().get();
        RecyclerView list = more.findViewById(R.id.rcv_load_more);
        // Page 1 always brings 12 items. The wait also needs a laid-out child, so the scroll has
        // something to move.
        idleUntil(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() > 0);
        View loadingMore = more.findViewById(R.id.pb_load_more);
        // The same total is expected twice. The first scroll appends page 2; the second loads page
        // 3, which is empty, so the count stays.
        for (int expected : new int[] {total, total}) {
            // A 10,000-pixel scroll runs well past the last row, reaching the end of the list that
            // triggers the next page.
            list.scrollBy(0, 10_000);
            // The load-more progress bar going GONE marks the end of each page load before the
            // count is read.
            idleUntil(() -> loadingMore.getVisibility() == View.GONE);
            assertEquals(expected, list.getAdapter().getItemCount());
        }
        List<String> shown = names(list);
        assertEquals(last, shown.get(shown.size() - 1));
    }

    /** The three boxes act as a radio group; OK stores the source and restarts through SplashActivity. */
    @Test
    public void sourceDialogStoresTheChosenSourceAndRestarts() {
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        homeView(main, R.id.img_source).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox en = dialog.findViewById(R.id.cb_en_mangasum);
        CheckBox vi = dialog.findViewById(R.id.cb_vi_nettruyen);
        CheckBox qq = dialog.findViewById(R.id.cb_vi_truyenqq);
        // EN is the source checked when the dialog opens.
        assertTrue(en.isChecked());
        vi.performClick();
        // Clicking one box clears the other two: after VI the states are false, true, false, and
        // after QQ they are false, false, true.
        assertEquals(asList(false, true, false), asList(en.isChecked(), vi.isChecked(), qq.isChecked()));
        qq.performClick();
        assertEquals(asList(false, false, true), asList(en.isChecked(), vi.isChecked(), qq.isChecked()));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("QQ", preferences.getString("language_code", ""));
        // OK stores "QQ", starts SplashActivity and finishes MainActivity.
        nextStarted(SplashActivity.class);
        assertTrue(main.isFinishing());
    }

    /** The banner and the restart's interstitial path leave the screen working and send RELOAD_DATA. */
    @Test
    public void restartRunsTheAdPathAndAsksTheListsToReload() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = loaded(controller.get());
        // Going through pause, stop, restart, start and resume exercises the restart path where
        // the ads run.
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        // RELOAD_DATA is the action the list screens' receivers listen for.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "RELOAD_DATA".equals(i.getAction())));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.setSelectedItemId(R.id.nav_category);
        shadowOf(getMainLooper()).idle();
        // After the restart, switching tabs still works: the category tab "1" is visible and the
        // home tab "0" is hidden.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("1").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("0").isVisible());
        // The home grid still holds its 12 stories after the restart.
        assertEquals(12, ((RecyclerView) homeView(main, R.id.rvManga)).getAdapter().getItemCount());
    }

    /** The QQ source fills the slider and both grids from the _QQ endpoints. */
    @Test
    public void qqSourceLoadsTheQqLists() {
        // The static source is set before the activity is built, so the home loaders pick the _QQ
        // endpoints.
        AppConstant.langCode = LangCode.QQ;
        MainActivity main = loaded(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("Thần Đồng Cờ Vây", text(main, R.id.tv_name_item_slide));
        assertEquals("Hoa Đào Nở Muộn", names(homeView(main, R.id.rvManga)).get(0));
        assertEquals("Hoa Sơn Kiếm Phái", names(homeView(main, R.id.rv_completed)).get(0));
    }

    /** Without a connection the home tab loads nothing and says so in a toast. */
    @Test
    public void noConnectionShowsAToastAndLoadsNothing() {
        // With the connection reported as down, the home tab shows the toast and makes no
        // requests.
        TestSupport.connected(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) homeView(main, R.id.rvManga)).getAdapter().getItemCount());
        // The slider name stays empty and the grid has zero items.
        assertEquals("", text(main, R.id.tv_name_item_slide));
    }

    /** A server answering with an error status leaves the slider and both grids empty. */
    @Test
    public void errorStatusLeavesTheHomeListsEmpty() {
        // setBaseUrl drops the built service on a new URL, so the next getService call targets the
        // "missing/" path and every request gets an error status.
        RetrofitAPI.setBaseUrl(TestSupport.server() + "missing/");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The slider's progress bar going GONE shows that loading ended, even though nothing
        // arrived.
        idleUntil(() -> homeView(main, R.id.pbLoadingSlider).getVisibility() == View.GONE);
        assertEquals("", text(main, R.id.tv_name_item_slide));
        assertEquals(0, ((RecyclerView) homeView(main, R.id.rvManga)).getAdapter().getItemCount());
    }

    /** A recreated main screen keeps one set of tabs and the tab it showed, and still switches tabs. */
    @Test
    public void recreateKeepsTheShownTabAndOneSetOfTabs() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_category);
        shadowOf(getMainLooper()).idle();
        MainActivity main = controller.recreate().get();
        FragmentManager fm = main.getSupportFragmentManager();
        // After recreation, exactly one fragment is visible, the category tab "1". A duplicate set
        // of tabs would add a second visible fragment and break the equality.
        List<Fragment> shown = fm.getFragments().stream().filter(Fragment::isVisible).toList();
        assertEquals(List.of(fm.findFragmentByTag("1")), shown);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_more);
        shadowOf(getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("1").isHidden());
        // Switching to More hides tab "1" and shows the fragment tagged "3".
        assertTrue(fm.findFragmentByTag("3").isVisible());
    }

    /** GetMangaComplete appends its page and refreshes the adapter; a failed call keeps the list and still ends. */
    @Test
    public void getMangaCompleteAppendsAPageAndNotifies() {
        List<MyStory> list = new ArrayList<>();
        // The adapter is built with null listeners; only its change notifications are counted.
        MangaAdapter adapter = new MangaAdapter(app, list, null, null, null, false);
        AtomicInteger changes = new AtomicInteger();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        AtomicInteger done = new AtomicInteger();
        // CallBackLoadComplete is used as a lambda, so each loadComplete increments done.
        CallBackLoadComplete callback = done::incrementAndGet;
        for (int page = 1; page <= 2; page++) {
            // The thread pool gives the task a worker thread, which doInBackground blocks while
            // the callbacks run on the main looper.
            new GetMangaComplete(list, adapter, page, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // page changes in the loop, so a final copy is captured by the lambda. The wait ends
            // after the page-th loadComplete.
            int calls = page;
            idleUntil(() -> done.get() == calls);
        }
        // 13 is page 1's 12 stories plus page 2's single story. Index 0 is the first completed
        // story and index 12 is "Dragon Harbor".
        assertEquals(13, list.size());
        assertEquals("Dragon Knight Chronicles", list.get(0).getName());
        assertEquals("Dragon Harbor", list.get(12).getName());
        // There is one notifyDataSetChanged per finished task.
        assertEquals(2, changes.get());
        // A new URL drops the cached service, and task 3 goes to this address, where the test
        // expects the call to fail.
        RetrofitAPI.setBaseUrl("http://127.0.0.1:1/");
        new GetMangaComplete(list, adapter, 3, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(() -> done.get() == 3);
        assertEquals(13, list.size());
        // The failed call leaves 13 items, yet onPostExecute still notifies, raising the count to
        // 3.
        assertEquals(3, changes.get());
    }
}
