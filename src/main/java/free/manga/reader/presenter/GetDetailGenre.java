/*
 * Fetches one page of stories for a genre and appends them to a list the caller owns. The endpoint
 * is chosen by the global AppConstant.langCode, and the genre's name and the page number are sent.
 * The background thread waits on the shared complete flag that the Retrofit callbacks set.
 * onPreExecute and onPostExecute bracket the load through the contract.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDetailGenre extends AsyncTask<Void, Void, Void> {
    /**
     * Volatile so the flag set on the callback thread is seen by the polling loop.
     */
    private volatile boolean complete = false;
    private List<MyStory> itemList;
    private DetailGenreContract detailGenreContract;
    /**
     * Page number passed to the server. Because results are appended, loading pages 1 then 2 into
     * the same list accumulates both.
     */
    private int page;
    private MyCategory genre;
    private String langCode;

    public GetDetailGenre(List<MyStory> itemList, DetailGenreContract detailGenreContract, int page, MyCategory genre, String langCode) {
        this.itemList = itemList;
        this.detailGenreContract = detailGenreContract;
        this.page = page;
        this.genre = genre;
        this.langCode = langCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        detailGenreContract.initProcess();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (AppConstant.langCode == LangCode.VI) {
            // Each branch uses the same callback logic against its own endpoint. A null body adds
            // nothing, but still marks the request done.
            RetrofitAPI.getService().getAllStorysOfCatgotery(genre.getName(), page).enqueue(new Callback<List<MyStory>>() {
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
        } else if (AppConstant.langCode == LangCode.EN) {

            RetrofitAPI.getService().getAllStorysOfCatgotery_EN(genre.getName(), page).enqueue(new Callback<List<MyStory>>() {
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
        } else if (AppConstant.langCode == LangCode.QQ) {

            RetrofitAPI.getService().getAllStorysOfCatgotery_QQ(genre.getName(), page).enqueue(new Callback<List<MyStory>>() {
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

        // Blocks the worker in 100 ms sleeps until a callback has run, so completeData only fires
        // after the list has been updated or the request has failed.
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
        // Forwards progress notifications from this task to the contract on the UI thread.
        detailGenreContract.updateData();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        detailGenreContract.completeData();
    }
}
