package free.manga.reader.model;

/**
 * One page of a chapter: the address of its picture, or a file path for a downloaded page.
 */
public class MyImage {
    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
