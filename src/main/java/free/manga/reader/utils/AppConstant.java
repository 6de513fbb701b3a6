package free.manga.reader.utils;

import android.os.Environment;

import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyChapter;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide state shared by the screens.
 */
public class AppConstant {
    /**
     * The source in use; EN until SplashActivity reads the stored language_code.
     */
    public static LangCode langCode = LangCode.EN;
    /**
     * Downloaded chapters go to DOWNLOAD_FOLDER/<lang>/<story>/<chapter>, without a trailing "/".
     */
    public static String DOWNLOAD_FOLDER = Environment.getExternalStorageDirectory() + "/MangaReader";
    /**
     * Chapters of the story open in DetailMangaActivity, for ReaderActivity's next and previous.
     */
    public static List<MyChapter> chapterList = new ArrayList<>();
}
