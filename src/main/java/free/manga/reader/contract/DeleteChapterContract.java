/*
 * Callbacks bracketing chapter deletion; the finish callback reports success as a boolean.
 */
package free.manga.reader.contract;

public interface DeleteChapterContract {
    void showDeleteChap();

    void completeDeleteChap(boolean isSuccess);
}
