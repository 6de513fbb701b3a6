package free.manga.reader.model;

import java.io.Serializable;

/**
 * Serializable data holder for one story and the element type of every story list that
 * RetrofitInterface returns; it has only fields with getters and setters and no other logic.
 * Reference fields stay null until set, while pageIndex and trend start at 0 and choose at false,
 * so callers must handle null for the boxed and String fields.
 */
public class MyStory implements Serializable {
    private String name;
    private String thumb;
    private String link;
    private String chap;
    private String langCode;
    private String dateTime;
    private String chapterRecent;
    private String chapterCurrentRecent;
    /**
     * Primitive, so a story that was never given a page index reports 0 rather than null.
     */
    private int pageIndex;
    private String chapDownload;
    /**
     * Boxed, so getId returns null until setId runs; setId takes an int and therefore cannot clear
     * the field back to null.
     */
    private Integer id;
    private String image;
    private String content;
    /**
     * Genre names joined with " - ".
     */
    private String kind;
    private String author;
    /**
     * 1 for a completed story, 0 for one still running.
     */
    private Integer status;
    /**
     * Has no setter, so it keeps 0 unless filled by reflection-based deserialization.
     */
    private int trend;
    /**
     * Selection mark of the bookcase lists; not part of the server's data.
     */
    private boolean choose;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getChap() {
        return chap;
    }

    public void setChap(String chap) {
        this.chap = chap;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public String getChapterRecent() {
        return chapterRecent;
    }

    public void setChapterRecent(String chapterRecent) {
        this.chapterRecent = chapterRecent;
    }

    public String getChapterCurrentRecent() {
        return chapterCurrentRecent;
    }

    public void setChapterCurrentRecent(String chapterCurrentRecent) {
        this.chapterCurrentRecent = chapterCurrentRecent;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getChapDownload() {
        return chapDownload;
    }

    public void setChapDownload(String chapDownload) {
        this.chapDownload = chapDownload;
    }

    /**
     * Unboxing this result into an int when id was never set throws NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns null, not 0, for a story whose status was never set, so comparing it as an int
     * without a null check throws NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTrend() {
        return trend;
    }

    public boolean isChoose() {
        return choose;
    }

    /**
     * Changes only the local selection mark and touches no other field.
     */
    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
