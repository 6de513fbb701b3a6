/*
 * Binds category names to a list of tappable text rows and forwards each tap to the GenreContract
 * with the row's position and category. The text shown depends on langCode. For codes containing
 * "VI" or "QQ", getGenre replaces names that contain a GenreVIUtil constant name with a fixed
 * label; for "EN" the raw name is shown.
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

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MyCategory> itemList;
    private Context activity;
    private GenreContract genreContract;
    private String langCode;

    public CategoryAdapter(Context activity, List<MyCategory> itemList, GenreContract genreContract, String langCode) {
        this.activity = activity;
        this.itemList = itemList;
        this.genreContract = genreContract;
        this.langCode = langCode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because the
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder mHolder = (RecyclerViewHolder) holder;
        final MyCategory object = itemList.get(position);
        // langCode is matched by substring in the order VI, EN, QQ, so a code containing both "VI"
        // and "EN" is treated as VI. If none of the three matches, setText is not called for this
        // row.
        if (langCode.contains("VI"))
            mHolder.tvName.setText(getGenre(object.getName()));
        else if (langCode.contains("EN"))
            mHolder.tvName.setText(object.getName());
        else if (langCode.contains("QQ"))
            mHolder.tvName.setText(getGenre(object.getName()));
        // The listener captures this bind's position and object and is replaced on every rebind,
        // so a recycled row reports its current item.
        mHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genreContract.onClickGenre(position, object);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
        }

    }
    /**
     * Checks run in a fixed order and return on the first constant name contained in the category,
     * using a case-sensitive match. "Comedy, Drama" therefore gets the Comedy label, since Comedy
     * is tested first. "Martial Arts" matches Martial. A lowercase "action" matches nothing and
     * comes back unchanged, and a null category throws on contains.
     */
    public String getGenre(String category){
        if (category.contains(GenreVIUtil.Action.name())) return "H\u00e0nh \u0111\u1ed9ng";
        else if (category.contains(GenreVIUtil.Adult.name())) return "Ng\u01b0\u1eddi l\u1edbn";
        else if (category.contains(GenreVIUtil.Adventure.name())) return "Phi\u00eau l\u01b0u";
        else if (category.contains(GenreVIUtil.Bender.name())) return "Gi\u1edbi t\u00ednh";
        else if (category.contains(GenreVIUtil.Comedy.name())) return "H\u00e0i";
        else if (category.contains(GenreVIUtil.Comic.name())) return "H\u00e0i k\u1ecbch";
        else if (category.contains(GenreVIUtil.Drama.name())) return "K\u1ecbch";
        else if (category.contains(GenreVIUtil.Fantasy.name())) return "\u1ea2o m\u1ed9ng";
        else if (category.contains(GenreVIUtil.Historical.name())) return "L\u1ecbch s\u1eed";
        else if (category.contains(GenreVIUtil.Harem.name())) return "H\u1eadu cung";
        else if (category.contains(GenreVIUtil.Horror.name())) return "Kinh d\u1ecb";
        else if (category.contains(GenreVIUtil.Magic.name())) return "Ph\u00e9p thu\u1eadt";
        else if (category.contains(GenreVIUtil.Martial.name())) return "V\u00f5 thu\u1eadt";
        else if (category.contains(GenreVIUtil.Mature.name())) return "Tr\u01b0\u1edfng th\u00e0nh";
        else if (category.contains(GenreVIUtil.Mecha.name())) return "\u0110i\u1ec7n t\u1eed";
        else if (category.contains(GenreVIUtil.Tragedy.name())) return "Bi k\u1ecbch";
        else if (category.contains(GenreVIUtil.Supernatural.name())) return "Si\u00eau nhi\u00ean";
        else if (category.contains(GenreVIUtil.Sports.name())) return "Th\u1ec3 thao";
        else if (category.contains(GenreVIUtil.Smut.name())) return "X\u00ec trum";
        else if (category.contains(GenreVIUtil.Slice.name())) return "Cu\u00f4c s\u1ed1ng";
        else if (category.contains(GenreVIUtil.School.name())) return "Tr\u01b0\u1eddng h\u1ecdc";
        else if (category.contains(GenreVIUtil.One.name())) return "Ng\u1eafn";
        else if (category.contains(GenreVIUtil.Romance.name())) return "L\u00e3ng m\u1ea1n";
        else if (category.contains(GenreVIUtil.Mystery.name())) return "Huy\u1ec1n b\u00ed";
        else if (category.contains(GenreVIUtil.Psychological.name())) return "T\u00e2m l\u00fd";
        else if (category.contains(GenreVIUtil.Sci.name())) return "Vi\u1ec5n t\u01b0\u1edfng";
        else return category;
    }
}
