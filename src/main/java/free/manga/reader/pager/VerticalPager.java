/*
 * Makes a standard ViewPager page vertically. Every touch event has its X and Y swapped and scaled
 * onto the other axis before the base pager reads it, so a vertical swipe looks like a horizontal
 * one. A page transformer then cancels the horizontal slide each page would get and moves the page
 * along Y instead.
 */
package free.manga.reader.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class VerticalPager extends ViewPager {

    public VerticalPager(@NonNull Context context) {
        super(context);
        init();
    }

    public VerticalPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so inflated and code-built pagers behave alike; the transformer
     * is drawn in reverse order.
     */
    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Swaps the axes in place, scaled to the view size, and returns the same event. On a 1000x2000
     * view, a touch at (250, 1000) becomes (500, 500). Applying it twice gives back the original
     * point.
     */
    private MotionEvent getIntercamboXY(MotionEvent event){
        float width = this.getWidth();
        float height = this.getHeight();

        float newX = (event.getY() / height) * width;
        float newY = (event.getX() / width) * height;
        event.setLocation(newX, newY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            boolean onInterceptTouchEvent = super.onInterceptTouchEvent(getIntercamboXY(event));
            // The second swap restores the shared event's original coordinates after the base
            // pager has read it.
            getIntercamboXY(event);

            return onInterceptTouchEvent;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(getIntercamboXY(event));
    }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // A page more than one position away is hidden. Within range, the X translation
            // cancels the pager's own slide, and Y moves the page by one page height per position.
            // At position 0.5 on a page 2000 tall, the page drops 1000.
            if (position < -1) {
                page.setAlpha(0);
            } else if (position <= 1) {
                page.setAlpha(1);
                page.setTranslationX(page.getWidth() * -position);

                float yPosition = position * page.getHeight();
                page.setTranslationY(yPosition);
            } else {
                page.setAlpha(0);
            }
        }
    }

}
