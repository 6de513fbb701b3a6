/*
 * Fetches one page of completed stories for the current source and appends it to the caller's
 * list, then refreshes the given adapter. doInBackground picks the endpoint, enqueues the Retrofit
 * call, and blocks its worker thread until either callback sets the shared complete flag.
 * onPostExecute then runs on the main thread and calls loadComplete. It does this after both
 * success and failure, so the caller always hears back once per task.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.CallBackLoadComplete;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads one page of completed stories for the current language and appends them to the caller's
 * list, then refreshes the adapter it was given and calls loadComplete.
 */
public class GetMangaComplete extends AsyncTask<Void, Void, Void> {
    /**
     * This is written by a Retrofit callback, which RetrofitAPI posts to the main thread, and read
     * by the worker's polling loop. Declaring it volatile makes the write visible to that loop.
     */
    private volatile boolean complete = false;
    private List<MyStory> itemList;
    private MangaAdapter mangaAdapter;
    private int page;
    private CallBackLoadComplete callBackLoadComplete;

    public GetMangaComplete(List<MyStory> itemList, MangaAdapter mangaAdapter, int page, CallBackLoadComplete callBackLoadComplete) {
        this.itemList = itemList;
        this.mangaAdapter = mangaAdapter;
        this.page = page;
        this.callBackLoadComplete = callBackLoadComplete;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Call<List<MyStory>> call;
        // Only EN and QQ have their own endpoints; every other language code uses the plain
        // endpoint.
        if (AppConstant.langCode == LangCode.EN) {
            call = RetrofitAPI.getService().getStoryCompleted_EN(page);
        } else if (AppConstant.langCode == LangCode.QQ) {
            call = RetrofitAPI.getService().getStoryCompleted_QQ(page);
        } else {
            call = RetrofitAPI.getService().getStoryCompleted(page);
        }
        // The callbacks run on the main looper, so the list is changed on the main thread while
        // the worker only waits.
        call.enqueue(new Callback<List<MyStory>>() {
            @Override
            public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
                // Appended, so pages 1, 2 and 3 build one growing list.
                if (response.body() != null)
                    itemList.addAll(response.body());

                // An error status gives a null body. That still ends the wait, and the list stays
                // as it was.
                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyStory>> call, Throwable t) {
                // A failed call leaves the list unchanged but still ends the wait, so
                // onPostExecute and loadComplete still run.
                complete = true;
            }
        });

        // Polls every 100 ms until a callback sets complete, as GetHome does.
        while (!complete) {
            try {
                // An interrupt only prints the trace; the loop keeps polling until a callback
                // answers.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only the adapter may be null here; callBackLoadComplete is called unconditionally, so it
        // must be non-null.
        if (mangaAdapter != null) {
            mangaAdapter.notifyDataSetChanged();
        }
        callBackLoadComplete.loadComplete();
    }
}
