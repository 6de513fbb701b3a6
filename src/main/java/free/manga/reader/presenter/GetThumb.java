/*
 * Collects the page images of one chapter for the reader, either from the files of a downloaded
 * chapter or from the remote API for the given language. doInBackground chooses the source, and
 * that source method clears and fills lstItem and sets complete. doInBackground then waits for the
 * flag, so onPostExecute calls completeData only once lstItem holds the final pages. The local
 * path finishes synchronously, while the network paths set the flag from a Retrofit callback.
 */
package free.manga.reader.presenter;

import android.os.AsyncTask;

import free.manga.reader.contract.ReaderContract;
import free.manga.reader.model.MyChapter;
import free.manga.reader.model.MyImage;
import free.manga.reader.model.MyStory;
import free.manga.reader.network.RetrofitAPI;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetThumb extends AsyncTask<Void, Void, Void> {
  private List<MyImage> lstItem;
  private MyChapter chapter;
  private ReaderContract readerContract;
  /**
   * volatile so a write from the callback thread is seen by the polling loop in doInBackground.
   */
  private volatile boolean complete = false;
  private MyStory manga;
  /**
   * Compared with the exact strings "VI", "EN" and "QQ", so it must be non-null.
   */
  private String langCode;
  public GetThumb(ReaderContract readerContract, MyChapter chapter, List<MyImage> lstItem,
      MyStory manga, String langCode) {
    this.readerContract = readerContract;
    this.chapter = chapter;
    this.lstItem = lstItem;
    this.manga = manga;
    this.langCode= langCode;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    readerContract.initProcess();
  }

  @Override protected Void doInBackground(Void... voids) {
    AppUtil.logView("LINK: " + chapter.getLink());
    // A downloaded chapter is read from disk whatever the langCode.
    if (chapter.isDownloaded()) {
      getLocal();
    } else {
      if (langCode.equals("VI")){
        getData();
      } else if(langCode.equals("EN")){
        getData_EN();
      } else if(langCode.equals("QQ")){
        getData_QQ();
      }
    }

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
    readerContract.updateData();
  }

  @Override protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    readerContract.completeData();
  }

  private void getData() {
    // Cleared before the request is sent; the callback only appends, so a failure or a null body
    // leaves the list empty.
    lstItem.clear();
    Call<List<MyImage>> call =
        RetrofitAPI.getService().getAllImageOfChapter(chapter.getId().toString());
    call.enqueue(new Callback<List<MyImage>>() {
      @Override public void onResponse(Call<List<MyImage>> call, Response<List<MyImage>> response) {
        if (response.body() != null)
          lstItem.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyImage>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getLocal() {
    try {
      lstItem.clear();
      // The default folder is DOWNLOAD_FOLDER/langCode/story name/chapter name, with spaces
      // replaced by underscores; story "My Story" and chapter "Chapter 1" give
      // .../My_Story/Chapter_1. A non-empty stored pathLocal replaces this path.
      String pa = AppConstant.DOWNLOAD_FOLDER
          + "/"
          + manga.getLangCode()
          + "/"
          + manga.getName().replaceAll(" ", "_")
          + "/"
          + chapter.getName().replaceAll(" ", "_");
      if (AppUtil.noEmpty(chapter.getPathLocal())) pa = chapter.getPathLocal();
      AppUtil.logView("pathLocal: " + pa);
      File folderLocal = new File(pa);
      // A missing folder, or a path that is a file, leaves lstItem empty but still marks complete.
      if (folderLocal.exists() && folderLocal.isDirectory()) {
        String[] f_list = folderLocal.list();
        for (int i = 0; i < f_list.length; i++) {
          File file = new File(folderLocal, f_list[i]);
          if (file.exists()) {
            MyImage myImage = new MyImage();
            myImage.setLink(file.getAbsolutePath());
            lstItem.add(myImage);
          }
        }
        // File listing order is not guaranteed, so pages are sorted by the number before the first
        // dot: "2.jpg" comes before "10.jpg", where a text sort would put "10.jpg" first.
        Collections.sort(lstItem, new Comparator<MyImage>() {
          @Override public int compare(MyImage myImage, MyImage t1) {
            int pos1 = 0;
            int pos2 = 0;
            try {
              File file1 = new File(myImage.getLink());
              File file2 = new File(t1.getLink());
              String name1 = file1.getName();
              String name2 = file2.getName();
              name1 = name1.substring(0, name1.indexOf(".")).trim();
              name2 = name2.substring(0, name2.indexOf(".")).trim();

              pos1 = Integer.valueOf(name1);
              pos2 = Integer.valueOf(name2);
            } catch (Exception ex) {
              return 0;
            }
            return Integer.compare(pos1, pos2);
          }
        });
      }
    } catch (Exception ex) {
      AppUtil.logView("ERROR: " + ex.toString());
    }
    // Set outside the try so that a disk error still ends the wait in doInBackground.
    complete = true;
  }

  private void getData_EN() {
    lstItem.clear();
    Call<List<MyImage>> call =
        RetrofitAPI.getService().getAllImageOfChapter_EN(chapter.getId().toString());
    call.enqueue(new Callback<List<MyImage>>() {
      @Override public void onResponse(Call<List<MyImage>> call, Response<List<MyImage>> response) {
        if (response.body() != null)
          lstItem.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyImage>> call, Throwable t) {
        complete = true;
      }
    });
  }

  private void getData_QQ() {
    lstItem.clear();
    Call<List<MyImage>> call =
        RetrofitAPI.getService().getAllImageOfChapter_QQ(chapter.getId().toString());
    call.enqueue(new Callback<List<MyImage>>() {
      @Override public void onResponse(Call<List<MyImage>> call, Response<List<MyImage>> response) {
        if (response.body() != null)
          lstItem.addAll(response.body());
        complete = true;
      }

      @Override public void onFailure(Call<List<MyImage>> call, Throwable t) {
        complete = true;
      }
    });
  }
}
