/*
 * Runs a paged manga search against the remote API for the language in AppConstant.langCode and
 * appends the results to a list shared with the caller. doInBackground picks one of six Retrofit
 * calls by language and filter, enqueues it, then sleeps in 100 ms steps until the callback sets
 * complete. Because of that wait, onPostExecute calls completeData on the contract only after the
 * response or failure has been handled. A new search empties the list first, while a follow-up
 * page keeps earlier results and adds to them.
 */
package free.manga.reader.presenter;

import android.content.Context;
import android.os.AsyncTask;

import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetManga extends AsyncTask<Void, Void, Void> {
  private Context context;
  private List<MyStory> itemList;
  private DetailGenreContract detailGenreContract;
  private String word;
  private int page;
  private int filter;
  /**
   * Written by the Retrofit callback and polled by the background thread; volatile makes that
   * write visible to the polling loop. It starts false and is never reset, which fits AsyncTask
   * running each instance only once.
   */
  private volatile boolean complete = false;
  private boolean isNewSearch;

  public GetManga(Context context, List<MyStory> itemList, DetailGenreContract detailGenreContract,
      String word, int page, int filter, boolean isNewSearch) {
    this.context = context;
    this.itemList = itemList;
    this.detailGenreContract = detailGenreContract;
    this.word = word;
    this.page = page;
    this.filter = filter;
    this.isNewSearch = isNewSearch;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    detailGenreContract.initProcess();
  }

  @Override protected Void doInBackground(Void... voids) {
    // Example: page 1 with isNewSearch true clears the list, and page 2 with false keeps the
    // page-1 items and appends the new ones after them.
    if (isNewSearch) itemList.clear();
    switch (AppConstant.langCode) {
      case EN:
        // filter 0 uses the plain search endpoint; any other value, not only 1, uses the
        // searchStoryComplete variant for that language.
        if (filter == 0) {
          getEn();
        } else {
          getCompleteEn();
        }
        break;
      case QQ:
        if (filter == 0) {
          getQQ();
        } else {
          getCompleteQQ();
        }
        break;
      case VI:
        if (filter == 0) {
          getVi();
        } else {
          getCompleteVI();
        }
        break;
      default:
        break;
    }

    // enqueue returns at once, so without this wait doInBackground would end and completeData
    // would run before any results arrived. An interrupt is only printed, and the loop keeps
    // waiting.
    while (!complete) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override protected void onProgressUpdate(Void... values) {
    super.onProgressUpdate(values);
    detailGenreContract.updateData();
  }

  @Override protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    detailGenreContract.completeData();
  }

  private void getEn() {
    Call<List<MyStory>> call = RetrofitAPI.getService().searchStory_EN(word, page);
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
        // A null body, such as from a non-success HTTP status, adds nothing, but complete is still
        // set so the waiting thread can finish.
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getVi() {
    Call<List<MyStory>> call = RetrofitAPI.getService().searchStory(word, page);
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getQQ() {
    Call<List<MyStory>> call = RetrofitAPI.getService().searchStory_QQ(word, page);
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getCompleteEn() {
    Call<List<MyStory>> call = RetrofitAPI.getService().searchStoryComplete_EN(word, page);
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getCompleteVI() {
    Call<List<MyStory>> call = RetrofitAPI.getService().searchStoryComplete(word, page);
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getCompleteQQ() {
    Call<List<MyStory>> call = RetrofitAPI.getService().searchStoryComplete_QQ(word, page);
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call, Response<List<MyStory>> response) {
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }
}
