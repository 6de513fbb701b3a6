package free.manga.reader.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal slider: one page per item of its Adapter, each inflated from the adapter's layout.
 */
public class SlidePage extends FrameLayout {
    private final ViewPager pager;
    private Adapter adapter;

    public SlidePage(@NonNull Context context) {
        this(context, null);
    }

    public SlidePage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.displaying(position);
            }
        });
    }

    /**
     * Shows the adapter's items from the first one, which is reported as displaying.
     */
    public void setAdapter(final Adapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(adapter.getLayoutId(), container, false);
                adapter.bindView(view, position);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.onItemClick(v, position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        adapter.displaying(0);
    }

    /**
     * Shows slide index % count, so a running index keeps cycling; does nothing without slides.
     */
    public void setCurrentItem(int index) {
        if (adapter != null && adapter.getItemCount() > 0) {
            pager.setCurrentItem(index % adapter.getItemCount());
        }
    }

    /**
     * The slider's items. Subclasses give the count and page layout, and may override the hooks,
     * calling super.
     */
    public abstract static class Adapter {
        public abstract int getItemCount();

        public abstract int getLayoutId();

        /**
         * Fills the page view of the item at position.
         */
        public void bindView(View view, int position) {
        }

        /**
         * The item at index has become the page shown.
         */
        public void displaying(int index) {
        }

        public void onItemClick(View view, int position) {
        }
    }
}
