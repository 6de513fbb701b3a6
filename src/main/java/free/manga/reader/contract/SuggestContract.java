/*
 * Callbacks marking the start of a suggestion request and its response.
 */
package free.manga.reader.contract;

public interface SuggestContract {
    void showProgressSuggest();
    void showResponseSuggest();
}
