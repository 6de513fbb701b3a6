/*
 * Fills a RecyclerView strip of page thumbnails from a list of image links, using the same scheme
 * as the reader pages. Each cell shows its image in a WebView fed by a generated HTML page, while
 * Glide loads the same link into an ImageView whose callbacks hide that view and count failures.
 * Failures are counted across the whole adapter, and after the third one the error callback fires
 * once. Releasing a touch on a cell reports its position to the thumb contract; all cells are a
 * single view type held by RecyclerViewHolder.
 */
package free.manga.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import free.manga.reader.R;
import free.manga.reader.contract.CallBackErroImage;
import free.manga.reader.contract.ThumbContract;
import free.manga.reader.model.MyImage;

import java.io.File;
import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<MyImage> itemList;
    private ThumbContract thumbContract;
    /**
     * True when links are local file paths. getHtml then turns them into file URIs, and loadImage
     * passes empty base and history URLs.
     */
    private boolean isDownLoad;
    private CallBackErroImage callBackErroImage;
    /**
     * Latches after the first callback, so onLoadErroImage is called at most once per adapter.
     */
    private boolean isFixErroImage = false;
    /**
     * Adapter-wide failure count across all bound cells, including rebinds of recycled holders. It
     * is never reset.
     */
    private int numberImageError = 0;

    public ThumbAdapter(Context mContext, List<MyImage> itemList, ThumbContract thumbContract, CallBackErroImage comic, boolean isDownLoad) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.thumbContract = thumbContract;
        this.isDownLoad = isDownLoad;
        this.callBackErroImage = comic;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type argument is ignored because every cell uses thumb_item.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.thumb_item, viewGroup, false);
        return new RecyclerViewHolder(view);
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final RecyclerViewHolder holder = (RecyclerViewHolder) viewHolder;
        final String urlImg = itemList.get(position).getLink();
        // A recycled holder gets a new listener on each bind, replacing the old one, so the
        // reported position is the one from the latest bind. Returning false leaves the gesture to
        // the WebView.
        holder.photo_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    thumbContract.clickThumb(position);
                }
                return false;
            }
        });
        loadImage(holder.photo_view, getHtml(urlImg), isDownLoad);
        // Loading into holder.imgCheck makes Glide clear any earlier request on that same view
        // when a recycled holder is rebound.
        Glide.with(mContext).load(urlImg).listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed (@Nullable GlideException e, Object model, Target< Drawable > target,boolean isFirstResource)
            {
                //Handle the error
                numberImageError++;
                // Unlike the reader pages, imgCheck is hidden on every failure from the third on,
                // not only on the one that triggers the callback. For example, the fifth failure
                // hides its cell's overlay but does not call back again.
                if(numberImageError>=3){
                    ((RecyclerViewHolder)holder).imgCheck.setVisibility(View.GONE);
                    if(!isFixErroImage){
                        callBackErroImage.onLoadErroImage();
                        isFixErroImage=true;
                    }
                }
                // Returning true marks the failure as handled, so Glide applies no error drawable
                // to imgCheck.
                return true;
            }
            @Override
            public boolean onResourceReady (Drawable drawable, Object model, Target < Drawable > target, DataSource
                    dataSource, boolean isFirstResource){
                ((RecyclerViewHolder)holder).imgCheck.setVisibility(View.GONE);
                return false;
            } }).into(holder.imgCheck);

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public String getHtml(String url) {
        String header = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body> <div>  <img alt=Bí mật bóng đêm chap 14.2 - Trang 3 data-index=3 src='";
        String footer = "' width=100% /></div></body></html>";

        if(isDownLoad){
            File mFile=new File(url);
            Uri mImageUri = Uri.fromFile(mFile);
            return  header
                    + mImageUri
                    + footer;
        }
        return header
                + url
                + footer;

    }

    public void loadImage(WebView webView, String link_image, boolean isDownLoad) {
        // Settings are applied only on API 21 and later, and each bind reapplies them to the
        // holder's WebView before loading. Besides the settings the reader pages use, DOM storage
        // is enabled here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }
        if (!isDownLoad)
            webView.loadDataWithBaseURL(null, link_image, "text/html", "UTF-8", null);
        else
            webView.loadDataWithBaseURL("", link_image, "text/html", "UTF-8", "");
    }

    /**
     * Caches the WebView, container and overlay ImageView found in thumb_item, so each bind uses
     * the stored references instead of searching the layout again.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public WebView photo_view;
        public RelativeLayout rlItem;
        public ImageView imgCheck;

        public RecyclerViewHolder(View view) {
            super(view);
            photo_view = view.findViewById(R.id.photo_view);
            rlItem = view.findViewById(R.id.rl_item);
            imgCheck = view.findViewById(R.id.img_check);


        }
    }
}
