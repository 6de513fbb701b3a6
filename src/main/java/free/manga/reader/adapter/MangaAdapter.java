/*
 * Shows MyStory items as thumbnail rows and supports a multi-select mode. When long press is
 * enabled at construction, a long press switches the shared checkLongClick flag on, marks the
 * pressed story as chosen and notifies both listeners. While the flag is on, a normal tap toggles
 * the story's choose flag instead of opening it through MangaContract. Selection lives on the
 * MyStory objects themselves, so each bind restores the checkbox from the model. onCancelChoose
 * clears every choose flag, refreshes all rows and leaves selection mode.
 */
package free.manga.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.contract.LongClickManga;
import free.manga.reader.contract.MangaContract;
import free.manga.reader.contract.OnClickChooseManga;
import free.manga.reader.model.MyStory;
import free.manga.reader.utils.AppUtil;

import java.util.List;

public class MangaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context activity;
    private List<MyStory> itemList;
    private MangaContract mangaContract;
    private LongClickManga longClickManga;
    private OnClickChooseManga onClickChooseManga;
    /**
     * True while in selection mode. It is read by every row's click listener and by
     * onBindViewHolder.
     */
    private boolean checkLongClick = false;
    /**
     * Fixed at construction. When false, no long-press listener is attached, and selection mode
     * can then only be entered through setCheckLongClick.
     */
    private boolean canLongClick = false;

    public MangaAdapter(Context activity, List<MyStory> itemList,MangaContract mangaContract, LongClickManga longClickManga, OnClickChooseManga onClickChooseManga,boolean canLongClick) {
        this.activity=activity;
        this.itemList = itemList;
        this.mangaContract=mangaContract;
        this.longClickManga = longClickManga;
        this.onClickChooseManga = onClickChooseManga;
        this.canLongClick = canLongClick;
    }

    public boolean isCheckLongClick() {
        return checkLongClick;
    }

    public void setCheckLongClick(boolean checkLongClick) {
        this.checkLongClick = checkLongClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row Layout and pass it to view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.manga_item, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final RecyclerViewHolder itemHolder = (RecyclerViewHolder) holder;

        final MyStory story = itemList.get(position);
        if (!story.getImage().contains("http"))
            story.setImage("https:" + story.getImage());
        AppUtil.setThumbLoading(story, itemHolder.ivThumb, activity.getApplicationContext(), itemHolder.pbLoading, story.getId().toString());

        itemHolder.tvName.setText(story.getName());
        // Empty chapter text both hides the label and clears it, so a recycled row never shows a
        // previous story's chapter.
        if (!AppUtil.isEmpty(story.getChap())) {
            itemHolder.tvChap.setText(story.getChap());
            itemHolder.tvChap.setVisibility(View.VISIBLE);
        } else {
            itemHolder.tvChap.setVisibility(View.GONE);
            itemHolder.tvChap.setText("");
        }
        // Status 1 shows the completed badge. The status must be non-null because intValue() is
        // called on it.
        if (story.getStatus().intValue() == 1)
            itemHolder.imgComplete.setVisibility(View.VISIBLE);
        else
            itemHolder.imgComplete.setVisibility(View.GONE);


        if (canLongClick)
            itemHolder.lnItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // This listener uses the position captured at bind time, unlike the tap
                    // listener set in the holder.
                    checkLongClick = true;
                    // Only the pressed row shows its checkbox at once. Other visible rows show
                    // theirs when they are next bound with checkLongClick true.
                    itemHolder.rlCheck.setVisibility(View.VISIBLE);
                    itemHolder.cbItem.setChecked(true);
                    itemList.get(position).setChoose(true);
                    longClickManga.onLongClickManga(itemList.get(position));
                    onClickChooseManga.onClickChooseManga();
                    return true;
                }
            });

        // Both branches set the checkbox area because holders move between rows as they are
        // recycled.
        if (checkLongClick)
        {
            itemHolder.rlCheck.setVisibility(View.VISIBLE);
            if (itemList.get(position).isChoose())
                itemHolder.cbItem.setChecked(true);
            else
                itemHolder.cbItem.setChecked(false);
        } else {
            itemHolder.rlCheck.setVisibility(View.GONE);

        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvChap;
        public  LinearLayout lnItem;
        public ImageView ivThumb;
        public ProgressBar pbLoading;
        private RelativeLayout rlCheck;
        private CheckBox cbItem;
        private ImageView imgComplete;

        public RecyclerViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvChap = view.findViewById(R.id.tvChap);
            ivThumb = view.findViewById(R.id.ivThumb);
            lnItem = view.findViewById(R.id.lnItem);
            pbLoading = view.findViewById(R.id.pbLoading);
            rlCheck = view.findViewById(R.id.rl_check);
            cbItem = view.findViewById(R.id.cb_item);
            imgComplete = view.findViewById(R.id.img_complete);
            // Set once per holder, so it reads the current adapter position at tap time rather
            // than a bind-time value.
            lnItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!checkLongClick) {
                        mangaContract.onClickManga(getAdapterPosition(),itemList.get(getAdapterPosition()),ivThumb);
                    } else {
                        // Flips the checkbox and the model flag together, keeping them in step for
                        // later rebinds.
                        if (!itemList.get(getAdapterPosition()).isChoose()) {
                            cbItem.setChecked(true);
                            itemList.get(getAdapterPosition()).setChoose(true);
                        } else {
                            cbItem.setChecked(false);
                            itemList.get(getAdapterPosition()).setChoose(false);
                        }
                        onClickChooseManga.onClickChooseManga();

                    }


                }
            });
        }
    }

    /**
     * notifyItemChanged only schedules rebinds, so clearing checkLongClick after the loop still
     * takes effect before the rows redraw and hide their checkboxes. With 20 items this posts 20
     * separate change notifications.
     */
    public void onCancelChoose() {
        for (int i = 0; i < itemList.size(); i++) {
            itemList.get(i).setChoose(false);
            notifyItemChanged(i);
        }

        checkLongClick = false;
    }
}
