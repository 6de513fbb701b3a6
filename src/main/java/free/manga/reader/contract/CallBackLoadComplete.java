/*
 * Declares one no-argument callback, loadComplete, for implementers to handle.
 */
package free.manga.reader.contract;

public interface CallBackLoadComplete {
    void loadComplete();
}
