package free.manga.reader.model;

/**
 * Fixed set of genre constants; values() and ordinal() follow this declaration order, so adding a
 * constant mid-list shifts every later ordinal.
 */
public enum GenreVIUtil {
    Action,
    Adult,
    Adventure,
    Comedy,
    Comic,
    Drama,
    Fantasy,
    Bender,
    Harem,
    Historical,
    Horror,
    Magic,
    Martial,
    Mature,
    Mecha,
    Military,
    Mystery,
    One,
    Psychological,
    Romance,
    School,
    Sci,
    Seinen,
    Shounen,
    Slice,
    Smut,
    Sports,
    Supernatural,
    Tragedy,
    Webtoon
}
