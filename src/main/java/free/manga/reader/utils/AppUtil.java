/*
 * Gathers static helpers used across screens. They switch the resource locale, check strings and
 * permissions, show toasts and log lines, hide the keyboard, and load story covers with Glide.
 * When a cover fails to load, they report it to the content server through the endpoint for the
 * current AppConstant.langCode. The navigation helpers build intents with the extras each target
 * screen reads. They all start through one method that adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an activity.
 */
package free.manga.reader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import free.manga.reader.activities.DetailCategoryActivity;
import free.manga.reader.activities.DetailMangaActivity;
import free.manga.reader.activities.ReaderActivity;
import free.manga.reader.activities.SearchActivity;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.network.RetrofitInterface;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Small helpers shared by the screens: locale, text checks, messages, covers and navigation.
 */
public class AppUtil {
    /**
     * Every logView message is written under this tag.
     */
    private static final String TAG = "MangaReader";

    /**
     * Sets the locale of the context's resources and of the application's, so strings read
     * afterwards come out in lang (e.g. "en", "vi").
     */
    public static void setLocale(Context context, String lang) {
        // Locale(lang) takes the language code as given and does not validate it.
        Locale locale = new Locale(lang);
        updateLocale(context.getResources(), locale);
        // The application context has its own Resources. Updating both keeps strings read through
        // either context in the same language.
        updateLocale(context.getApplicationContext().getResources(), locale);
    }

    private static void updateLocale(Resources res, Locale locale) {
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        // updateConfiguration applies the changed locale in place to this Resources object.
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    public static boolean noEmpty(String text) {
        // Null and "" both give false. A blank string such as " " counts as not empty.
        return text != null && !text.isEmpty();
    }

    public static boolean isEmpty(String text) {
        // This is the exact negation of noEmpty, so it is true for null and for "".
        return !noEmpty(text);
    }

    public static void logView(String message) {
        Log.d(TAG, message);
    }

    public static void toastView(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toastView(Context context, int messageId) {
        // messageId is a string resource id, resolved in the context's current locale.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * True when every permission is granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // With no permissions passed, the loop never runs and the result is true.
        for (String permission : permissions) {
            // The check stops at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view supplies the window token of the window whose keyboard is hidden; flag 0 adds
        // no extra hiding conditions.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads the story's cover into imageView and hides pbLoading when done. A cover that fails to
     * load is reported to the server as broken, by id.
     */
    public static void setThumbLoading(MyStory story, ImageView imageView, Context context, ProgressBar pbLoading, String id) {
        // The cover comes from story.getImage(), not from the thumb field.
        Glide.with(context).load(story.getImage()).listener(thumbListener(pbLoading, id)).into(imageView);
    }

    /**
     * Like setThumbLoading, for a cover address and without a progress bar.
     */
    public static void setThumb(String url, ImageView imageView, Context context, String id) {
        // A null progress bar makes the listener skip the visibility changes.
        Glide.with(context).load(url).listener(thumbListener(null, id)).into(imageView);
    }

    /**
     * The same listener serves both loaders. It hides the bar on success and on failure, so the
     * spinner never stays up once loading ends.
     */
    private static RequestListener<Drawable> thumbListener(final ProgressBar pbLoading, final String id) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (pbLoading != null) {
                    pbLoading.setVisibility(View.GONE);
                }
                reportBrokenThumb(id);
                // Returning false lets Glide go on with its normal failure handling for the
                // target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (pbLoading != null) {
                    pbLoading.setVisibility(View.GONE);
                }
                // Returning false lets Glide put the drawable into imageView itself.
                return false;
            }
        };
    }

    /**
     * Fire-and-forget: the answer and any failure are ignored.
     */
    private static void reportBrokenThumb(String id) {
        // The server is chosen by AppConstant.langCode at call time, with the same EN, QQ and
        // default split as the list loaders.
        RetrofitInterface service = RetrofitAPI.getService();
        Call<String> call;
        if (AppConstant.langCode == LangCode.EN) {
            call = service.fixErroImageOfStory_EN(id);
        } else if (AppConstant.langCode == LangCode.QQ) {
            call = service.fixErroImageOfStory_QQ(id);
        } else {
            call = service.fixErroImageOfStory(id);
        }
        // Callback bodies are empty; Retrofit's enqueue still requires a callback object.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    public static void showDetailManga(Context context, MyStory story) {
        Intent intent = new Intent(context, DetailMangaActivity.class);
        // MyStory is Serializable, so the whole story goes in the intent under "manga".
        intent.putExtra("manga", story);
        start(context, intent);
    }

    public static void showDetailGenre(Context context, MyCategory category, String langCode) {
        Intent intent = new Intent(context, DetailCategoryActivity.class);
        intent.putExtra("genre", category);
        // The language code is passed separately from the category, so the target screen does not
        // need to read the shared AppConstant.langCode.
        intent.putExtra("lang_code", langCode);
        start(context, intent);
    }

    public static void showReaderChapter(Context context, MyChapter chapter, int position, MyStory story, int pageIndex, String langCode) {
        Intent intent = new Intent(context, ReaderActivity.class);
        // This passes the chapter, its position in the list, the story, the page to open at and
        // the language code. Each travels under the key the reader screen uses.
        intent.putExtra("chapter", chapter);
        intent.putExtra("position", position);
        intent.putExtra("manga", story);
        intent.putExtra("pageIndex", pageIndex);
        intent.putExtra("lang_code", langCode);
        start(context, intent);
    }

    public static void showSearchScreen(Context context) {
        start(context, new Intent(context, SearchActivity.class));
    }

    /**
     * A context that is not an activity (e.g. the application) needs a new task to start one.
     */
    private static void start(Context context, Intent intent) {
        // An Activity context starts the screen in its own task; any other context, such as the
        // application, gets FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
