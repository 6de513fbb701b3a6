package free.manga.reader.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Holds the one RetrofitInterface of the content server. setBaseUrl must run before getService;
 * the URL must end with "/".
 */
public class RetrofitAPI {
    private static String baseUrl;
    private static RetrofitInterface service;

    /**
     * A different URL drops the built service, so the next getService builds one for it.
     */
    public static synchronized void setBaseUrl(String url) {
        if (!url.equals(baseUrl)) {
            baseUrl = url;
            service = null;
        }
    }

    /**
     * Call<String> bodies go through the scalars converter, which is registered first; model lists
     * go through Gson. Callbacks run on the main thread.
     */
    public static synchronized RetrofitInterface getService() {
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build()
                    .create(RetrofitInterface.class);
        }
        return service;
    }
}
