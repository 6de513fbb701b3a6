/*
 * One callback receiving the MyStory that was long-pressed.
 */
package free.manga.reader.contract;

import free.manga.reader.model.MyStory;

public interface LongClickManga {
    void onLongClickManga(MyStory myStory);

}
