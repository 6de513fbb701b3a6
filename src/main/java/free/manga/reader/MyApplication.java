/*
 * Application subclass whose onCreate only calls the platform default, adding no setup.
 */
package free.manga.reader;

import android.app.Application;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
