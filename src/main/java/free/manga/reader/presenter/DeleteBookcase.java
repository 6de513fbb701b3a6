/*
 * Removes the stories selected in a bookcase list from one library: history, favorite, or
 * downloads for any other type. The deletes run in the background. Each story is handled on its
 * own, so one failure is logged and the rest continue. Back on the UI thread, a RELOAD_DATA
 * broadcast is sent so listeners refresh, and the adapter's long-click selection mode is switched
 * off.
 */
package free.manga.reader.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import free.manga.reader.adapter.MangaAdapter;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.LibraryType;
import free.manga.reader.model.MyStory;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

import java.io.File;
import java.util.List;

public class DeleteBookcase extends AsyncTask {
    private Context context;
    private List<MyStory> arrLink, arrStory;
    private LibraryType libraryType;
    private MangaAdapter mangaAdapter;
    private DBApp dbApp;

    public DeleteBookcase(Context context, List<MyStory> arrLink, LibraryType libraryType, MangaAdapter mangaAdapter, List<MyStory> arrStory) {
        this.context = context;
        this.arrLink = arrLink;
        this.libraryType = libraryType;
        this.mangaAdapter = mangaAdapter;
        this.arrStory = arrStory;
        // One DBApp is built up front and shared by whichever delete loop runs.
        dbApp = new DBApp(context);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        if (libraryType == LibraryType.HISTORY) {
            deleteHistory();
        } else if (libraryType == LibraryType.FAVORITE) {
            deleteFavorite();
        } else {
            deleteDownload();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (libraryType == LibraryType.HISTORY) {
            getHistory();
        } else if (libraryType == LibraryType.FAVORITE) {
            getFavorite();
        } else {
            getDownload();
        }

        // Runs after the broadcast so the list leaves selection mode once reloading has been
        // requested.
        mangaAdapter.setCheckLongClick(false);
    }

    private void getFavorite() {
        sendReloadData();
    }

    private void getHistory() {
        sendReloadData();
    }

    private void getDownload() {
        sendReloadData();
    }

    /**
     * First pass removes the download records. Second pass removes files under
     * DOWNLOAD_FOLDER/<story language>/<name with spaces as underscores>, so "One Piece" maps to
     * "One_Piece".
     */
    private void deleteDownload() {
        for (int i = 0; i < arrLink.size(); i++) {
            try {
                dbApp.deleteStoryDownloaded(arrLink.get(i).getLink());
            } catch (Exception ex) {
                AppUtil.logView("Exception: " + ex.toString());
            }
        }

        for (int i = 0; i < arrLink.size(); i++) {
            File file = new File(AppConstant.DOWNLOAD_FOLDER + "/"+ arrLink.get(i).getLangCode() + "/" + arrLink.get(i).getName().replaceAll(" ", "_"));
            // A story whose folder is gone has nothing left to delete on storage.
            if (!file.isDirectory()) continue;
            // Expects two levels: chapter folders inside the story folder, each holding files.
            // Files go first, then each chapter folder, then the story folder, since a directory
            // must be empty to delete.
            for (File fileTemp : file.listFiles()) {
                File [] files = fileTemp.listFiles();
                for (File f: files) {
                    f.delete();
                }
                fileTemp.delete();
            }
            file.delete();
        }
    }

    private void deleteFavorite() {
        for (int i = 0; i < arrLink.size(); i++) {
            try {
                dbApp.deleteFavorite(arrLink.get(i).getLink());
            } catch (Exception ex) {
                AppUtil.logView("Exception: " + ex.toString());
            }
        }
    }

    private void deleteHistory() {
        for (int i = 0; i < arrLink.size(); i++) {
            try {
                dbApp.deleteHistory(arrLink.get(i).getLink());
            } catch (Exception ex) {
                AppUtil.logView("Exception: " + ex.toString());
            }
        }
    }

    /**
     * An implicit broadcast with only an action and no extras; any receiver registered for
     * "RELOAD_DATA" gets it.
     */
    public void sendReloadData() {
        Intent intent = new Intent();
        intent.setAction("RELOAD_DATA");
        context.sendBroadcast(intent);
    }
}
