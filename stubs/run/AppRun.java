/*
 * The start of the app here, not a test: Robolectric is the app's host. It starts the content server
 * stand-in, launches SplashActivity as the launcher, keeps the main looper running, builds each
 * activity that the app starts as Android would, taps the language given as -Dlang (EN by default)
 * on a first run, and stops once MainActivity's home lists have loaded. Each screen it reaches is
 * printed (activity, title, the texts in view) and drawn to target/screens/ (NATIVE graphics, set by
 * the pom).
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.SplashActivity;
import free.manga.reader.activities.LanguageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private int screen;

    @Test
    public void run() throws Exception {
        String base = ContentServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MangaReader", Context.MODE_PRIVATE).edit()
                .putString("SUGGEST_URL", base + "complete/search?client=youtube&q=").commit();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(current);
        while (!(current instanceof MainActivity)) {
            Intent[] next = new Intent[1];
            idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, 30_000);
            current = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName())
                    .asSubclass(Activity.class), next[0]).setup().get();
            show(current);
            if (current instanceof LanguageActivity) {
                current.findViewById("VI".equals(System.getProperty("lang", "EN"))
                        ? R.id.btnVietnamese : R.id.btnEnglish).performClick();
            }
        }
        RecyclerView newUpdates = current.findViewById(R.id.rvManga);
        RecyclerView completed = current.findViewById(R.id.rv_completed);
        View slider = current.findViewById(R.id.viewPager);
        idleUntil(() -> newUpdates.getAdapter().getItemCount() > 0 && completed.getAdapter().getItemCount() > 0
                && slider instanceof ViewGroup && ((ViewGroup) slider).getChildCount() > 0, 30_000);
        // lets the covers' loads finish before the last screen is drawn
        long end = System.currentTimeMillis() + 2_000;
        idleUntil(() -> System.currentTimeMillis() > end, 5_000);
        show(current);
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 960);
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"" + texts);
        Bitmap bitmap = Bitmap.createBitmap(480, 960, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, ++screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   drawn to " + file);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs main-looper tasks until cond holds: background threads post to the paused main looper. */
    private static void idleUntil(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
