package free.manga.reader.model;

/**
 * Three kinds of saved-story lists: favorites, history and downloads.
 */
public enum LibraryType {
    FAVORITE,
    HISTORY,
    DOWNLOAD
}
