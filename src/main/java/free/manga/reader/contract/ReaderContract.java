/*
 * Three no-argument callbacks: start processing, data complete and data updated.
 */
package free.manga.reader.contract;

public interface ReaderContract {
    void initProcess();
    void completeData();
    void updateData();
}
