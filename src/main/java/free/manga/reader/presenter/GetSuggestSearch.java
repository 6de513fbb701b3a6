/*
 * Fetches search suggestions for the typed text and stores their strings in a list owned by the
 * caller. The endpoint comes from shared preferences, with a built-in default. The reply is
 * stripped down to a JSON array and parsed, and showResponseSuggest is called afterwards whether
 * or not anything was loaded.
 */
package free.manga.reader.presenter;

import android.content.Context;
import android.os.AsyncTask;

import free.manga.reader.contract.SuggestContract;
import free.manga.reader.utils.AppUtil;
import free.manga.reader.utils.NetworkUtil;

import java.util.List;

import org.json.JSONArray;

public class GetSuggestSearch extends AsyncTask<String, Void, Boolean> {
  private Context context;
  private List<String> itemSuggest;
  private SuggestContract suggestContract;

  public GetSuggestSearch(Context context, List<String> itemSuggest,
      SuggestContract suggestContract) {
    this.context = context;
    this.itemSuggest = itemSuggest;
    this.suggestContract = suggestContract;
  }

  @Override protected void onPreExecute() {
    super.onPreExecute();
    suggestContract.showProgressSuggest();
  }

  @Override protected Boolean doInBackground(String... strings) {
    // With no connection, or with an empty query, the list keeps its old suggestions; strings[0]
    // must be non-null.
    if (NetworkUtil.getInstance().isConnectionInternet(context)) {
      try {
        if (strings[0].length() > 0) {
          // The query is appended to the stored prefix with spaces turned into hyphens, so "one
          // piece" is sent as "one-piece".
          String URL = context.getSharedPreferences("MangaReader", Context.MODE_PRIVATE)
              .getString("SUGGEST_URL", "http://suggestqueries.google.com/complete/search?client=youtube&q=")
              + strings[0].replaceAll(" ", "-");
          String res = NetworkUtil.getInstance().getData(URL, null, null);
          if (AppUtil.noEmpty(res)) {
            // The body arrives wrapped in a window.google.ac.h(...) call. Removing its closing ")"
            // and that prefix leaves a JSON array: element 1 holds the suggestions, and each
            // suggestion is an array whose first item is the text.
            res = res.replaceAll("\\)$", "");
            res = res.replaceAll("window\\.google\\.ac\\.h\\(", "");

            JSONArray jsonArray = new JSONArray(res).getJSONArray(1);
            // The list is cleared only after the array has been parsed, so a malformed reply keeps
            // the previous suggestions; an error part-way through the loop leaves a partial list.
            itemSuggest.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
              JSONArray jsonArray1 = jsonArray.getJSONArray(i);
              if (jsonArray1.length() > 0) {
                itemSuggest.add(jsonArray1.get(0).toString());
              }
            }
          }
        }
      } catch (Exception ex) {
        AppUtil.logView("ERROR: " + ex.toString());
      }
    }
    return null;
  }

  @Override protected void onPostExecute(Boolean aBoolean) {
    super.onPostExecute(aBoolean);
    suggestContract.showResponseSuggest();
  }
}
