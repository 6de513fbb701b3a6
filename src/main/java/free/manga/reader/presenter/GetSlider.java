/*
 * Fetches the trending-story list for the home slider in the current AppConstant.langCode and
 * appends it to a list owned by the caller. onPreExecute calls intSlider on the contract.
 * doInBackground enqueues the matching Retrofit call and waits on the complete flag. onPostExecute
 * calls completeSlider once the callback has run.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.contract.HomeContract;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSlider extends AsyncTask<Void, Void, Void> {
  private List<MyStory> itemList;
  private HomeContract homeContract;
  /**
   * Set by whichever callback fires, on success or failure; volatile so the sleeping background
   * thread sees the change.
   */
  private volatile boolean complete = false;

  public GetSlider(List<MyStory> itemList, HomeContract homeContract) {
    this.itemList = itemList;
    this.homeContract = homeContract;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    homeContract.intSlider();
  }

  @Override protected Void doInBackground(Void... voids) {
    // The list is not cleared here, so items from an earlier run stay and the new ones are
    // appended after them.
    if (AppConstant.langCode == LangCode.VI) {
      getSliderVI();
    } else if (AppConstant.langCode == LangCode.EN) {
      getSliderEN();
    } else if (AppConstant.langCode == LangCode.QQ) {
      getSliderQQ();
    }
    // Polls every 100 ms; because enqueue is asynchronous, without this wait completeSlider would
    // fire before the slider data arrives.
    while (!complete) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    homeContract.completeSlider();
  }

  private void getSliderVI() {
    Call<List<MyStory>> call = RetrofitAPI.getService().getStoryByTrend();
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call,
          Response<List<MyStory>> response) {
        // A failure or a null body leaves the list untouched but still ends the wait.
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getSliderEN() {
    Call<List<MyStory>> call = RetrofitAPI.getService().getStoryByTrend_EN();
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call,
          Response<List<MyStory>> response) {
        if (response.body() != null)
          itemList.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyStory>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getSliderQQ() {
    Call<List<MyStory>> call = RetrofitAPI.getService().getStoryByTrend_QQ();
    call.enqueue(new Callback<List<MyStory>>() {
      @Override public void onResponse(Call<List<MyStory>> call,
          Response<List<MyStory>> response) {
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
