/*
 * Drives the story detail screen under Robolectric against the local content server that
 * TestSupport.server points the app at. The tests cover opening a story from the home grid,
 * showing and sorting chapters, following, resuming a stored reading position, downloading and
 * deleting chapter pages, and signing in. Most tests open the screen through open, which waits
 * until every chapter row is bound. They then click views and check toasts, dialogs, started
 * intents, files under DOWNLOAD_FOLDER and DBApp records. Network work finishes on other threads
 * and posts to the paused main looper, so waits go through idleUntil rather than asserting at
 * once.
 */
package free.manga.reader.activities;

import static free.manga.reader.TestSupport.idleUntil;
import static free.manga.reader.TestSupport.story;
import static free.manga.reader.TestSupport.nextStarted;
import static free.manga.reader.TestSupport.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.StandInSignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.adapter.ChapterAdapter;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ContentServer;

/** Story detail, chapter download/delete and log in, with the detail screen's rules. */
@RunWith(RobolectricTestRunner.class)
public class DetailMangaActivityTest {
    /**
     * Database over the test application. Tests use it to seed history and download records before
     * opening the screen, and to check follow and download records after the screen acts.
     */
    private DBApp db;

    @Before
    public void setUp() {
        TestSupport.server();
        // Each test starts signed out, so following offers the login dialog unless a test signs in
        // first.
        FirebaseAuth.getInstance().signOut();
        db = new DBApp(RuntimeEnvironment.getApplication());
        // Downloads go straight ahead unless a test denies this permission to reach the request
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Signs out again so an account signed in by one test does not carry into the next through
        // the shared FirebaseAuth instance.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Waits until the chapter list has an adapter and one child view per item, so tests can read
     * or click rows by index. This assumes every chapter row fits on screen; otherwise the child
     * count stays below the item count and idleUntil fails after 20 seconds.
     */
    private static DetailMangaActivity open(Intent intent) {
        DetailMangaActivity activity = Robolectric.buildActivity(DetailMangaActivity.class, intent).setup().get();
        RecyclerView chapters = activity.findViewById(R.id.rvChapter);
        idleUntil(() -> chapters.getAdapter() != null && chapters.getChildCount() == chapters.getAdapter().getItemCount());
        return activity;
    }

    private static DetailMangaActivity open(MyStory story) {
        return open(new Intent(RuntimeEnvironment.getApplication(), DetailMangaActivity.class).putExtra("manga", story));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id that the row's download drawable was built from. In these tests it is
     * ic_download or ic_delete, which tells whether the row counts as downloaded.
     */
    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivDownload)).getDrawable()).getCreatedFromResId();
    }

    /** A home tap bumps the trend; the detail shows author, status, text, genres, chapters; sort, follow, unfollow. */
    @Test
    public void homeTapOpensTheDetailBumpsTrendShowsDataSortsAndFollows() {
        // Signing in first means the follow click below shows no login dialog, which the later
        // assertNull checks.
        FirebaseAuth.getInstance().signInStandInAccount();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.rvManga);
        idleUntil(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.lnItem).performClick();
        Intent intent = nextStarted(DetailMangaActivity.class);
        MyStory tapped = (MyStory) intent.getSerializableExtra("manga");
        assertEquals("The Last Dragon", tapped.getName());
        // The tap raises the story's trend on the server by one. story(102) fetches the trend list
        // again on each round until its count equals the tapped copy's count plus one.
        idleUntil(() -> story(102).getTrend() == tapped.getTrend() + 1);

        // Opens the detail from the exact intent the tap started, so it receives the same
        // serialized story.
        DetailMangaActivity detail = open(intent);
        View root = detail.getWindow().getDecorView();
        assertEquals("Ben Carter", text(root, R.id.tvAuthor));
        assertEquals("Completed", text(root, R.id.tvStatus));
        assertEquals("A short tale: The Last Dragon.", text(root, R.id.tvDesc));
        RecyclerView genres = detail.findViewById(R.id.rvGenre);
        assertEquals(List.of("Action", "Adventure", "Fantasy"), names(genres));
        RecyclerView chapters = detail.findViewById(R.id.rvChapter);
        assertEquals(List.of("Chapter 1", "Chapter 2", "Chapter 3"), names(chapters));
        // Tapping the second genre row opens that genre's list. It passes the genre object and the
        // current language, which is EN from server().
        genres.getChildAt(1).findViewById(R.id.tvName).performClick();
        Intent category = nextStarted(DetailCategoryActivity.class);
        assertEquals("Adventure", ((MyCategory) category.getSerializableExtra("genre")).getName());
        assertEquals("EN", category.getStringExtra("lang_code"));

        detail.findViewById(R.id.btnSort).performClick();
        // Sorting rebinds the rows after the click, so the test waits for the first row to change
        // before comparing the whole order.
        idleUntil(() -> names(chapters).get(0).equals("Chapter 3"));
        assertEquals(List.of("Chapter 3", "Chapter 2", "Chapter 1"), names(chapters));

        assertEquals("Follow", text(root, R.id.tv_follow));
        detail.findViewById(R.id.nav_fav).performClick();
        assertEquals("Following", text(root, R.id.tv_follow));
        // The follow record is keyed by the story link.
        assertTrue(db.hasFav(tapped.getLink()));
        assertNull(ShadowDialog.getLatestDialog());

        // A fresh screen must read the follow state back from the database, because nothing else
        // carries it over.
        DetailMangaActivity again = open(intent);
        assertEquals("Following", text(again.getWindow().getDecorView(), R.id.tv_follow));
        again.findViewById(R.id.nav_fav).performClick();
        assertFalse(db.hasFav(tapped.getLink()));
        assertEquals("Follow", text(again.getWindow().getDecorView(), R.id.tv_follow));
    }

    /** A long description shows "more", which toggles the text open and shut. */
    @Test
    public void longDescriptionTogglesMoreAndLess() {
        // Story 103 has a description long enough to show the toggle. When collapsed the text is
        // capped at 4 lines; when open the cap becomes 1000.
        View root = open(story(103)).getWindow().getDecorView();
        TextView desc = root.findViewById(R.id.tvDesc);
        TextView more = root.findViewById(R.id.tvMoreDesc);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(4, desc.getMaxLines());
        more.performClick();
        assertEquals("Show less", more.getText().toString());
        assertEquals(1000, desc.getMaxLines());
        more.performClick();
        assertEquals("Show more", more.getText().toString());
        assertEquals(4, desc.getMaxLines());
    }

    /** A stored reading position offers to continue there, opening the reader at that page. */
    @Test
    public void storedHistoryOffersToContinueAtTheStoredPage() {
        MyStory story = story(103);
        // The stored chapter is the second in the list, so the reader must get position 1 (Chapter
        // 1 is 0). pageIndex 1 is zero-based, which the dialog shows as page 2.
        story.setChapterCurrentRecent("http://127.0.0.1:18080/chapter/2032");
        story.setPageIndex(1);
        // The history must be in the database before the screen opens, because the continue dialog
        // is offered while the screen loads.
        db.inserHistory(story);
        open(story);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvContent).contains("Chapter 2 at page 2."));
        dialog.findViewById(R.id.tvRead).performClick();
        Intent reader = nextStarted(ReaderActivity.class);
        assertEquals("Chapter 2", ((MyChapter) reader.getSerializableExtra("chapter")).getName());
        assertEquals(1, reader.getIntExtra("position", -1));
        assertEquals(1, reader.getIntExtra("pageIndex", -1));
        assertEquals("EN", reader.getStringExtra("lang_code"));
    }

    /** A chapter's download icon saves its pages and the story; on a downloaded one it deletes after confirming. */
    @Test
    public void chapterDownloadsItsPagesAndAConfirmedDeleteRemovesThem() {
        // The pages are saved under DOWNLOAD_FOLDER, in a folder for the language, then the story,
        // then the chapter.
        MyStory story = story(101);
        RecyclerView chapters = open(story).findViewById(R.id.rvChapter);
        File folder = new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Knight_Chronicles/Chapter_1");
        chapters.getChildAt(0).findViewById(R.id.btnDownload).performClick();
        idleUntil(() -> "Chapter downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // File.list gives no fixed order, so the names are sorted before comparing. The three
        // pages are saved as 0.jpg to 2.jpg.
        assertEquals(List.of("0.jpg", "1.jpg", "2.jpg"), List.of(folder.list()).stream().sorted().toList());
        assertTrue(new File(folder, "2.jpg").length() > 0);
        assertTrue(db.hasDownload(story.getLink()));
        assertEquals(R.drawable.ic_delete, icon(chapters.getChildAt(0)));

        // On a downloaded row the same button asks for confirmation first. Only the positive
        // button removes the folder and turns the icon back to download.
        chapters.getChildAt(0).findViewById(R.id.btnDownload).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> "Chapter deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(folder.exists());
        assertEquals(R.drawable.ic_download, icon(chapters.getChildAt(0)));
    }

    /** Opened offline, so no chapter has loaded: sort is harmless, and leaving once online keeps the download record. */
    @Test
    public void sortingAndLeavingBeforeTheChaptersLoadKeepTheDownloads() {
        MyStory story = story(101);
        // Seeds a download record with an existing chapter folder. Leaving the screen must not
        // drop this record, even though no chapter was ever shown for it.
        db.addDownload(story);
        new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Knight_Chronicles/Chapter_1").mkdirs();
        // Offline at setup, the chapter request never succeeds, so the list stays empty while sort
        // runs over it.
        TestSupport.connected(false);
        ActivityController<DetailMangaActivity> controller = Robolectric.buildActivity(DetailMangaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailMangaActivity.class).putExtra("manga", story)).setup();
        controller.get().findViewById(R.id.btnSort).performClick();
        // The network comes back before the screen is destroyed, so leaving happens while online.
        TestSupport.connected(true);
        controller.pause().stop().destroy();
        assertTrue(db.hasDownload(story.getLink()));
    }

    /** A download that does not go ahead (offline, permission refused, pages answered with an error status) leaves the row to download. */
    @Test
    public void downloadThatDoesNotGoAheadLeavesTheRowToDownload() {
        DetailMangaActivity detail = open(story(101));
        RecyclerView chapters = detail.findViewById(R.id.rvChapter);
        TestSupport.connected(false);
        // Offline, the click stops at a toast and neither asks for permission nor starts a
        // download.
        chapters.getChildAt(0).findViewById(R.id.btnDownload).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        TestSupport.connected(true);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chapters.getChildAt(0).findViewById(R.id.btnDownload).performClick();
        // A refused permission makes the screen ask for it with request code 1.
        assertEquals(1, shadowOf(detail).getLastRequestedPermission().requestCode);
        // The answer to the request is delivered by hand; a denial must leave the row as it was.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Points the API at a path the server answers with an error status. This is the third
        // failure path, and it ends in the "being updated" toast.
        RetrofitAPI.setBaseUrl(ContentServer.BASE + "missing/");
        chapters.getChildAt(0).findViewById(R.id.btnDownload).performClick();
        idleUntil(() -> "This chapter is being updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.ic_download, icon(chapters.getChildAt(0)));
        assertEquals(View.GONE, chapters.getChildAt(0).findViewById(R.id.loading).getVisibility());
        // None of the three paths may leave a chapter folder behind.
        assertFalse(new File(AppConstant.DOWNLOAD_FOLDER + "/EN/Dragon_Knight_Chronicles/Chapter_1").exists());
    }

    /** QQ: a downloaded chapter shows as downloaded and keeps the record, the stored position and a granted download use QQ. */
    @Test
    public void qqStoryFindsItsDownloadsAndReadsAndDownloadsFromQq() throws Exception {
        // Switching to QQ makes both the service calls and the folder paths use QQ.
        AppConstant.langCode = LangCode.QQ;
        MyStory story = RetrofitAPI.getService().getStoryByTrend_QQ().execute().body().stream()
                .filter(s -> s.getId() == 201).findFirst().get();
        new File(AppConstant.DOWNLOAD_FOLDER + "/QQ/Hoa_Sơn_Kiếm_Phái/Chapter_1").mkdirs();
        db.addDownload(story);
        // The history is stored with a chapter link. The link is then cleared on the copy passed
        // in, so the continue dialog can only come from the database record.
        story.setChapterCurrentRecent("http://127.0.0.1:18080/chapter/3011");
        db.inserHistory(story);
        story.setChapterCurrentRecent(null);
        ActivityController<DetailMangaActivity> controller = Robolectric.buildActivity(DetailMangaActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailMangaActivity.class).putExtra("manga", story)).setup();
        DetailMangaActivity detail = controller.get();
        RecyclerView chapters = detail.findViewById(R.id.rvChapter);
        // The QQ story has two chapters. Row 0 shows delete because its folder and record exist.
        idleUntil(() -> chapters.getChildCount() == 2);
        assertEquals(R.drawable.ic_delete, icon(chapters.getChildAt(0)));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRead).performClick();
        assertEquals("QQ", nextStarted(ReaderActivity.class).getStringExtra("lang_code"));

        // This time the denied request is answered as granted, which must start the download that
        // was waiting.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chapters.getChildAt(1).findViewById(R.id.btnDownload).performClick();
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idleUntil(() -> "Chapter downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The QQ second chapter has two pages, so two files are expected.
        assertEquals(2, new File(AppConstant.DOWNLOAD_FOLDER + "/QQ/Hoa_Sơn_Kiếm_Phái/Chapter_2").list().length);
        controller.pause().stop().destroy();
        assertTrue(db.hasDownload(story.getLink()));
    }

    /** A chapter whose name climbs out of DOWNLOAD_FOLDER writes nothing there and clears the row's spinner. */
    @Test
    public void chapterNameLeavingTheDownloadFolderQueuesNothing() {
        DetailMangaActivity detail = open(story(101));
        RecyclerView chapters = detail.findViewById(R.id.rvChapter);
        // Reads row 0's spinner visibility each time it is called, so the waits below see its
        // current state.
        IntSupplier spinner = () -> chapters.getChildAt(0).findViewById(R.id.loading).getVisibility();
        File outside = new File(Environment.getExternalStorageDirectory(), "x");
        // The chapter name climbs three folders up from the chapter path, which would point at a
        // file named x in external storage.
        detail.onDownloadChapter(0, new Gson().fromJson("{\"id\":2011,\"name\":\"../../../x\"}", MyChapter.class));
        // One idle pass runs the posted work that shows the spinner, before any background step
        // can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, spinner.getAsInt());
        // Stops as soon as either the spinner clears or the file shows up, so a write outside the
        // folder fails at once instead of waiting out the timeout.
        idleUntil(() -> spinner.getAsInt() == View.GONE || outside.exists());
        assertFalse(outside.exists());
        // No toast is shown; the spinner is simply cleared.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** ChapterAdapter's update labels: just now, minutes, hours, up to three days, then the date. */
    @Test
    public void updateLabelsGoFromJustNowToMinutesHoursDaysAndADate() {
        // Only getUpdate is used, so an empty list and null listeners are enough. Its argument is
        // in seconds, not milliseconds.
        ChapterAdapter adapter = new ChapterAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(), null, null);
        long now = System.currentTimeMillis() / 1000;
        assertEquals("Just now", adapter.getUpdate(now - 10));
        // A time 100 seconds ahead still reads as just now, so future times give no negative
        // count.
        assertEquals("Just now", adapter.getUpdate(now + 100));
        // 150 seconds is 2.5 minutes, and it reads as 2 minutes, so the count is truncated.
        assertEquals("2 minute(s) ago", adapter.getUpdate(now - 150));
        assertEquals("3 hour(s) ago", adapter.getUpdate(now - 3 * 3600 - 100));
        // 2 days and 100 seconds gives 2 days, which stays within the three-day limit.
        assertEquals("2 day(s) ago", adapter.getUpdate(now - 2 * 86400 - 100));
        long old = now - 5 * 86400;
        // Five days is past the limit, so the label becomes a date. It is formatted in the default
        // time zone from old converted back to milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(old * 1000), adapter.getUpdate(old));
    }

    /** Following signed out offers the login; Google's and Facebook's accounts reach api/postLogin. */
    @Test
    public void followingSignedOutOffersLoginAndPostsTheGoogleAndFacebookAccounts() {
        MyStory story = story(101);
        DetailMangaActivity detail = open(story);
        // Following works while signed out: the follow record is stored first, and then the login
        // offer appears.
        detail.findViewById(R.id.nav_fav).performClick();
        assertTrue(db.hasFav(story.getLink()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_ok).performClick();
        // Accepting the offer starts LoginActivity for a result with request code 102.
        ShadowActivity.IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(102, login.requestCode);

        LoginActivity google = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((ViewGroup) google.findViewById(R.id.btn_login_google)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(google).getNextStartedActivityForResult();
        Activity host = Robolectric.buildActivity(StandInSignInActivity.class, signIn.intent).setup().get();
        // Feeds the sign-in activity's result back to LoginActivity, which must then finish. Its
        // own result is then passed to the detail screen.
        shadowOf(google).receiveResult(signIn.intent, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        assertTrue(google.isFinishing());
        shadowOf(detail).receiveResult(login.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        // The server's login record is keyed by account id and provider, and it must hold the
        // account's display name.
        idleUntil(() -> "Stand-in Reader".equals(ContentServer.logins().get("standin-uid_google")));

        LoginActivity facebook = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        facebook.findViewById(R.id.btn_login_face).performClick();
        // The Facebook path finishes only after posted work runs, so the test waits on isFinishing
        // instead of checking it at once.
        idleUntil(facebook::isFinishing);
        shadowOf(detail).receiveResult(login.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        idleUntil(() -> "Stand-in Reader".equals(ContentServer.logins().get("standin-uid_facebook")));
    }
}
