/*
 * Checks the splash screen's start-up in two cases. With no stored base URL, it saves the URL that
 * remote config gives and opens the language picker. With a stored language code, it opens the
 * main screen and sets that language.
 */
package free.manga.reader;

import static free.manga.reader.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import free.manga.reader.activities.LanguageActivity;
import free.manga.reader.model.LangCode;
import free.manga.reader.utils.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start resolves the base URL, then opens the language picker or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        TestSupport.server();
        // This is the same preferences file that server() writes. Removing URL after that call
        // makes each test look like a first run to the splash.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MangaReader", Context.MODE_PRIVATE);
        preferences.edit().remove("URL").commit();
    }

    @Test
    public void firstRunTakesTheUrlFromRemoteConfigAndOpensTheLanguagePicker() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextStarted(LanguageActivity.class);
        assertEquals("http://127.0.0.1:18080/", preferences.getString("URL", ""));
    }

    @Test
    public void storedLanguageOpensTheMainScreenInIt() {
        // With a language already stored, the splash skips the picker, opens MainActivity and
        // loads this code into AppConstant.langCode.
        preferences.edit().putString("language_code", "VI").commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        nextStarted(MainActivity.class);
        assertEquals(LangCode.VI, AppConstant.langCode);
    }
}
