/*
 * Exercises ReaderActivity under Robolectric, reached either by tapping the first chapter in
 * DetailMangaActivity or by building it directly from an intent. readFirstChapter waits for the
 * chapter list, clicks its first row and builds the reader from the intent that click started;
 * text reads a TextView and tap sends a touch to a page. The tests cover paging, the horizontal or
 * vertical mode stored under "orient" in the "MyPreferences" preferences, moving between chapters,
 * the history row saved on back, an error status for the pages, and a downloaded chapter read from
 * AppConstant.DOWNLOAD_FOLDER.
 */
package free.manga.reader.activities;

import static free.manga.reader.TestSupport.idleUntil;
import static free.manga.reader.TestSupport.story;
import static free.manga.reader.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import stubs.ContentServer;

/** Reading a chapter, online and from its local copy. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /**
     * Goes through the detail screen, so the reader gets the extras that screen puts on its intent
     * rather than extras the test builds.
     */
    private static ReaderActivity readFirstChapter(MyStory story) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailMangaActivity.class).putExtra("manga", story);
        DetailMangaActivity detail = Robolectric.buildActivity(DetailMangaActivity.class, intent).setup().get();
        RecyclerView chapters = detail.findViewById(R.id.rvChapter);
        // Chapters load asynchronously; clicking before a row exists would fail on a null child.
        idleUntil(() -> chapters.getChildCount() > 0);
        chapters.getChildAt(0).findViewById(R.id.lnItem).performClick();
        // Robolectric does not launch started activities by itself, so the intent captured by
        // nextStarted is used to build and set up the reader here.
        return Robolectric.buildActivity(ReaderActivity.class, nextStarted(ReaderActivity.class)).setup().get();
    }

    private static String text(ReaderActivity reader, int id) {
        return ((TextView) reader.findViewById(id)).getText().toString();
    }

    private static void tap(View page) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (1, 1) with equal down and event times is sent; the test relies on
        // this one event to toggle the bars.
        page.findViewById(R.id.photo_view).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** A tapped chapter shows its pages and n/N, switches and keeps the mode, walks chapters, toggles bars, saves history. */
    @Test
    public void tappedChapterShowsPagesSwitchesModeWalksChaptersTogglesBarsAndSavesHistory() {
        MyStory story = story(101);
        ReaderActivity reader = readFirstChapter(story);
        // The counter is the 1-based page over the page count: 1/3 for the first of three pages,
        // and after setCurrentItem(1) the second page gives 2/3.
        idleUntil(() -> "1/3".equals(text(reader, R.id.tvPage)));
        assertEquals("Chapter 1", text(reader, R.id.tvTitle));
        ViewPager pager = reader.findViewById(R.id.viewPager);
        RecyclerView thumbs = reader.findViewById(R.id.rvThumb);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("2/3", text(reader, R.id.tvPage));

        // Two taps: the first hides both the top and bottom bars, the second shows them again,
        // checked on the bottom bar only.
        tap(pager.getChildAt(0));
        assertEquals(View.GONE, reader.findViewById(R.id.lnOptionTop).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.lnOpTionBottom).getVisibility());
        tap(pager.getChildAt(0));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.lnOpTionBottom).getVisibility());

        // ivScroll switches to vertical mode: the thumbnail list replaces the pager and "ver" is
        // written under "orient".
        reader.findViewById(R.id.ivScroll).performClick();
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals("ver", reader.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("orient", ""));

        // Next moves to Chapter 2, whose two pages give 1/2, and vertical mode is kept across the
        // chapter change.
        reader.findViewById(R.id.ivNext).performClick();
        assertEquals("Chapter 2", text(reader, R.id.tvTitle));
        idleUntil(() -> "1/2".equals(text(reader, R.id.tvPage)));
        assertEquals(View.VISIBLE, thumbs.getVisibility());
        reader.findViewById(R.id.ivPrevious).performClick();
        assertEquals("Chapter 1", text(reader, R.id.tvTitle));
        idleUntil(() -> "1/3".equals(text(reader, R.id.tvPage)));

        // A second ivScroll click returns to horizontal and writes "hor", so the pager is visible
        // again for the index set below.
        reader.findViewById(R.id.ivScroll).performClick();
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("hor", reader.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("orient", ""));
        pager.setCurrentItem(1);
        // Leaving with the pager on index 1 saves that index as pageIndex in the history row,
        // together with the link of the chapter current at exit.
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        MyStory saved = new DBApp(reader).getHistoryByLink(story.getLink());
        assertEquals("http://127.0.0.1:18080/chapter/2011", saved.getChapterCurrentRecent());
        assertEquals(1, saved.getPageIndex());
    }

    /** A saved vertical mode opens vertical, and the first toggle tap switches to horizontal. */
    @Test
    public void savedVerticalModeOpensVerticalAndTheToggleSwitchesToHorizontal() {
        // commit() writes synchronously, so the reader built next already reads "ver".
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("orient", "ver").commit();
        ReaderActivity reader = readFirstChapter(story(101));
        idleUntil(() -> "1/3".equals(text(reader, R.id.tvPage)));
        assertEquals(View.VISIBLE, reader.findViewById(R.id.rvThumb).getVisibility());
        // From a saved vertical mode the first toggle click goes to horizontal: the pager shows
        // and the thumbnails are hidden.
        reader.findViewById(R.id.ivScroll).performClick();
        assertEquals(View.VISIBLE, reader.findViewById(R.id.viewPager).getVisibility());
        assertEquals(View.GONE, reader.findViewById(R.id.rvThumb).getVisibility());
    }

    /** A chapter whose pages are answered with an error status shows the no-pages text. */
    @Test
    public void errorStatusForThePagesShowsNoPages() throws IOException {
        MyStory story = story(101);
        // The chapter list is fetched before the base URL changes, so the intent carries a chapter
        // the server returned; after the change every request goes under "missing/".
        MyChapter chapter = RetrofitAPI.getService().getAllChapterOfStory_En("101").execute().body().get(0);
        RetrofitAPI.setBaseUrl(ContentServer.BASE + "missing/");
        // Extras built by hand with the chapter, the manga and lang_code "EN", the keys the reader
        // is opened with in this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra("chapter", chapter).putExtra("manga", story).putExtra("lang_code", "EN");
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        idleUntil(() -> reader.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
    }

    /** On a local copy: pages in number order (2.jpg before 10.jpg); broken pages are reported to the server. */
    @Test
    public void localCopyShowsPagesInNumberOrderAndReportsBrokenOnes() throws IOException {
        // The folder is language code, then the story name with underscores for spaces, then the
        // chapter name; reading story 101's first chapter is expected to find it.
        File folder = new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Knight_Chronicles/Chapter_1");
        folder.mkdirs();
        // Files are written out of order and include 10.jpg, so a plain string sort (0, 1, 10, 2)
        // would fail the order check below.
        for (String name : new String[]{"10.jpg", "2.jpg", "0.jpg", "1.jpg"}) {
            // The contents are not image data; with setAllowInvalidImageData(false) decoding them
            // fails, so each page counts as broken.
            Files.write(new File(folder, name).toPath(), "broken".getBytes());
        }
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ReaderActivity reader = readFirstChapter(story(101));
        // Four files give four pages, shown as 1/4.
        idleUntil(() -> "1/4".equals(text(reader, R.id.tvPage)));
        ViewPager pager = reader.findViewById(R.id.viewPager);
        String[] order = {"0.jpg", "1.jpg", "2.jpg", "10.jpg"};
        for (int i = 0; i < 4; i++) {
            // Each page is a WebView; the HTML it last loaded with loadDataWithBaseURL must
            // contain the path of the file at position i in number order.
            String html = shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.photo_view))
                    .getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains(new File(folder, order[i]).toURI().getPath()));
        }
        // Waits until the report for the EN chapter shows up among the requests that
        // ContentServer.reports() returns.
        idleUntil(() -> ContentServer.reports().contains("fixImageErrorOfChapter_EN/2011"));
    }
}
