package free.manga.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.ContentServer;

/** Shared steps of the tests: the content server stand-in, the main-looper idle loop, the host's part. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts (once) and resets the content server stand-in and points the app at it, source EN. */
    public static String server() {
        String base = ContentServer.start();
        ContentServer.reset();
        RetrofitAPI.setBaseUrl(base);
        RuntimeEnvironment.getApplication().getSharedPreferences("MangaReader", Context.MODE_PRIVATE).edit()
                .putString("URL", base)
                .putString("SUGGEST_URL", base + "complete/search?client=youtube&q=").commit();
        AppConstant.langCode = LangCode.EN;
        AppConstant.DOWNLOAD_FOLDER = Environment.getExternalStorageDirectory() + "/MangaReader";
        return base;
    }

    /** Takes the device's network away, or gives it a connected one again. */
    public static void connected(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The EN story of that id, as the content server stand-in gives it. */
    public static MyStory story(int id) {
        try {
            for (MyStory s : RetrofitAPI.getService().getStoryByTrend_EN().execute().body()) {
                if (s.getId() == id) return s;
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no story " + id);
    }

    /** An EN story as the bookcase stores it, with the stand-in's link for that id. */
    public static MyStory storedStory(int id, String name, String dateTime) {
        MyStory story = new MyStory();
        story.setId(id);
        story.setName(name);
        story.setLink("http://127.0.0.1:18080/story/EN/" + id);
        story.setImage("http://127.0.0.1:18080/images/red.png");
        story.setChap("Chapter 2");
        story.setStatus(1);
        story.setDateTime(dateTime);
        return story;
    }

    /** Runs main-looper tasks until cond holds: background threads post to the paused main looper. */
    public static void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Like idleUntil, letting 20 ms of main-looper time pass each round, so delayed posts run too. */
    public static void settle(BooleanSupplier cond) {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return cond.getAsBoolean();
        });
    }

    /** The story names in the rows that a list shows. */
    public static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /** The next activity that the app started (waiting for it), checked to be of the given class. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Plays the host: builds the next activity that the app started, as Android would. */
    public static <T extends Activity> T startNext(Class<T> expected) {
        return Robolectric.buildActivity(expected, nextStarted(expected)).setup().get();
    }
}
