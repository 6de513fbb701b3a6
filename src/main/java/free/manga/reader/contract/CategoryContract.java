/*
 * Two no-argument callbacks marking the start and end of genre processing.
 */
package free.manga.reader.contract;

public interface CategoryContract {
    void initProcessGenre();
    void completeGenre();
}
