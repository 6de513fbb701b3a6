/*
 * Callbacks for chapter taps and download requests, each given a position and chapter, plus
 * thumbnail loading start and finish.
 */
package free.manga.reader.contract;

import free.manga.reader.model.MyChapter;

public interface ChapterContract {
    void onClickChapter(int position, MyChapter myChapter);
    void onDownloadChapter(int position, MyChapter myChapter);
    void showLoadingThumb();
    void completeLoadThumb(MyChapter myChapter);
}
