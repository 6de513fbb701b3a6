/*
 * Clears one whole library category in the background, chosen by the LibraryType it was built
 * with. onPreExecute tells the contract a delete has started. doInBackground picks the favorite,
 * history or download deletion, and the download case also removes the current language's folder
 * on storage. The boolean result is handed back to the contract on the UI thread in onPostExecute.
 * A thrown exception is logged and reported as false.
 */
package free.manga.reader.presenter;

import android.content.Context;
import android.os.AsyncTask;

import free.manga.reader.contract.DeleteChapterContract;
import free.manga.reader.databases.DBApp;
import free.manga.reader.model.LibraryType;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

import java.io.File;

public class DeleteAllChapter extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private DeleteChapterContract deleteChapterContract;
    private LibraryType libraryType;

    public DeleteAllChapter(Context context, DeleteChapterContract deleteChapterContract, LibraryType libraryType) {
        this.context = context;
        this.deleteChapterContract = deleteChapterContract;
        this.libraryType = libraryType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        deleteChapterContract.showDeleteChap();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // A library type without a case here falls through and reports false.
            switch (libraryType) {
                case DOWNLOAD:
                    return deleteAllDownload();
                case HISTORY:
                    return deleteHistory();
                case FAVORITE:
                    return deleteFavorite();
            }
        } catch(Exception ex) {
            AppUtil.logView("Exception: " + ex.toString());
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        deleteChapterContract.completeDeleteChap(aBoolean);
    }

    /**
     * Each helper opens its own DBApp and returns true only if the delete call returns without
     * throwing.
     */
    private boolean deleteFavorite() {
        try {
            DBApp dbApp = new DBApp(context);
            dbApp.deleteAllFavorite();

            return true;
        } catch (Exception ex) {
            AppUtil.logView("Exception: " + ex.toString());
        }

        return false;
    }

    private boolean deleteHistory() {
        try {
            DBApp dbApp = new DBApp(context);
            dbApp.deleteAllHistory();

            return true;
        } catch (Exception ex) {
            AppUtil.logView("Exception: " + ex.toString());
        }

        return false;
    }

    /**
     * Database rows go first, then the folder DOWNLOAD_FOLDER/<language name>. For a directory the
     * result is true whatever the individual deletes did. Otherwise it is File.delete's result,
     * which is false when nothing exists at that path.
     */
    private boolean deleteAllDownload() {
        try {
            DBApp dbApp = new DBApp(context);
            dbApp.deleteAllDownload();

            File file = new File(AppConstant.DOWNLOAD_FOLDER + "/" + AppConstant.langCode.name());
            if (file.isDirectory()) {
                deleteFolder(file.getAbsolutePath());

                return true;
            } else {
                return file.delete();
            }
        } catch (Exception ex) {
            AppUtil.logView("Exception: " + ex.toString());
        }

        return false;
    }

    /**
     * Works depth first: sub-folders are emptied through recursion and files are removed before
     * the folder itself, because File.delete cannot remove a non-empty directory. An empty folder
     * takes the else branch and is deleted directly.
     */
    private void deleteFolder(String path) {
        File file = new File(path);
        String [] children = file.list();
        if (children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                File file1 = new File(file, children[i]);
                if (file1.isDirectory()) {
                    deleteFolder(file1.getAbsolutePath());
                } else {
                    deleteFile(file1.getAbsolutePath());
                }
            }
            file.delete();
        } else {
            file.delete();
        }
    }

    /**
     * The existence check means a path that has already vanished is skipped quietly.
     */
    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

}
