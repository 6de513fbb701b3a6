/*
 * Loads one page of newly updated stories for the app's current language into a caller-owned list.
 * doInBackground queues the Retrofit call that matches AppConstant.langCode, then sleeps in a loop
 * until a callback sets the shared complete flag. After that, onPostExecute tells the contract
 * loading is finished. onPreExecute starts the contract's progress display before any request is
 * made.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.contract.HomeContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetHome extends AsyncTask<Void, Void, Void> {
    /**
     * Volatile so the callback thread's write ends the worker's polling loop.
     */
    private volatile boolean complete = false;
    private List<MyStory> itemList;
    private HomeContract homeContract;
    /**
     * Page index sent to the server. Since results are appended, successive pages build up in the
     * same list.
     */
    private int page;
    private MangaAdapter mangaAdapter;

    public GetHome(List<MyStory> itemList, HomeContract homeContract, int page, MangaAdapter mangaAdapter) {
        this.itemList = itemList;
        this.homeContract = homeContract;
        this.page = page;
        this.mangaAdapter = mangaAdapter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        homeContract.initProcess();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (AppConstant.langCode == LangCode.EN) {
            getDataEn();
        } else if (AppConstant.langCode == LangCode.VI) {
            getDataVi();
        } else if (AppConstant.langCode == LangCode.QQ) {
            getDataQQ();
        }

        // Converts the asynchronous request into a blocking wait in 100 ms steps. The task ends on
        // success, null body or failure alike.
        while (!complete) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
        // Passes progress notifications from this task to the contract on the UI thread.
        homeContract.updateData();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        homeContract.completeData();
    }

    private void getDataEn() {
        RetrofitAPI.getService().getNewUpdateStory_EN(page).enqueue(new Callback<List<MyStory>>() {
            @Override
            public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
                // A null body adds nothing but still releases the waiting worker. The same holds
                // in the two other language variants below.
                if (response.body() != null)
                    itemList.addAll(response.body());

                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyStory>> call, Throwable t) {
                complete = true;
            }
        });
    }

    private void getDataVi() {
        RetrofitAPI.getService().getNewUpdateStory(page).enqueue(new Callback<List<MyStory>>() {
            @Override
            public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
                if (response.body() != null)
                    itemList.addAll(response.body());

                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyStory>> call, Throwable t) {
                complete = true;
            }
        });
    }

    private void getDataQQ() {
        RetrofitAPI.getService().getNewUpdateStory_QQ(page).enqueue(new Callback<List<MyStory>>() {
            @Override
            public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
                if (response.body() != null)
                    itemList.addAll(response.body());

                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyStory>> call, Throwable t) {
                complete = true;
            }
        });
    }
}
