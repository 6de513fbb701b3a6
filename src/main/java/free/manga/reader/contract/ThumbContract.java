/*
 * One callback receiving the tapped thumbnail's position.
 */
package free.manga.reader.contract;

public interface ThumbContract {
    void clickThumb(int position);
}
