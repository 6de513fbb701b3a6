/*
 * Fetches the image links of one chapter for downloading, turning each MyImage from the API into
 * its link string in a list owned by the caller. onPreExecute shows a loading indicator.
 * doInBackground blocks inside getData until the Retrofit callback has run. onPostExecute then
 * hands the chapter back through completeLoadThumb.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.contract.DownloadContract;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyImage;
import free.manga.reader.network.RetrofitAPI;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetThumbDownload extends AsyncTask<Void, Void, Void> {
  private List<String> lstItem;
  private MyChapter chapter;
  /**
   * Set by the callback of whichever request is sent; volatile so the polling loop sees it.
   */
  private volatile boolean complete = false;
  private DownloadContract downloadContract;
  private String langCode;
  public GetThumbDownload(DownloadContract downloadContract, MyChapter chapter, List<String> lstItem,
      String langCode) {
    this.downloadContract = downloadContract;
    this.chapter = chapter;
    this.lstItem = lstItem;
    this.langCode=langCode;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    downloadContract.showLoadingThumb();
  }

  @Override protected Void doInBackground(Void... voids) {
    getData();
    return null;
  }

  @Override protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    downloadContract.completeLoadThumb(chapter);
  }

  private void getData() {
    // Cleared up front so that a failure or a null body leaves an empty list rather than links
    // from an earlier chapter.
    lstItem.clear();
    // The chapter id is sent as a string to the endpoint chosen by langCode: the plain one for
    // "VI", and the _EN or _QQ variant for "EN" and "QQ".
    if (langCode.equals("VI")) {
      Call<List<MyImage>> call =
          RetrofitAPI.getService().getAllImageOfChapter(chapter.getId().toString());
      call.enqueue(new Callback<List<MyImage>>() {
        @Override
        public void onResponse(Call<List<MyImage>> call, Response<List<MyImage>> response) {
          List<MyImage> res = response.body();
          // The null check sits in the loop condition, so a null body yields no links; the links
          // keep the order of the response.
          for (int i = 0; res != null && i < res.size(); i++) {
            lstItem.add(res.get(i).getLink());
          }
          complete = true;
        }

        @Override public void onFailure(Call<List<MyImage>> call, Throwable t) {
          complete = true;
        }
      });
    }else if(langCode.equals("EN")){
      Call<List<MyImage>> call =
          RetrofitAPI.getService().getAllImageOfChapter_EN(chapter.getId().toString());
      call.enqueue(new Callback<List<MyImage>>() {
        @Override
        public void onResponse(Call<List<MyImage>> call, Response<List<MyImage>> response) {
          List<MyImage> res = response.body();
          for (int i = 0; res != null && i < res.size(); i++) {
            lstItem.add(res.get(i).getLink());
          }
          complete = true;
        }

        @Override public void onFailure(Call<List<MyImage>> call, Throwable t) {
          complete = true;
        }
      });
    } else if (langCode.equals("QQ")) {
      Call<List<MyImage>> call =
          RetrofitAPI.getService().getAllImageOfChapter_QQ(chapter.getId().toString());
      call.enqueue(new Callback<List<MyImage>>() {
        @Override
        public void onResponse(Call<List<MyImage>> call, Response<List<MyImage>> response) {
          List<MyImage> res = response.body();
          for (int i = 0; res != null && i < res.size(); i++) {
            lstItem.add(res.get(i).getLink());
          }
          complete = true;
        }

        @Override public void onFailure(Call<List<MyImage>> call, Throwable t) {
          complete = true;
        }
      });
    }

    // The wait lives here rather than in doInBackground. getData is called only from
    // doInBackground, so it still runs off the UI thread, and completeLoadThumb fires after the
    // links are in.
    while (!complete) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
