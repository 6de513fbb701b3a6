/*
 * Deletes one downloaded chapter in the background, given its path as the first parameter. The
 * contract is told when work starts and gets the success flag on the UI thread when it ends.
 */
package free.manga.reader.presenter;

import android.content.Context;
import android.os.AsyncTask;

import free.manga.reader.contract.DeleteChapterContract;
import free.manga.reader.utils.AppUtil;

import java.io.File;

public class DeleteChapter extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private DeleteChapterContract deleteChapterContract;

    public DeleteChapter(Context context, DeleteChapterContract deleteChapterContract) {
        this.context = context;
        this.deleteChapterContract = deleteChapterContract;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        deleteChapterContract.showDeleteChap();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Needs at least one parameter; any exception is caught below, logged, and reported as
            // false.
            File file = new File(params[0]);
            if (file.isDirectory()) {
                String[] children = file.list();
                // Only the folder's direct entries are removed. The result comes from deleting the
                // folder itself, which succeeds only once it is empty.
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }

                return file.delete();
            } else {
                return file.delete();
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

}
