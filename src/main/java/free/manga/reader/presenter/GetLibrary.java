/*
 * Loads one section of the local library (favorites, history or downloads) from the app database
 * into a list owned by the caller, off the UI thread. onPreExecute tells the contract that loading
 * has started. doInBackground empties the list and refills it through the getter chosen by type.
 * onPostExecute then tells the contract the data is ready.
 */
package free.manga.reader.presenter;

import android.content.Context;
import android.os.AsyncTask;

import free.manga.reader.contract.DetailGenreContract;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.LibraryType;
import free.manga.reader.model.MyStory;
import free.manga.reader.utils.AppUtil;

import java.util.List;

public class GetLibrary extends AsyncTask<Void, Void, Void> {
  private List<MyStory> itemList;
  private Context context;
  private DetailGenreContract detailGenreContract;
  private LibraryType type;

  public GetLibrary(Context context,
      List<MyStory> itemList,
      DetailGenreContract detailGenreContract,
      LibraryType type) {
    this.context = context;
    this.itemList = itemList;
    this.detailGenreContract = detailGenreContract;
    this.type = type;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    detailGenreContract.initProcess();
  }

  @Override protected Void doInBackground(Void... voids) {
    // Clearing first means a failed load, or a type outside the three cases, leaves the list empty
    // rather than still holding the previous section.
    itemList.clear();
    switch (type) {
      case FAVORITE:
        getFavorite();
        break;
      case HISTORY:
        getHistory();
        break;
      case DOWNLOAD:
        getDownload();
        break;
      default:
        break;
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

  /**
   * Each getter opens its own DBApp, and any exception is logged and swallowed, so completeData
   * still runs even when nothing was loaded.
   */
  private void getFavorite() {
    try {
      DBApp dbApp = new DBApp(context);
      itemList.addAll(dbApp.getFavorite());
    } catch (Exception ex) {
      AppUtil.logView("ERROR: " + ex.toString());
    }
  }

  private void getHistory() {
    try {
      DBApp dbApp = new DBApp(context);
      itemList.addAll(dbApp.getAlltblHistory());
    } catch (Exception ex) {
      AppUtil.logView("ERROR: " + ex.toString());
    }
  }

  private void getDownload() {
    try {
      DBApp dbApp = new DBApp(context);
      itemList.addAll(dbApp.getAllDownload());
    } catch (Exception ex) {
      AppUtil.logView("ERROR: " + ex.toString());
    }
  }
}
