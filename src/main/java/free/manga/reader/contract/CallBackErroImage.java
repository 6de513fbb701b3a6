/*
 * Declares one no-argument callback, onLoadErroImage, for implementers to handle.
 */
package free.manga.reader.contract;

public interface CallBackErroImage {
    void onLoadErroImage();
}
