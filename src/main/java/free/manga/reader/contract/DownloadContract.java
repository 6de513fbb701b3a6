/*
 * Declares the same four methods as ChapterContract: chapter tap, chapter download, thumbnail
 * loading start and finish.
 */
package free.manga.reader.contract;

import free.manga.reader.model.MyChapter;

public interface DownloadContract {
    void onClickChapter(int position, MyChapter myChapter);
    void onDownloadChapter(int position, MyChapter myChapter);
    void showLoadingThumb();
    void completeLoadThumb(MyChapter myChapter);
}
