/*
 * Supplies ViewPager pages, one per MyImage. Each page is a WebView that displays the image link
 * inside a small generated HTML page. instantiateItem builds and attaches a page and returns the
 * view itself as its key; isViewFromObject compares keys by identity and destroyItem removes the
 * view. Taps on a page report its position to the ThumbContract.
 */
package free.manga.reader.adapter;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import free.manga.reader.R;
import free.manga.reader.contract.ThumbContract;
import free.manga.reader.model.MyImage;

import java.util.List;

public class ReadAdapter90 extends PagerAdapter {
    private Context mContext;
    private List<MyImage> itemList;
    private ThumbContract thumbContract;

    public ReadAdapter90(Context mContext, List<MyImage> itemList, ThumbContract thumbContract) {
        this.mContext = mContext;
        this.itemList = itemList;
        this.thumbContract = thumbContract;

    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching. container.addView below attaches it, and the same view is
        // returned as the page key.
        final View view = layoutInflater.inflate(R.layout.reader_item, container, false);
        final WebView photoView = view.findViewById(R.id.photo_view);
        ProgressBar progressBar = view.findViewById(R.id.pbLoading);

        // The load is requested before the page is added to the container. loadImage posts the
        // actual loadData call, so it runs later on the UI thread.
        loadImage(photoView, getHtml(itemList.get(position).getLink()));

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thumbContract.clickThumb(position);
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Wraps the link in a minimal UTF-8 HTML page holding one img at full width. The link is
     * HTML-encoded, so a quote or ampersand in it cannot end the src attribute early. A null link
     * becomes an empty src.
     */
    public String getHtml(String link) {
        String mainText = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">  " +
                "<title title=Index></title></head><body> <div>  <img alt=Bí mật bóng đêm chap 14.2 - Trang 3 data-index=3 src='" + TextUtils.htmlEncode(link == null ? "" : link) + "' width=100% /></div></body></html>";
        return mainText;
    }

    public void loadImage(final WebView photoView, final String html) {
        // These settings are applied only from API 21 on. Older devices load the page with WebView
        // defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            photoView.getSettings().setDomStorageEnabled(true);

            photoView.getSettings().setLoadWithOverviewMode(true);
            photoView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            photoView.getSettings().setUseWideViewPort(true);
            photoView.getSettings().setAllowFileAccessFromFileURLs(true);
            photoView.getSettings().setAllowUniversalAccessFromFileURLs(true);
            // clearCache(true) also drops disk files, and it runs for every page that is
            // instantiated.
            photoView.clearCache(true);
            photoView.getSettings().setLoadsImagesAutomatically(true);
            photoView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            photoView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any TLS certificate error cancels the request, so the image stays blank
                    // instead of loading.
                    handler.cancel();
                }
            });
            // Lets http image links load inside the page.
            photoView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        // post queues the load on the view's message queue, so it runs after instantiateItem
        // returns. Any exception from loadData is only logged, and the page then stays empty.
        photoView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    photoView.loadData(html, "text/html", "UTF-8");
                } catch (Exception e) {
                    Log.e("err", e.toString());
                }
            }
        });



    }


}
