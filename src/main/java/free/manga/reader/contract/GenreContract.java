/*
 * One callback receiving the tapped genre's position and MyCategory.
 */
package free.manga.reader.contract;

import free.manga.reader.model.MyCategory;

public interface GenreContract {
    void onClickGenre(int position, MyCategory myCategory);
}
