/*
 * Tests DBApp's favourite, history and download tables, and the delete tasks DeleteChapter,
 * DeleteAllChapter and DeleteBookcase working on files under AppConstant.DOWNLOAD_FOLDER. setUp
 * gives each test a DBApp on the application context; page creates an empty file with its folders,
 * and links reduces stories to the last part of their link. The delete tasks answer through the
 * contract, whose completeDeleteChap stores its flag in result, and tests wait for result to
 * become non-null, resetting it to null before starting another task.
 */
package free.manga.reader.databases;

import static free.manga.reader.TestSupport.storedStory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;

import free.manga.reader.TestSupport;
import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.DeleteChapterContract;
import free.manga.reader.model.LibraryType;
import free.manga.reader.model.MyStory;
import free.manga.reader.presenter.DeleteAllChapter;
import free.manga.reader.presenter.DeleteBookcase;
import free.manga.reader.presenter.DeleteChapter;
import free.manga.reader.utils.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's storage rules: DBApp's tables and the deletes of rows and downloaded files. */
@RunWith(RobolectricTestRunner.class)
public class DBAppTest {
    private Application app;
    private DBApp db;
    /**
     * null means no answer yet; the value is set from the task's callback and read by the test's
     * wait, hence an AtomicReference.
     */
    private final AtomicReference<Boolean> result = new AtomicReference<>();
    /**
     * showDeleteChap is ignored; only the final outcome is recorded.
     */
    private final DeleteChapterContract contract = new DeleteChapterContract() {
        @Override
        public void showDeleteChap() {
        }

        @Override
        public void completeDeleteChap(boolean finish) {
            result.set(finish);
        }
    };

    @Before
    public void setUp() {
        TestSupport.server();
        app = RuntimeEnvironment.getApplication();
        db = new DBApp(app);
    }

    /**
     * Paths are relative to DOWNLOAD_FOLDER, for example "EN/Dragon_Chef/Chapter_1/0.jpg"; missing
     * parent folders are created and the file is left empty.
     */
    private static File page(String path) throws Exception {
        File f = new File(AppConstant.DOWNLOAD_FOLDER + "/" + path);
        f.getParentFile().mkdirs();
        new FileOutputStream(f).close();
        return f;
    }

    private static List<String> links(List<MyStory> stories) {
        List<String> out = new ArrayList<>();
        for (MyStory s : stories) {
            // Keeps the text after the last '/', so a link ending in "/104" gives "104"; a link
            // without '/' is kept whole, since lastIndexOf gives -1.
            out.add(s.getLink().substring(s.getLink().lastIndexOf('/') + 1));
        }
        return out;
    }

    // A second favourite with the same link is refused.
    @Test
    public void duplicateFavouriteIsRefused() {
        MyStory knight = storedStory(101, "Dragon Knight Chronicles", null);
        // The first add returns true, and a second add with the same link returns false, leaving
        // one row.
        assertTrue(db.addFavorite(knight));
        assertFalse(db.addFavorite(knight));
        assertEquals(1, db.getFavorite().size());
        assertEquals("EN", db.getFavorite().get(0).getLangCode());
        assertTrue(db.hasFav(knight.getLink()));
        db.deleteFavorite(knight.getLink());
        assertFalse(db.hasFav(knight.getLink()));
    }

    // History: insert then update keeps one row, newest first, updateRecent stores the position.
    @Test
    public void historyKeepsOneRowPerStoryNewestFirstWithItsReadingPosition() {
        // The third argument orders history: the larger value of the later update puts 101 before
        // 102.
        MyStory first = storedStory(101, "Dragon Knight Chronicles", "1717000000000");
        first.setChapterRecent("Chapter 1");
        db.inserHistory(first);
        db.inserHistory(storedStory(102, "The Last Dragon", "1717000100000"));
        MyStory again = storedStory(101, "Dragon Knight Chronicles", "1717000200000");
        again.setChapterRecent("Chapter 2");
        assertTrue(db.hasHistory(again.getLink()));
        // Updating and then inserting the same link still leaves a single row for 101.
        db.updateHistory(again);
        db.inserHistory(again);
        assertEquals(List.of("101", "102"), links(db.getAlltblHistory()));
        assertEquals("Chapter 2", db.getChapCurrent(again.getLink()));

        // updateRecent stores the chapter and the page index on the existing row without changing
        // its name.
        db.updateRecent(again.getLink(), "Chapter_2", 4);
        MyStory stored = db.getHistoryByLink(again.getLink());
        assertEquals("Chapter_2", stored.getChapterCurrentRecent());
        assertEquals(4, stored.getPageIndex());
        assertEquals("Dragon Knight Chronicles", stored.getName());
    }

    // Downloads: the chapter list is updated in place, newest first, gone with the row.
    @Test
    public void downloadsKeepTheirChapterListNewestFirst() {
        MyStory chef = storedStory(104, "Dragon Chef", "1717000000000");
        chef.setChapDownload("[\"Chapter_1\"]");
        db.addDownload(chef);
        db.addDownload(storedStory(105, "City of Clocks", "1717000100000"));
        // Same story with a new chapter list and a later time; updateDownload rewrites the row, so
        // 104 moves ahead of 105.
        chef.setChapDownload("[\"Chapter_1\",\"Chapter_2\"]");
        chef.setDateTime("1717000200000");
        db.updateDownload(chef);
        assertEquals("[\"Chapter_1\",\"Chapter_2\"]", db.getChapDownload(chef.getLink()));
        assertEquals(List.of("104", "105"), links(db.getAllDownload()));

        // Once the row is removed, getChapDownload returns null for its link.
        db.deleteStoryDownloaded(chef.getLink());
        assertFalse(db.hasDownload(chef.getLink()));
        assertNull(db.getChapDownload(chef.getLink()));
    }

    // DeleteChapter removes one chapter folder and reports a missing one as failed.
    @Test
    public void deleteChapterRemovesOnlyThatChapterFolder() throws Exception {
        page("EN/Dragon_Chef/Chapter_1/0.jpg");
        page("EN/Dragon_Chef/Chapter_1/1.jpg");
        // A sibling chapter that must survive the delete.
        File other = page("EN/Dragon_Chef/Chapter_2/0.jpg");
        new DeleteChapter(app, contract).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Chef/Chapter_1");
        TestSupport.idleUntil(() -> result.get() != null);
        assertTrue(result.get());
        assertFalse(new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Chef/Chapter_1").exists());
        assertTrue(other.exists());

        // Reset, so the wait below sees the second task's answer and not the first one's.
        result.set(null);
        // Chapter_9 was never created, and the task reports false for it.
        new DeleteChapter(app, contract).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Chef/Chapter_9");
        TestSupport.idleUntil(() -> result.get() != null);
        assertFalse(result.get());
    }

    // DeleteAllChapter empties one library; for downloads also the current source folder.
    @Test
    public void deleteAllChapterEmptiesOneLibraryAndTheSourceFolder() throws Exception {
        db.addDownload(storedStory(104, "Dragon Chef", "1"));
        db.addFavorite(storedStory(103, "Moon Rabbit Diary", null));
        db.inserHistory(storedStory(101, "Dragon Knight Chronicles", "1"));
        // One file under EN and one under VI: the whole EN folder is removed while the VI file
        // stays.
        File en = page("EN/Dragon_Chef/Chapter_1/0.jpg");
        File vi = page("VI/Vua_Bep/Chapter_1/0.jpg");
        new DeleteAllChapter(app, contract, LibraryType.DOWNLOAD).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TestSupport.idleUntil(() -> result.get() != null);
        assertTrue(result.get());
        assertTrue(db.getAllDownload().isEmpty());
        assertFalse(en.exists());
        assertFalse(new File(AppConstant.DOWNLOAD_FOLDER + "/EN").exists());
        assertTrue(vi.exists());

        result.set(null);
        // Delete-all on favourites clears only favourites; the history row added above remains.
        new DeleteAllChapter(app, contract, LibraryType.FAVORITE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        TestSupport.idleUntil(() -> result.get() != null);
        assertTrue(db.getFavorite().isEmpty());
        assertEquals(1, db.getAlltblHistory().size());
    }

    // DeleteBookcase removes the chosen downloads (rows, files), keeps the rest and broadcasts RELOAD_DATA.
    @Test
    public void deleteBookcaseRemovesOnlyTheChosenDownloadsAndAsksForAReload() throws Exception {
        db.addDownload(storedStory(104, "Dragon Chef", "1"));
        db.addDownload(storedStory(105, "City of Clocks", "2"));
        File chef = page("EN/Dragon_Chef/Chapter_1/0.jpg");
        File clocks = page("EN/City_of_Clocks/Chapter_1/0.jpg");
        List<MyStory> all = db.getAllDownload();
        // Newest first puts City of Clocks (time "2") first, so index 1 is Dragon Chef, whose row
        // and folder are removed.
        List<MyStory> chosen = List.of(all.get(1));
        // No callbacks; selection mode is switched on so that the task turning it off can be
        // awaited.
        MangaAdapter adapter = new MangaAdapter(app, all, null, null, null, true);
        adapter.setCheckLongClick(true);
        new DeleteBookcase(app, chosen, LibraryType.DOWNLOAD, adapter, all).execute();
        // The task ends by leaving selection mode, which serves as the completion signal here.
        TestSupport.idleUntil(() -> !adapter.isCheckLongClick());
        assertEquals(List.of("105"), links(db.getAllDownload()));
        assertFalse(chef.exists());
        assertFalse(new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Chef").exists());
        assertTrue(clocks.exists());
        // The first broadcast sent during the test carries the RELOAD_DATA action.
        assertEquals("RELOAD_DATA", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
