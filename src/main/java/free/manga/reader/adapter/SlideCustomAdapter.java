/*
 * Binds a list of stories to a SlidePage carousel. Each item's image is loaded through AppUtil
 * with the story id passed as text, a click opens that story's detail, and a change of the
 * displayed index is forwarded to the ScrollSlide listener.
 */
package free.manga.reader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import free.manga.reader.R;
import free.manga.reader.contract.ScrollSlide;
import free.manga.reader.model.MyStory;
import free.manga.reader.pager.SlidePage;
import free.manga.reader.utils.AppUtil;

import java.util.List;

public class SlideCustomAdapter extends SlidePage.Adapter {
    private List<MyStory> arrStory ;
    private Context context;
    private ScrollSlide scrollSlide;
    /**
     * Last index reported to scrollSlide. Because it starts at 0, showing the first item does not
     * fire the callback.
     */
    private int currentItem=0;
    public SlideCustomAdapter( List<MyStory> arrStory, Context context, ScrollSlide scrollSlide)
    {
        this.arrStory=arrStory;
        this.context=context;
        this.scrollSlide=scrollSlide;
    }
    @Override
    public int getItemCount() {
        return arrStory.size();
    }

    @Override
    public void bindView(View view, int position) {
        super.bindView(view, position);
        ImageView ivThumb = view.findViewById(R.id.img_slide_item);
        ProgressBar pbLoading=view.findViewById(R.id.pb_loading);
        MyStory model = arrStory.get(position);
        // getId() must not return null, since toString() is called on it.
        AppUtil.setThumbLoading(model,ivThumb,context,pbLoading,model.getId().toString());
    }

    @Override
    public void displaying(int index) {
        super.displaying(index);
        // Example: displaying(0) does nothing, displaying(2) calls onScrollSlide(2) and stores 2,
        // and a repeated displaying(2) is skipped.
        if(index!=currentItem){
            //Phần xử lý sự kiện sẽ ở đây
            scrollSlide.onScrollSlide(index);
            currentItem=index;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        super.onItemClick(view, position);
        MyStory story=arrStory.get(position);
        AppUtil.showDetailManga(context,story);

    }

    @Override
    public int getLayoutId() {
        return R.layout.slide_custom_item;
    }
}
