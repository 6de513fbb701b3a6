/*
 * Feeds a ViewPager with one page per story. Each page inflates slider_item, loads the story's
 * image into both a front and a back ImageView through AppUtil, shows the story's name, and opens
 * its detail when the front image is tapped. Pages are the inflated views themselves, so
 * destroyItem and isViewFromObject work on that same view.
 */
package free.manga.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import free.manga.reader.R;
import free.manga.reader.model.MyStory;
import free.manga.reader.utils.AppUtil;

import java.util.List;

public class SliderAdapter extends PagerAdapter {

    private Context mContext;
    private List<MyStory> itemList;
    public SliderAdapter( Context mContext, List<MyStory> itemList) {
        this.mContext = mContext;
        this.itemList = itemList;
    }
    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.slider_item, container, false);
        ImageView ivThumb = layout.findViewById(R.id.ivThumb);
        ImageView ivBackThumb = layout.findViewById(R.id.ivBackThumb);
        ProgressBar pbLoading=layout.findViewById(R.id.pbLoading);
        TextView tv_name_sile=layout.findViewById(R.id.tv_name_sile);
        final MyStory model = itemList.get(position);
        AppUtil.setThumbLoading(model,ivThumb,mContext,pbLoading,model.getId().toString());
        // Both image loads share the one progress bar. getId() must be non-null because toString()
        // is called on it.
        AppUtil.setThumbLoading(model,ivBackThumb,mContext,pbLoading,model.getId().toString());
        tv_name_sile.setText(model.getName());
        // Only ivThumb gets a click listener; tapping ivBackThumb or the name does not open the
        // detail.
        ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.showDetailManga(mContext,model);
            }
        });
        // The view must be attached here, since the pager expects instantiateItem to add the page
        // it returns to the container.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
