package free.manga.reader.model;

import java.io.Serializable;

/**
 * One chapter of a story as the content server lists it. The field names are the JSON keys; the
 * last three fields are local state of the chapter list and not part of the server's data.
 */
public class MyChapter implements Serializable {
    private Integer id;
    private String name;
    private String link;
    /**
     * Time of the last update, in epoch seconds.
     */
    private long update;
    private boolean downloaded;
    private boolean loading;
    /**
     * Folder of the downloaded pages, or null when the chapter is not downloaded.
     */
    private String pathLocal;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }

    public long getUpdate() {
        return update;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public String getPathLocal() {
        return pathLocal;
    }

    public void setPathLocal(String pathLocal) {
        this.pathLocal = pathLocal;
    }
}
