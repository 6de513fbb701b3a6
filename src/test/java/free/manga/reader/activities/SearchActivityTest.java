/*
 * Drives SearchActivity under Robolectric, opened from Home's search icon or built directly,
 * typing into edtSearch and firing the IME search action. Results fill rvManga a page at a time:
 * loaded waits for the progress bar to hide and for a given item count, scrollToEnd scrolls so
 * that the next page is asked for, and shownNames binds every adapter position to read its title.
 * TestSupport.connected switches connectivity, RetrofitAPI.setBaseUrl sends requests to an error
 * path, and suggest runs GetSuggestSearch against a list it may replace.
 */
package free.manga.reader.activities;

import static free.manga.reader.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.contract.SuggestContract;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.presenter.GetSuggestSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The search screen, its paging, filter, suggestions and error paths. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /** The EN stories whose names hold "dragon", in the content server stand-in's order. */
    private static final List<String> DRAGONS = Arrays.asList("Dragon Knight Chronicles", "The Last Dragon",
            "Dragon Chef", "Dragon School Days", "Iron Dragon Heart", "Dragon Kings Return", "The Dragon and the Fox",
            "Dragon Rider Academy", "Dragon Mountain Monk", "Sky Dragon Express", "Dragon Tea House",
            "Little Dragon Detective", "Dragon Harbor");
    /**
     * Base URL returned by TestSupport.server(); used to build the failing search path and the
     * suggest URL.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestSupport.server();
    }

    /** Home's search icon: suggestions while typing, paged results, complete-only filter, empty word toast. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeSearchIconOpensSearchThatPagesFiltersAndSuggests() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the search icon can be found before clicking it.
        idleUntil(() -> main.findViewById(R.id.img_search) != null);
        main.findViewById(R.id.img_search).performClick();
        SearchActivity search = TestSupport.startNext(SearchActivity.class);
        AutoCompleteTextView edt = search.findViewById(R.id.edtSearch);
        RecyclerView rv = search.findViewById(R.id.rvManga);
        View pb = search.findViewById(R.id.pbLoading);

        edt.setText("dragon");
        // Typing "dragon" gives 10 suggestions, the first ten of DRAGONS in order, although there
        // are 13 matches.
        idleUntil(() -> edt.getAdapter().getCount() == 10);
        assertEquals("Dragon Knight Chronicles", edt.getAdapter().getItem(0));
        assertEquals("Sky Dragon Express", edt.getAdapter().getItem(9));

        // The first page holds 12 results; scrolling to the end loads the 13th, and the joined
        // list equals DRAGONS.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(rv, pb, 12);
        scrollToEnd(rv);
        loaded(rv, pb, 13);
        assertEquals(DRAGONS, shownNames(rv));

        // The complete-only radio button takes effect on the next search: 9 of the 13 remain, in
        // the same relative order.
        search.findViewById(R.id.rb_search_complete).performClick();
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(rv, pb, 9);
        assertEquals(Arrays.asList("Dragon Knight Chronicles", "The Last Dragon", "Iron Dragon Heart",
                "Dragon Rider Academy", "Dragon Mountain Monk", "Sky Dragon Express", "Dragon Tea House",
                "Little Dragon Detective", "Dragon Harbor"), shownNames(rv));

        // An empty word is rejected with a toast, checked right after the action without idling
        // the looper.
        edt.setText("");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please enter a title", ShadowToast.getTextOfLatestToast());
    }

    /** Reaching the end offline only toasts, and page 2 comes once back online; a new search then shows page 1. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagingOfflineWaitsForTheConnectionAndANewSearchStartsAtPageOne() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView edt = search.findViewById(R.id.edtSearch);
        RecyclerView rv = search.findViewById(R.id.rvManga);
        View pb = search.findViewById(R.id.pbLoading);
        edt.setText("Dragon");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(rv, pb, 12);
        // Connectivity is cut only once page 1 is loaded, so the request that fails is the one for
        // page 2.
        TestSupport.connected(false);
        scrollToEnd(rv);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        TestSupport.connected(true);
        // Scrolling up and then down again makes a fresh scroll to the end; a second scroll from
        // the bottom would not move the list.
        rv.scrollBy(0, -10_000);
        scrollToEnd(rv);
        loaded(rv, pb, 13);
        assertEquals(DRAGONS, shownNames(rv));

        // A new word replaces the whole list: only the two Moon titles remain, none of the
        // dragons, and tvNoItem stays hidden.
        edt.setText("Moon");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> pb.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Moon Rabbit Diary", "Silent Moon Blade"), shownNames(rv));
        assertEquals(View.GONE, search.findViewById(R.id.tvNoItem).getVisibility());
    }

    /** A parsed suggestion answer replaces the list; an unparsable one keeps it. */
    @Test
    public void suggestionsReplaceTheListOnlyWhenTheAnswerParses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A mutable list holding a marker entry, so that a replacement can be seen.
        List<String> items = new ArrayList<>(Arrays.asList("old"));
        suggest(items, "moon rabbit");
        assertEquals(Arrays.asList("Moon Rabbit Diary"), items);

        // The suggest URL is read from the "MangaReader" preferences under SUGGEST_URL; with
        // "nothing?q=" the answer does not parse and the list keeps its single earlier entry.
        app.getSharedPreferences("MangaReader", Context.MODE_PRIVATE).edit()
                .putString("SUGGEST_URL", base + "nothing?q=").commit();
        suggest(items, "moon");
        assertEquals(Arrays.asList("Moon Rabbit Diary"), items);
    }

    /** Without a connection the search only toasts and loads nothing. */
    @Test
    public void searchWithoutConnectionOnlyToasts() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Connectivity is turned off after setup, so only the search is affected.
        TestSupport.connected(false);
        AutoCompleteTextView edt = search.findViewById(R.id.edtSearch);
        edt.setText("Dragon");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs pending main-thread work once; then the toast, the empty adapter and the hidden
        // progress bar are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rvManga)).getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.pbLoading).getVisibility());
    }

    /** A search answered with an error status shows no results. */
    @Test
    public void errorStatusShowsNoResults() {
        // Set before the activity is built, so the first search already goes to the error path.
        RetrofitAPI.setBaseUrl(base + "missing/");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        AutoCompleteTextView edt = search.findViewById(R.id.edtSearch);
        edt.setText("Dragon");
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntil(() -> search.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.pbLoading).getVisibility());
    }

    private static void suggest(List<String> items, String word) throws Exception {
        // No-op callbacks; the test reads the outcome only from items.
        SuggestContract contract = new SuggestContract() {
            @Override
            public void showProgressSuggest() {
            }

            @Override
            public void showResponseSuggest() {
            }
        };
        // get blocks for at most 20 seconds; a timeout throws and fails the test.
        new GetSuggestSearch(RuntimeEnvironment.getApplication(), items, contract)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word).get(20, TimeUnit.SECONDS);
    }

    private static void loaded(RecyclerView rv, View pb, int count) {
        // Both conditions must hold together, so a count reached while a load is still showing its
        // progress bar does not end the wait.
        idleUntil(() -> pb.getVisibility() == View.GONE && rv.getAdapter().getItemCount() == count);
    }

    /** Scrolls the results down as the screen lays them out. */
    private static void scrollToEnd(RecyclerView rv) {
        // A row must be laid out before scrolling; 10_000 pixels is assumed to be past the end of
        // any result list here.
        idleUntil(() -> rv.getChildCount() > 0);
        rv.scrollBy(0, 10_000);
    }

    private static List<String> shownNames(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Binding each position into a new holder reads names beyond the rows on screen, which
            // getChildAt would miss.
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }
}
