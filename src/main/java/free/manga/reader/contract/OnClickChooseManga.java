/*
 * Declares one no-argument callback, onClickChooseManga, for implementers to handle.
 */
package free.manga.reader.contract;

public interface OnClickChooseManga {
    void onClickChooseManga();
}
