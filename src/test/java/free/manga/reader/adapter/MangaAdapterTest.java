/*
 * Checks MangaAdapter's selection mode in a RecyclerView of three stories, A, B and C, inside a
 * bare Activity. The adapter's callbacks record open, long-press and choose events into one list,
 * and the long-press callback also calls notifyDataSetChanged through a one-element array, because
 * the lambda is written before the adapter exists. shown reads a row's check-area visibility and
 * checkbox state, and touch dispatches a raw touch event to a row.
 */
package free.manga.reader.adapter;

import static android.os.Looper.getMainLooper;
import static free.manga.reader.TestSupport.idleUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.model.MyStory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MangaAdapterTest {
    /**
     * Set by the test before shown is used.
     */
    private RecyclerView list;

    /**
     * Returns [check area visible, checkbox checked] for the child at that index.
     */
    private List<Boolean> shown(int position) {
        View row = list.getChildAt(position);
        return asList(row.findViewById(R.id.rl_check).getVisibility() == View.VISIBLE,
                ((CheckBox) row.findViewById(R.id.cb_item)).isChecked());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /** A held press enters selection mode with that story chosen; taps then toggle choices; cancel leaves the mode. */
    @Test
    public void longPressSelectsAndTapsToggleUntilCancelled() {
        String base = TestSupport.server();
        List<MyStory> stories = new ArrayList<>();
        for (String name : new String[] {"A", "B", "C"}) {
            MyStory story = new MyStory();
            // Ids 101, 102 and 103, taken from the list size before each add.
            story.setId(101 + stories.size());
            story.setName(name);
            story.setImage(base + "images/red.png");
            story.setStatus(0);
            stories.add(story);
        }
        List<String> events = new ArrayList<>();
        MangaAdapter[] adapter = new MangaAdapter[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter[0] = new MangaAdapter(activity, stories, (position, story, view) -> events.add("open " + story.getName()),
                story -> {
                    events.add("long " + story.getName());
                    adapter[0].notifyDataSetChanged();
                }, () -> events.add("choose"), true);
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter[0]);
        activity.setContentView(list);
        // Waits until all three rows are laid out, so getChildAt finds them.
        idleUntil(() -> list.getChildCount() == 3);

        // Outside selection mode a tap opens the story (event "open B") and shows no check area.
        list.getChildAt(1).performClick();
        assertEquals(asList(false, false), shown(1));
        // A held press: DOWN, one second of main-looper time, then UP, long enough to count as a
        // long press.
        touch(list.getChildAt(0), MotionEvent.ACTION_DOWN);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list.getChildAt(0), MotionEvent.ACTION_UP);
        // After the long press every row shows its check area, and only the pressed row is
        // checked; the redraw comes from notifyDataSetChanged in the callback.
        idleUntil(() -> list.getChildAt(1).findViewById(R.id.rl_check).getVisibility() == View.VISIBLE);
        assertTrue(adapter[0].isCheckLongClick());
        assertTrue(stories.get(0).isChoose());
        assertEquals(asList(true, true), shown(0));
        assertEquals(asList(true, false), shown(1));
        // In selection mode taps toggle the choice instead of opening: B becomes chosen and A
        // unchosen.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertEquals(asList(false, true, false), asList(stories.get(0).isChoose(), stories.get(1).isChoose(), stories.get(2).isChoose()));
        assertEquals(asList(true, false), shown(0));
        assertEquals(asList(true, true), shown(1));
        // Three "choose" events: one after the long press and one for each of the two taps.
        assertEquals(asList("open B", "long A", "choose", "choose", "choose"), events);

        // Cancelling leaves selection mode and clears the choices, so the next tap opens a story
        // again.
        adapter[0].onCancelChoose();
        idleUntil(() -> list.getChildAt(1).findViewById(R.id.rl_check).getVisibility() == View.GONE);
        assertFalse(adapter[0].isCheckLongClick());
        assertFalse(stories.get(1).isChoose());
        list.getChildAt(2).performClick();
        assertEquals("open C", events.get(events.size() - 1));
    }
}
