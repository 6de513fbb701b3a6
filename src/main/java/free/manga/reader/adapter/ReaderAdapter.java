/*
 * Supplies the pages of a ViewPager reader, one inflated view per image in itemList. Each page
 * shows its image in a WebView: getHtml wraps the link in a small HTML document and loadImage
 * loads it. Glide separately loads the same link into an ImageView, and that load's callbacks hide
 * the progress bar and overlay and count failures. The failure counter and the one-shot flag are
 * shared by all pages, so the error callback fires once for the whole adapter. A touch release on
 * any page reports its position to the thumb contract.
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
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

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

public class ReaderAdapter extends PagerAdapter {

    private Context mContext;
    private List<MyImage> itemList;
    private ThumbContract thumbContract;
    private CallBackErroImage callBackErroImage;
    /**
     * Set once the error callback has fired and never reset, so later failures on any page do not
     * call it again.
     */
    private boolean isFixErroImage = false;
    /**
     * Counts Glide load failures across every page this adapter builds, not per page. It is never
     * decremented or reset.
     */
    private int numberImageError = 0;
    /**
     * When true, each link is a local file path rather than a web address. Both getHtml and
     * loadImage branch on it.
     */
    private boolean isDownload;

    public ReaderAdapter(Context mContext, List<MyImage> itemList, ThumbContract thumbContract, CallBackErroImage comic, boolean isDownload) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.thumbContract = thumbContract;
        this.callBackErroImage = comic;
        this.isDownload = isDownload;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.reader_item, container, false);
        final ImageView imgCheck = layout.findViewById(R.id.img_check);
        final WebView imageView = layout.findViewById(R.id.photo_view);
        // The listener returns false so the WebView still receives the gesture for its own zoom
        // and scroll. Only the release (ACTION_UP) reports the page position, so a drag that ends
        // on the page also counts as a click.
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    thumbContract.clickThumb(position);
                }
                return false;
            }
        });
        final ProgressBar pbLoading = layout.findViewById(R.id.pbLoading);
        final String imgUrl = itemList.get(position).getLink();
        // The WebView displays the image. The Glide request below targets imgCheck, so pbLoading
        // tracks the Glide load, not the WebView page load.
        loadImage(imageView, getHtml(imgUrl), isDownload);
        pbLoading.setVisibility(View.VISIBLE);
        Glide.with(mContext).load(imgUrl).listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed (@Nullable GlideException e, Object model, Target< Drawable > target,boolean isFirstResource)
            {
                //Handle the error
                numberImageError++;
                pbLoading.setVisibility(View.GONE);
                // Example: if pages 0, 1 and 2 each fail once, the third failure brings the
                // counter to 3 and triggers the callback. A fourth failure finds isFixErroImage
                // already true and only hides the progress bar.
                if(numberImageError>=3){
                    if(!isFixErroImage){
                        callBackErroImage.onLoadErroImage();
                        isFixErroImage=true;
                        imgCheck.setVisibility(View.GONE);
                    }
                }
                // Returning true tells Glide the failure is handled, so it does not apply an error
                // placeholder to imgCheck.
                return true;
            }
            @Override
            public boolean onResourceReady (Drawable drawable, Object model, Target < Drawable > target, DataSource
                    dataSource, boolean isFirstResource){
                pbLoading.setVisibility(View.GONE);
                imgCheck.setVisibility(View.GONE);
                // Returning false lets Glide deliver the drawable to imgCheck as usual.
                return false;
            } }).into(imgCheck);
        // The page must be attached here. destroyItem removes this same view, and isViewFromObject
        // relies on the layout itself being the returned key.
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

    public String getHtml(String url) {
        String header = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body> <div>  <img alt=Bí mật bóng đêm chap 14.2 - Trang 3 data-index=3 src='";
        String footer = "' width=100% /></div></body></html>";

        if(isDownload){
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
    public void loadImage(WebView webView, String link_image, boolean isDownload) {
        // The WebSettings calls run only on API 21 and later, where setMixedContentMode exists;
        // older devices load the page with default settings. Overview mode plus a wide viewport
        // fit the full-width image to the screen, and built-in zoom is on with the on-screen
        // buttons hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccessFromFileURLs(true);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        }
        // Online pages use a null base URL. Downloaded pages pass empty strings for the base and
        // history URLs, and their image source is the absolute file URI built by getHtml.
        if (!isDownload)
            webView.loadDataWithBaseURL(null, link_image, "text/html", "UTF-8", null);
        else
            webView.loadDataWithBaseURL("", link_image, "text/html", "UTF-8", "");
    }
}
