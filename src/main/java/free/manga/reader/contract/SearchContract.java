/*
 * Callbacks marking the start and finish of history search loading.
 */
package free.manga.reader.contract;

public interface SearchContract {
    void showLoadHistorySearch();
    void completeGetHistorySearch();
}
