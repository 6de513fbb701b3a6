/*
 * One click callback receiving position, MyStory and the clicked View.
 */
package free.manga.reader.contract;

import android.view.View;

import free.manga.reader.model.MyStory;

public interface MangaContract {
    void onClickManga(int position, MyStory myStory, View view);
}
