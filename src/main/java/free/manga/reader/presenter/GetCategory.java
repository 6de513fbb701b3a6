/*
 * Loads the genre list for the app's current language into a list the caller supplies.
 * doInBackground queues the Retrofit request that matches AppConstant.langCode, then polls until a
 * callback sets the shared complete flag. Only then does onPostExecute tell the contract the
 * genres are ready. Results are appended, never cleared.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.contract.CategoryContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCategory extends AsyncTask<Void, Void, Void> {
    /**
     * Volatile, so the write made on the callback thread becomes visible to the polling worker
     * thread.
     */
    private volatile boolean complete = false;
    private List<MyCategory> itemList;
    private CategoryContract categoryContract;

    public GetCategory(List<MyCategory> itemList, CategoryContract categoryContract) {
        this.itemList = itemList;
        this.categoryContract = categoryContract;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        categoryContract.initProcessGenre();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (AppConstant.langCode == LangCode.EN) {
            getEn();
        } else if (AppConstant.langCode == LangCode.VI) {
            getVi();
        } else if (AppConstant.langCode == LangCode.QQ) {
            getQQ();
        }

        // Turns the asynchronous Retrofit call into a blocking step, checking every 100 ms. It
        // ends once either callback runs, whether or not data arrived.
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
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        categoryContract.completeGenre();
    }

    private void getVi() {
        RetrofitAPI.getService().getAllCategory().enqueue(new Callback<List<MyCategory>>() {
            @Override
            public void onResponse(Call<List<MyCategory>> call, Response<List<MyCategory>> response) {
                // A null body leaves the list unchanged but still ends the wait, as does a
                // failure. Either way the contract then sees the list as it was.
                if (response.body() != null)
                    itemList.addAll(response.body());
                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyCategory>> call, Throwable t) {
                complete = true;
            }
        });
    }

    private void getEn() {
        RetrofitAPI.getService().getAllCategory_EN().enqueue(new Callback<List<MyCategory>>() {
            @Override
            public void onResponse(Call<List<MyCategory>> call, Response<List<MyCategory>> response) {
                if (response.body() != null)
                    itemList.addAll(response.body());
                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyCategory>> call, Throwable t) {
                complete = true;
            }
        });
    }

    private void getQQ() {
        RetrofitAPI.getService().getAllCategory_QQ().enqueue(new Callback<List<MyCategory>>() {
            @Override
            public void onResponse(Call<List<MyCategory>> call, Response<List<MyCategory>> response) {
                if (response.body() != null)
                    itemList.addAll(response.body());
                complete = true;
            }

            @Override
            public void onFailure(Call<List<MyCategory>> call, Throwable t) {
                complete = true;
            }
        });

    }
}
