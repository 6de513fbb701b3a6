/*
 * Start and finish callbacks, where finish takes an int code, plus processData, which maps a
 * result string to an int.
 */
package free.manga.reader.contract;

public interface DetailMangaContract {
    void initProcess();
    void completeData(int code);

    int processData(String result);
}
