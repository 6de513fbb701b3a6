/*
 * Shows MyCategory names as tappable rows and reports the tapped position and category to a
 * GenreContract. When the language code is "VI", each name goes through getGenre, which maps
 * English genre words to fixed Vietnamese labels by substring match. For any other code, the name
 * is shown as it is.
 */
package free.manga.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.contract.GenreContract;
import free.manga.reader.model.GenreVIUtil;
import free.manga.reader.model.MyCategory;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context activity;
    private List<MyCategory> itemList;
    private GenreContract genreContract;
    /**
     * Must be non-null, because onBindViewHolder calls equals on it. The comparison with "VI" is
     * case-sensitive, so "vi" shows untranslated names.
     */
    private String langCode;


    public GenreAdapter(Context activity, List<MyCategory> itemList,GenreContract genreContract,String langCode) {
        this.activity=activity;
        this.itemList = itemList;
        this.genreContract=genreContract;
        this.langCode = langCode;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row Layout and pass it to view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.genre_item, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder itemHolder = (RecyclerViewHolder) holder;

        final MyCategory genre = itemList.get(position);
        if (langCode.equals("VI"))
            itemHolder.tvName.setText(getGenre(genre.getName()));
        else
            itemHolder.tvName.setText(genre.getName());




        // Only the text view gets a listener, so taps elsewhere in the row do nothing. The
        // callback receives the position captured at bind time.
        itemHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genreContract.onClickGenre(position,genre);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;

        public RecyclerViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
        }
    }

    /**
     * Returns the label of the first enum constant whose name() occurs anywhere in the text,
     * testing in the order written. If nothing matches, the input is returned unchanged. Matching
     * is a case-sensitive substring test: "Slice of Life" maps through Slice and "Martial Arts"
     * through Martial, while a lower-case "action" falls through. vi must be non-null.
     */
    public String getGenre(String vi) {
        // Order decides names that contain several keys. A name holding both Action and Adventure
        // takes the Action label because Action is tested first.
        if (vi.contains(GenreVIUtil.Action.name())) {
            return "Hành động";
        } else if (vi.contains(GenreVIUtil.Adult.name())) {
            return "Người lớn";
        } else if (vi.contains(GenreVIUtil.Adventure.name())) {
            return "Phiêu lưu";
        } else if (vi.contains(GenreVIUtil.Bender.name())) {
            return "Giới tính";
        } else if (vi.contains(GenreVIUtil.Comedy.name())) {
            return "Hài";
        } else if (vi.contains(GenreVIUtil.Comic.name())) {
            return "Hài kịch";
        } else if (vi.contains(GenreVIUtil.Drama.name())) {
            return "Kịch";
        } else if (vi.contains(GenreVIUtil.Fantasy.name())) {
            return "Ảo mộng";
        } else if (vi.contains(GenreVIUtil.Historical.name())) {
            return "Lịch sử";
        } else if (vi.contains(GenreVIUtil.Harem.name())) {
            return "Hậu cung";
        } else if (vi.contains(GenreVIUtil.Horror.name())) {
            return "Kinh dị";
        } else if (vi.contains(GenreVIUtil.Magic.name())) {
            return "Phép thuật";
        } else if (vi.contains(GenreVIUtil.Martial.name())) {
            return "Võ thuật";
        } else if (vi.contains(GenreVIUtil.Mature.name())) {
            return "Trưởng thành";
        } else if (vi.contains(GenreVIUtil.Mecha.name())) {
            return "Điện tử";
        } else if (vi.contains(GenreVIUtil.Tragedy.name())) {
            return "Bi kịch";
        } else if (vi.contains(GenreVIUtil.Supernatural.name())) {
            return "Siêu nhiên";
        } else if (vi.contains(GenreVIUtil.Sports.name())) {
            return "Thể thao";
        } else if (vi.contains(GenreVIUtil.Smut.name())) {
            return "Xì trum";
        } else if (vi.contains(GenreVIUtil.Slice.name())) {
            return "Cuôc sống";
        } else if (vi.contains(GenreVIUtil.School.name())) {
            return "Trường học";
        } else if (vi.contains(GenreVIUtil.One.name())) {
            return "Ngắn";
        } else if (vi.contains(GenreVIUtil.Romance.name())) {
            return "Lãng mạn";
        } else if (vi.contains(GenreVIUtil.Mystery.name())) {
            return "Huyền bí";
        } else if (vi.contains(GenreVIUtil.Psychological.name())) {
            return "Tâm lý";
        } else if (vi.contains(GenreVIUtil.Sci.name())) {
            // Sci is also matched as a substring, so "Sci-fi" lands here.
            return "Viễn tưởng";
        } else {
            // Unmatched names, including an empty string, come back exactly as given.
            return vi;
        }
    }

}
