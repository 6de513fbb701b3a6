/*
 * Loads a story's chapter list and then lets the contract compute an integer from it. The story id
 * selects the chapters; the endpoint comes from the langCode string given to the constructor, or
 * from the global AppConstant.langCode when that string is null. The worker thread waits on the
 * shared complete flag until a Retrofit callback has filled the list. It then calls processData
 * with the story link, still off the UI thread, and hands the result to completeData on the UI
 * thread.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.contract.DetailMangaContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyChapter;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDetailManga extends AsyncTask<Void, Void, Integer> {
    /**
     * Volatile because it is written on the callback thread and read by the polling worker thread.
     */
    private volatile boolean complete = false;
    private DetailMangaContract detailMangaContract;
    private String link, langCode;
    private List<MyChapter> arrChapter;
    /**
     * Sent as text via "" + id, so 42 becomes "42".
     */
    private int id;

    public GetDetailManga(DetailMangaContract detailMangaContract, String link, List<MyChapter> arrChapter, int id, String langCode) {
        this.detailMangaContract = detailMangaContract;
        this.link = link;
        this.arrChapter = arrChapter;
        this.id = id;
        this.langCode = langCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        detailMangaContract.initProcess();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // An explicit language wins over the global setting. Matching is exact and case-sensitive
        // against "VI", "EN" and "QQ".
        if (langCode != null) {
            if (langCode.equals("VI")) {
                RetrofitAPI.getService().getAllChapterOfStory("" + id).enqueue(new Callback<List<MyChapter>>() {
                    @Override
                    public void onResponse(Call<List<MyChapter>> call, Response<List<MyChapter>> response) {
                        // Unlike the other loaders, a successful response replaces the chapter
                        // list rather than appending. A failure leaves the previous chapters in
                        // place.
                        arrChapter.clear();
                        if (response.body() != null)
                            arrChapter.addAll(response.body());
                        complete = true;
                    }

                    @Override
                    public void onFailure(Call<List<MyChapter>> call, Throwable t) {
                        complete = true;
                    }
                });
            } else if (langCode.equals("EN")) {
                RetrofitAPI.getService().getAllChapterOfStory_En("" + id).enqueue(new Callback<List<MyChapter>>() {
                    @Override
                    public void onResponse(Call<List<MyChapter>> call, Response<List<MyChapter>> response) {
                        arrChapter.clear();
                        if (response.body() != null)
                            arrChapter.addAll(response.body());
                        complete = true;
                    }

                    @Override
                    public void onFailure(Call<List<MyChapter>> call, Throwable t) {
                        complete = true;
                    }
                });
            } else if (langCode.equals("QQ")) {
                RetrofitAPI.getService().getAllChapterOfStory_QQ("" + id).enqueue(new Callback<List<MyChapter>>() {
                    @Override
                    public void onResponse(Call<List<MyChapter>> call, Response<List<MyChapter>> response) {
                        arrChapter.clear();
                        if (response.body() != null)
                            arrChapter.addAll(response.body());
                        complete = true;
                    }

                    @Override
                    public void onFailure(Call<List<MyChapter>> call, Throwable t) {
                        complete = true;
                    }
                });
            }
        } else {
            // With no explicit code, the app-wide language enum picks the same three endpoints.
            if (AppConstant.langCode == LangCode.VI) {
                RetrofitAPI.getService().getAllChapterOfStory("" + id).enqueue(new Callback<List<MyChapter>>() {
                    @Override
                    public void onResponse(Call<List<MyChapter>> call, Response<List<MyChapter>> response) {
                        arrChapter.clear();
                        if (response.body() != null)
                            arrChapter.addAll(response.body());
                        complete = true;
                    }

                    @Override
                    public void onFailure(Call<List<MyChapter>> call, Throwable t) {
                        complete = true;
                    }
                });
            } else if (AppConstant.langCode == LangCode.QQ) {
                RetrofitAPI.getService().getAllChapterOfStory_QQ("" + id).enqueue(new Callback<List<MyChapter>>() {
                    @Override
                    public void onResponse(Call<List<MyChapter>> call, Response<List<MyChapter>> response) {
                        arrChapter.clear();
                        if (response.body() != null)
                            arrChapter.addAll(response.body());
                        complete = true;
                    }

                    @Override
                    public void onFailure(Call<List<MyChapter>> call, Throwable t) {
                        complete = true;
                    }
                });
            } else if (AppConstant.langCode == LangCode.EN) {
                RetrofitAPI.getService().getAllChapterOfStory_En("" + id).enqueue(new Callback<List<MyChapter>>() {
                    @Override
                    public void onResponse(Call<List<MyChapter>> call, Response<List<MyChapter>> response) {
                        arrChapter.clear();
                        if (response.body() != null)
                            arrChapter.addAll(response.body());
                        complete = true;
                    }

                    @Override
                    public void onFailure(Call<List<MyChapter>> call, Throwable t) {
                        complete = true;
                    }
                });
            }
        }

        // Polls every 100 ms until either callback has run, so processData never sees a
        // half-filled list.
        while (!complete) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Runs on the worker thread after loading, so whatever processData does with the link is
        // done off the UI thread. Its integer becomes the task result.
        return detailMangaContract.processData(link);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // Delivers the processData result to the contract on the UI thread.
        detailMangaContract.completeData(integer);
    }
}
