package free.manga.reader.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Search suggestions. The server has already matched them to the typed word, so the filter passes
 * the list through unchanged and the adapter keeps showing the caller's list.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {
    private final List<String> items;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            results.values = items;
            results.count = items.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> items) {
        super(context, resource, textViewResourceId, items);
        this.items = items;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Tells a view that takes this adapter that it already holds suggestions, so the text view
     * opens its dropdown for suggestions that arrived after the typed word was filtered.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        if (getCount() > 0) {
            observer.onChanged();
        }
    }
}
