/*
 * Exercises the Category tab of MainActivity in VI, the DetailCategoryActivity it opens, and the
 * label rules of CategoryAdapter and GenreAdapter. The first test goes from tapping the first
 * genre, through the started intent, to a detail list. That list fills to 12 items, refuses an
 * offline scroll, then loads to 13 once online. The labels helpers bind every adapter position to
 * a fresh holder and read tvName, so label checks don't depend on which rows a RecyclerView has
 * laid out.
 */
package free.manga.reader.fragment;

import static free.manga.reader.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import free.manga.reader.MainActivity;
import free.manga.reader.R;
import free.manga.reader.TestSupport;
import free.manga.reader.activities.DetailCategoryActivity;
import free.manga.reader.adapter.CategoryAdapter;
import free.manga.reader.adapter.GenreAdapter;
import free.manga.reader.model.LangCode;
import free.manga.reader.model.MyCategory;
import free.manga.reader.utils.AppConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Category tab, its labels, and the paged stories of a tapped category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {
    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** Category tab in VI: translated labels, a tap opens the category's stories, scrolling loads page 2 once online. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void categoryTabShowsVietnameseLabelsAndTapOpensThePagedStories() {
        // A static assignment, made before the activity is built, so the tab sees VI when it is
        // created.
        AppConstant.langCode = LangCode.VI;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_category);
        // The Category tab's fragment is registered under tag "1".
        View tab = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        RecyclerView rvGenre = tab.findViewById(R.id.rvGenre);
        idleUntil(() -> rvGenre.getAdapter() != null && rvGenre.getChildCount() > 0);
        assertEquals(View.VISIBLE, tab.getVisibility());
        assertEquals(Arrays.asList("Hành động", "Phiêu lưu", "Hài", "Kịch", "Ảo mộng", "Lãng mạn", "Kinh dị",
                "Võ thuật", "Cuôc sống", "Viễn tưởng"), labels(rvGenre));

        // The first label maps back to the untranslated genre "Action" in the intent, with the
        // language passed as "VI".
        rvGenre.getChildAt(0).performClick();
        Intent next = TestSupport.nextStarted(DetailCategoryActivity.class);
        assertEquals("Action", ((MyCategory) next.getSerializableExtra("genre")).getName());
        assertEquals("VI", next.getStringExtra("lang_code"));
        DetailCategoryActivity detail = Robolectric.buildActivity(DetailCategoryActivity.class, next).setup().get();
        RecyclerView rvManga = detail.findViewById(R.id.rvManga);
        // The loading bar is taken as the third child of rvManga's parent; the id assertion guards
        // that layout position.
        View pb = ((ViewGroup) rvManga.getParent()).getChildAt(2);
        assertEquals(R.id.pbLoading, pb.getId());
        loaded(detail, pb, 12);
        idleUntil(() -> rvManga.getChildCount() > 0);
        TestSupport.connected(false);
        // While offline, scrolling to the end shows the no-connection toast and leaves pb_more
        // hidden.
        rvManga.scrollBy(0, 10_000);
        assertEquals("Không có kết nối mạng", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.pb_more).getVisibility());
        TestSupport.connected(true);
        // Scrolling up and back down makes the end of the list reached anew, so the online retry
        // can load more.
        rvManga.scrollBy(0, -10_000);
        rvManga.scrollBy(0, 10_000);
        // 13 means exactly one item was added to the 12 of the first page; the full list below
        // fixes its order.
        loaded(detail, pb, 13);
        assertEquals(Arrays.asList("Vua Bếp Thiên Hạ", "Vua Hải Tặc Nhí", "Kiếm Khách Giang Hồ", "Vua Cờ Tướng",
                "Vua Trò Chơi", "Vua Sư Tử Núi Xanh", "Vua Quyền Anh", "Vua Rồng Lửa", "Vua Bóng Rổ",
                "Hiệp Sĩ Rồng Đen", "Thiếu Lâm Tự Truyền Kỳ", "Đội Cứu Hộ Biển Xanh", "Người Máy Tí Hon"),
                labels(rvManga));
    }

    /** Labels: translated for VI/QQ, raw for EN, the first matching genre wins, no match keeps the name. */
    @Test
    public void labelsFollowTheSourceAndTheFirstMatchingGenre() {
        List<MyCategory> list = new ArrayList<>();
        for (String name : new String[]{"Action Adventure", "Sci-fi Romance", "Webtoon", "action"}) {
            MyCategory c = new MyCategory();
            c.setName(name);
            list.add(c);
        }
        // Action Adventure expects Hành động. Sci-fi Romance expects Lãng mạn, the label that
        // comes before Viễn tưởng in the tab's order at 262. Webtoon matches nothing and keeps its
        // name, and lowercase action is kept as written.
        List<String> vi = Arrays.asList("Hành động", "Lãng mạn", "Webtoon", "action");
        List<String> raw = Arrays.asList("Action Adventure", "Sci-fi Romance", "Webtoon", "action");
        assertEquals(vi, labels(new CategoryAdapter(RuntimeEnvironment.getApplication(), list, null, "VI")));
        // QQ is expected to translate exactly like VI, while EN shows the raw names.
        assertEquals(vi, labels(new CategoryAdapter(RuntimeEnvironment.getApplication(), list, null, "QQ")));
        assertEquals(raw, labels(new CategoryAdapter(RuntimeEnvironment.getApplication(), list, null, "EN")));
        assertEquals(vi, labels(new GenreAdapter(RuntimeEnvironment.getApplication(), list, null, "VI")));
        assertEquals(raw, labels(new GenreAdapter(RuntimeEnvironment.getApplication(), list, null, "EN")));
    }

    /**
     * Waits until both progress bars are gone and the adapter holds exactly count items, so a
     * partial page does not pass.
     */
    private static void loaded(DetailCategoryActivity detail, View pb, int count) {
        RecyclerView rv = detail.findViewById(R.id.rvManga);
        idleUntil(() -> pb.getVisibility() == View.GONE
                && detail.findViewById(R.id.pb_more).getVisibility() == View.GONE
                && rv.getAdapter().getItemCount() == count);
    }

    private static List<String> labels(RecyclerView rv) {
        return labels(rv.getAdapter());
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> labels(RecyclerView.Adapter adapter) {
        // The parent only serves inflation; it never holds the views. Every holder is created with
        // view type 0.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }
}
