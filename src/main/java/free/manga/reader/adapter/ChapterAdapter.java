/*
 * Binds MyChapter rows into a RecyclerView. Each row shows the chapter name, colored by whether
 * its link is in the history list, an update-age label, and a download control that swaps between
 * a spinner and an icon. Taps on the row and on the download button go to the ChapterContract
 * along with the bound position and chapter. Ages are measured against a clock reading taken once
 * in the constructor, so they do not advance while the adapter lives.
 */
package free.manga.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.contract.ChapterContract;
import free.manga.reader.model.MyChapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChapterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context activity;
    private List<MyChapter> itemList;
    private ChapterContract chapterContract;
    /**
     * Links of chapters already read. It may be null, which colors every row as unread.
     */
    private List<String> lstHistory;
    /**
     * Construction time in seconds since the epoch. getUpdate expects chapter update times in the
     * same unit.
     */
    private long currentTime = 0;


    public ChapterAdapter(Context activity, List<MyChapter> itemList,ChapterContract chapterContract,List<String> lstHistory) {
        this.activity=activity;
        this.itemList = itemList;
        this.chapterContract=chapterContract;
        this.lstHistory = lstHistory;
        currentTime = Calendar.getInstance().getTimeInMillis() / 1000L;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the row Layout and pass it to view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem= layoutInflater.inflate(R.layout.chapter_item, parent, false);
        RecyclerViewHolder viewHolder = new RecyclerViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final  RecyclerViewHolder itemHolder = (RecyclerViewHolder) holder;

        final MyChapter chapter = itemList.get(position);
        String chapName = chapter.getName();

        itemHolder.tvName.setText(chapName);
        // Membership is tested on the chapter link, not on its name. Matching rows get the subdued
        // color, and both branches set a color because holders are recycled.
        if (lstHistory != null && lstHistory.contains(chapter.getLink()))
            itemHolder.tvName.setTextColor(activity.getResources().getColor(R.color.cSub));
        else
            itemHolder.tvName.setTextColor(activity.getResources().getColor(R.color.cText));
        itemHolder.tvDate.setText(getUpdate(chapter.getUpdate()));

        // Loading hides the download icon, so the spinner and the icon are never visible together.
        if(chapter.isLoading()) {
            itemHolder.loading.setVisibility(View.VISIBLE);
            itemHolder.ivDownload.setVisibility(View.GONE);
        } else {
            itemHolder.loading.setVisibility(View.GONE);
            itemHolder.ivDownload.setVisibility(View.VISIBLE);
        }

        // The same icon slot shows a delete image once the chapter is downloaded. The contract
        // decides what a tap on it does.
        if(chapter.isDownloaded())
            itemHolder.ivDownload.setImageResource(R.drawable.ic_delete);
        else
            itemHolder.ivDownload.setImageResource(R.drawable.ic_download);

        itemHolder.btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time, not re-read when the click happens.
                chapterContract.onDownloadChapter(position, chapter);
            }
        });

        itemHolder.lnItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                chapterContract.onClickChapter(position, chapter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Replaces the history list only. Rows keep their old colors until they are bound again.
     */
    public void setLstHistory(List<String> lstHistory) {
        this.lstHistory = lstHistory;
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvDate;
        public  LinearLayout lnItem;
        public ImageView ivDownload;
        public ProgressBar loading;
        public RelativeLayout btnDownload;


        public RecyclerViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);

            tvDate = view.findViewById(R.id.tvDate);
            lnItem = view.findViewById(R.id.lnItem);
            ivDownload = view.findViewById(R.id.ivDownload);
            loading = view.findViewById(R.id.loading);
            btnDownload = view.findViewById(R.id.btnDownload);
        }
    }

    /**
     * Turns an update time in seconds into an age label, testing in this order: under a minute,
     * 1–3 days, 1–59 minutes, 1–23 hours, else a full timestamp. An age of 7200 s gives m=120,
     * d=0, h=2, so only the hours test matches and the result is "2" plus the hours string. An age
     * of 400000 s gives d=4 and falls through to the formatted date.
     */
    public String getUpdate(long timeUpdate) {
        long timeB = (currentTime - timeUpdate);
        long m = timeB / 60;
        long d = timeB / (24 * 3600);
        long h = m / 60;

        // A negative age also lands here, which happens when the update is later than currentTime.
        if (timeB < 60) {
            return activity.getString(R.string.just_finished);
        } else if (d > 0 && d <= 3) {
            return d + activity.getString(R.string.days);
        } else if (m > 0 && m < 60) {
            return m + activity.getString(R.string.minute);

        } else if (h < 24 && h > 0) {
            return h + activity.getString(R.string.hours);
        } else {
            // Seconds are multiplied to milliseconds. The pattern is formatted in the device's
            // default time zone.
            String mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(timeUpdate * 1000);

            return mDate;
        }
    }

}
