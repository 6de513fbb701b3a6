package free.manga.reader.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that survives the IllegalArgumentException ViewPager can throw on some multi-touch
 * events (e.g. pinching a zoomable page).
 */
public class HackeyViewPager extends ViewPager {

    public HackeyViewPager(@NonNull Context context) {
        super(context);
    }

    public HackeyViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            // A rejected event counts as not intercepted.
            return false;
        }
    }
}
