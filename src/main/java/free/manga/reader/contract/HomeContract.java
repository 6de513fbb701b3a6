/*
 * Five no-argument callbacks for loading progress, data updates and slider setup.
 */
package free.manga.reader.contract;

public interface HomeContract {
    void initProcess();

    void completeData();

    void completeSlider();

    void updateData();

    void intSlider();

}
