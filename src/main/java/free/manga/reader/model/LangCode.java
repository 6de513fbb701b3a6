package free.manga.reader.model;

/**
 * Three language codes; RetrofitInterface has separate _EN and _QQ variants of most endpoints.
 */
public enum LangCode {
    // English
    EN,
    // Vietnamese
    VI,
    QQ,
}
