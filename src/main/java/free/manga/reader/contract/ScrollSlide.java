/*
 * One callback receiving the index of the slide scrolled to.
 */
package free.manga.reader.contract;

public interface ScrollSlide {
    void onScrollSlide(int index);
}
