/*
 * Stores three lists of MyStory records in one SQLite database: favorites, reading history and
 * downloads, with each table keyed by the story link. Write methods copy MyStory fields into
 * ContentValues, then insert, update or delete by link. Read methods walk a cursor and rebuild
 * MyStory objects, and the has/get helpers look up a single link. Every method opens the database
 * for its own call, and most close it before returning. Read failures are caught and returned as
 * empty lists, false or null.
 */
package free.manga.reader.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import free.manga.reader.model.MyStory;
import free.manga.reader.utils.AppConstant;
import free.manga.reader.utils.AppUtil;

import java.util.ArrayList;

public class DBApp extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade, which only re-runs onCreate.
     */
    private static final String DATABASE_NAME = "MangaComic.db";
    private static final int DB_VERSION = 1;

    /**
     * Every column named in this group also appears in both the history table and the download
     * table.
     */
    private static final String TABLE_FAVORITE = "tblFavorite";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_LINK = "link";
    private static final String COLUMN_THUMB = "thumb";
    private static final String COLUMN_TOTAL_CHAPTER = "total_chapter";
    private static final String COLUMN_LANGUAGE = "type_manga";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_KIND = "kind";
    private static final String COLUMN_CONTENT = "content";
    private static final String COLUMN_AUTHOR = "author";
    private static final String COLUMN_STATUS = "status";

    /**
     * These columns belong only to the history table, except date_create, which the download table
     * also uses.
     */
    private static final String TABLE_HISTORY = "tblHistory";
    private static final String COLUMN_DATE_CREATE = "date_create";
    private static final String COLUMN_CHAPTER_RECENT = "chapter_recent";
    private static final String COLUMN_CHAPTER_CURRENT_RECENT = "chapter_current_recent";
    private static final String COLUMN_PAGE_INDEX = "page_index";

    private static final String TABLE_DOWNLOAD = "tblDownload";
    /**
     * This column exists only in the download table and holds the downloaded-chapter value as
     * text.
     */
    private static final String COLUMN_CHAP_DOWNLOAD = "chap_download";


    public DBApp(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Lets a caller choose a different file name, cursor factory or version than the defaults
     * above.
     */
    public DBApp(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // link is the primary key, so a story appears at most once per table, and a second insert
        // with the same link is rejected rather than replacing the row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVORITE + "(" +
                COLUMN_LINK + " Text PRIMARY KEY, " +
                COLUMN_NAME + " Text, " +
                COLUMN_THUMB + " Text, " +
                COLUMN_TOTAL_CHAPTER + " Text, " +
                COLUMN_KIND + " Text," +
                COLUMN_ID + " Integer," +
                COLUMN_CONTENT + " Text," +
                COLUMN_AUTHOR + " Text," +
                COLUMN_STATUS + " Integer," +
                COLUMN_LANGUAGE + " Text " +
                ")");
        // The language column is declared Integer here and in the download table but Text in
        // favorites; every reader still reads it with getString.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + "(" +
                COLUMN_LINK + " Text PRIMARY KEY, " +
                COLUMN_KIND + " Text," +
                COLUMN_ID + " Integer," +
                COLUMN_CONTENT + " Text," +
                COLUMN_AUTHOR + " Text," +
                COLUMN_STATUS + " Integer," +
                COLUMN_NAME + " Text, " +
                COLUMN_THUMB + " Text, " +
                COLUMN_TOTAL_CHAPTER + " Text, " +
                COLUMN_LANGUAGE + " Integer, " +
                COLUMN_DATE_CREATE + " Text, " +
                COLUMN_CHAPTER_RECENT + " Text, " +
                COLUMN_CHAPTER_CURRENT_RECENT + " Text, " +
                COLUMN_PAGE_INDEX + " Integer" + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOWNLOAD + "(" +
                COLUMN_LINK + " Text PRIMARY KEY, " +
                COLUMN_NAME + " Text, " +
                COLUMN_THUMB + " Text, " +
                COLUMN_TOTAL_CHAPTER + " Text," +
                COLUMN_LANGUAGE + " Integer, " +
                COLUMN_DATE_CREATE + " Text, " +
                COLUMN_CHAP_DOWNLOAD + " Text," +
                COLUMN_ID + " Integer," +
                COLUMN_KIND + " Text" + ","+
                COLUMN_CONTENT + " Text,"+
                COLUMN_AUTHOR + " Text,"+
                COLUMN_STATUS + " Integer"+
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion != oldVersion) {
            onCreate(db);
        }
    }

    /**
     * Returns true only when a new row was written. SQLiteDatabase.insert returns -1 on failure,
     * including when the link is already a favorite.
     */
    public boolean addFavorite(MyStory myStory) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LINK, myStory.getLink());
        contentValues.put(COLUMN_ID, myStory.getId());
        contentValues.put(COLUMN_NAME, myStory.getName());
        contentValues.put(COLUMN_THUMB, myStory.getImage());
        contentValues.put(COLUMN_TOTAL_CHAPTER, myStory.getChap());
        // The language is taken from the global AppConstant.langCode at call time, not from
        // myStory, and is stored as its string form.
        contentValues.put(COLUMN_LANGUAGE, String.valueOf(AppConstant.langCode));
        contentValues.put(COLUMN_CONTENT, myStory.getContent());
        contentValues.put(COLUMN_KIND, myStory.getKind());
        contentValues.put(COLUMN_AUTHOR, myStory.getAuthor());
        contentValues.put(COLUMN_STATUS, myStory.getStatus());
        long result = sqLiteDatabase.insert(TABLE_FAVORITE, null, contentValues);
        sqLiteDatabase.close();
        return result != -1;
    }

    /**
     * Deleting a link that has no row is a no-op.
     */
    public void deleteFavorite(String link) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_FAVORITE, COLUMN_LINK + "=?", new String[]{link});
        sqLiteDatabase.close();
    }

    /**
     * Removes the history row for this link; nothing happens if there is none.
     */
    public void deleteHistory(String link) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_HISTORY, COLUMN_LINK + "=?", new String[]{link});
        sqLiteDatabase.close();
    }

    /**
     * A null where clause deletes every row in the table.
     */
    public void deleteAllFavorite() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_FAVORITE, null, null);
        sqLiteDatabase.close();
    }

    /**
     * Returns every favorite as a new MyStory. The list is empty when the table is empty, and
     * holds only the rows read so far if an exception stops the loop.
     */
    public ArrayList<MyStory> getFavorite() {
        ArrayList<MyStory> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            // There is no ORDER BY, so rows come back in whatever order SQLite scans them.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_FAVORITE, null);
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
                // runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MyStory myStory = new MyStory();
                    myStory.setLink(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                    myStory.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                    myStory.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
                    myStory.setChap(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_CHAPTER)));
                    myStory.setLangCode(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
                    myStory.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    myStory.setKind(cursor.getString(cursor.getColumnIndex(COLUMN_KIND)));
                    myStory.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                    myStory.setAuthor(cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR)));
                    myStory.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
                    arrayList.add(myStory);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * True only if a row with this link exists and the stored link passes AppUtil.noEmpty; false
     * on any exception.
     */
    public boolean hasFav(String keyValue) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String condition = COLUMN_LINK + "=?";
            Cursor cursor = sqLiteDatabase.query(TABLE_FAVORITE, new String[]{COLUMN_LINK}, condition, new String[]{keyValue},
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                boolean result = !cursor.isAfterLast() && AppUtil.noEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                cursor.close();
                return result;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Always returns true, whatever insert does. Because link is the primary key, an existing
     * history entry is not replaced here; updateHistory and updateRecent change existing rows.
     */
    public boolean inserHistory(MyStory myStory) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LINK, myStory.getLink());
        contentValues.put(COLUMN_NAME, myStory.getName());
        contentValues.put(COLUMN_THUMB, myStory.getImage());
        contentValues.put(COLUMN_TOTAL_CHAPTER, myStory.getChap());
        contentValues.put(COLUMN_LANGUAGE, String.valueOf(AppConstant.langCode));
        // The date text is stored as given; getAlltblHistory sorts on it.
        contentValues.put(COLUMN_DATE_CREATE, myStory.getDateTime());
        contentValues.put(COLUMN_CHAPTER_RECENT, myStory.getChapterRecent());
        contentValues.put(COLUMN_CHAPTER_CURRENT_RECENT, myStory.getChapterCurrentRecent());
        contentValues.put(COLUMN_PAGE_INDEX, myStory.getPageIndex());
        contentValues.put(COLUMN_ID, myStory.getId());
        contentValues.put(COLUMN_KIND, myStory.getKind());
        contentValues.put(COLUMN_STATUS, myStory.getStatus());
        contentValues.put(COLUMN_AUTHOR, myStory.getAuthor());
        contentValues.put(COLUMN_CONTENT, myStory.getContent());
        sqLiteDatabase.insert(TABLE_HISTORY, null, contentValues);
        sqLiteDatabase.close();
        return true;
    }

    /**
     * Clears the whole history table.
     */
    public void deleteAllHistory() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_HISTORY, null, null);
        sqLiteDatabase.close();
    }

    /**
     * Refreshes only date, id and chapter_recent for the row matching myStory's link. The current
     * chapter and page index are left as set by updateRecent, and no row changes if the link has
     * no entry.
     */
    public void updateHistory(MyStory myStory) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_DATE_CREATE, myStory.getDateTime());
        contentValues.put(COLUMN_ID, myStory.getId());
        contentValues.put(COLUMN_CHAPTER_RECENT, myStory.getChapterRecent());
        contentValues.put(COLUMN_CHAPTER_RECENT, myStory.getChapterRecent());
        sqLiteDatabase.update(TABLE_HISTORY, contentValues, COLUMN_LINK + "=?", new String[]{myStory.getLink()});
        sqLiteDatabase.close();
    }

    /**
     * Records where reading stopped for one history entry: the current chapter and the page index
     * within it. No row changes if linkKey has no history entry.
     */
    public void updateRecent(String linkKey, String chapterCurrent, int itemIndex) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CHAPTER_CURRENT_RECENT, chapterCurrent);
        contentValues.put(COLUMN_PAGE_INDEX, itemIndex);
        sqLiteDatabase.update(TABLE_HISTORY, contentValues, COLUMN_LINK + "=?", new String[]{linkKey});
        sqLiteDatabase.close();
    }

    /**
     * Returns all history, newest date_create first. The sort compares the stored text character
     * by character, since the column is declared Text.
     */
    public ArrayList<MyStory> getAlltblHistory() {
        ArrayList<MyStory> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            // Unlike getFavorite, this query orders rows, so the list order follows date_create.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_HISTORY + " ORDER BY " + COLUMN_DATE_CREATE + " DESC", null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MyStory myStory = new MyStory();
                    myStory.setLink(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                    myStory.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                    myStory.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
                    myStory.setChap(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_CHAPTER)));
                    myStory.setLangCode(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
                    myStory.setDateTime(cursor.getString(cursor.getColumnIndex(COLUMN_DATE_CREATE)));
                    myStory.setChapterRecent(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_RECENT)));
                    myStory.setChapterCurrentRecent(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_CURRENT_RECENT)));
                    myStory.setPageIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_INDEX)));
                    myStory.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    myStory.setKind(cursor.getString(cursor.getColumnIndex(COLUMN_KIND)));
                    myStory.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
                    myStory.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                    myStory.setAuthor(cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR)));
                    arrayList.add(myStory);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        } catch (Exception e) {

        }
        return arrayList;
    }

    /**
     * Same check as hasFav, applied to the history table: true only for an existing row with a
     * non-empty link.
     */
    public boolean hasHistory(String keyValue) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String condition = COLUMN_LINK + "=?";
            Cursor cursor = sqLiteDatabase.query(TABLE_HISTORY, new String[]{COLUMN_LINK}, condition, new String[]{keyValue},
                    null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                boolean result = !cursor.isAfterLast() && AppUtil.noEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                cursor.close();
                return result;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns the chapter_recent column, not chapter_current_recent, for this link. The result is
     * null when there is no row, the stored value is null, or an exception occurs.
     */
    public String getChapCurrent(String linkKey) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String condition = COLUMN_LINK + "=?";
            Cursor cursor = sqLiteDatabase.query(TABLE_HISTORY, new String[]{COLUMN_CHAPTER_RECENT}, condition, new String[]{linkKey},
                    null, null, null, null);
            if (cursor != null) {
                // Stays null if the cursor has no row.
                String valueCurrent = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    valueCurrent = cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_RECENT));
                }
                cursor.close();
                return valueCurrent;
            }
        } catch (Exception E) {

        }
        return null;
    }

    /**
     * Loads one history entry. Only the nine fields set below are filled; id, kind, status,
     * content and author keep MyStory's defaults. Returns null only when an exception occurs.
     */
    public MyStory getHistoryByLink(String link) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_HISTORY + " WHERE " + COLUMN_LINK + "=?", new String[]{link});
            // The object is created before the lookup, so a missing link still returns a non-null
            // MyStory with unset fields rather than null.
            MyStory myStory = new MyStory();
            if (cursor != null) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    myStory.setLink(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                    myStory.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                    myStory.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
                    myStory.setChap(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_CHAPTER)));
                    myStory.setLangCode(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
                    myStory.setDateTime(cursor.getString(cursor.getColumnIndex(COLUMN_DATE_CREATE)));
                    myStory.setChapterRecent(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_RECENT)));
                    myStory.setChapterCurrentRecent(cursor.getString(cursor.getColumnIndex(COLUMN_CHAPTER_CURRENT_RECENT)));
                    myStory.setPageIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_PAGE_INDEX)));
                }
                cursor.close();
            }
            sqLiteDatabase.close();
            // Logs the result, including the empty object returned for a missing link.
            AppUtil.logView("manga: "+myStory);
            return myStory;
        } catch (Exception e) {
            AppUtil.logView("ERROR: "+e.toString());
        }
        return null;
    }

    /**
     * Always returns true; the result of insert is not checked, so a duplicate link leaves the
     * existing download row unchanged.
     */
    public boolean addDownload(MyStory myStory) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_LINK, myStory.getLink());
        contentValues.put(COLUMN_NAME, myStory.getName());
        contentValues.put(COLUMN_THUMB, myStory.getImage());
        contentValues.put(COLUMN_TOTAL_CHAPTER, myStory.getChap());
        contentValues.put(COLUMN_LANGUAGE, String.valueOf(AppConstant.langCode));
        contentValues.put(COLUMN_DATE_CREATE, myStory.getDateTime());
        contentValues.put(COLUMN_CHAP_DOWNLOAD, myStory.getChapDownload());
        contentValues.put(COLUMN_ID, myStory.getId());
        contentValues.put(COLUMN_KIND, myStory.getKind());
        contentValues.put(COLUMN_CONTENT, myStory.getContent());
        contentValues.put(COLUMN_AUTHOR, myStory.getAuthor());
        contentValues.put(COLUMN_STATUS, myStory.getStatus());
        sqLiteDatabase.insert(TABLE_DOWNLOAD, null, contentValues);
        sqLiteDatabase.close();
        return true;
    }

    /**
     * Changes only the downloaded-chapter value and the date for the row with myStory's link; the
     * other columns keep their values from addDownload.
     */
    public void updateDownload(MyStory myStory) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_CHAP_DOWNLOAD, myStory.getChapDownload());
        contentValues.put(COLUMN_DATE_CREATE, myStory.getDateTime());
        sqLiteDatabase.update(TABLE_DOWNLOAD, contentValues, COLUMN_LINK + "=?", new String[]{myStory.getLink()});
        sqLiteDatabase.close();
    }

    /**
     * Returns all downloads, newest date_create text first, with the same swallowed-error
     * behaviour as the other list readers.
     */
    public ArrayList<MyStory> getAllDownload() {
        ArrayList<MyStory> arrayList = new ArrayList<>();
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_DOWNLOAD + " ORDER BY " + COLUMN_DATE_CREATE + " DESC",
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MyStory myStory = new MyStory();
                    myStory.setLink(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                    myStory.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
                    myStory.setImage(cursor.getString(cursor.getColumnIndex(COLUMN_THUMB)));
                    myStory.setChap(cursor.getString(cursor.getColumnIndex(COLUMN_TOTAL_CHAPTER)));
                    myStory.setLangCode(cursor.getString(cursor.getColumnIndex(COLUMN_LANGUAGE)));
                    myStory.setDateTime(cursor.getString(cursor.getColumnIndex(COLUMN_DATE_CREATE)));
                    myStory.setChapDownload(cursor.getString(cursor.getColumnIndex(COLUMN_CHAP_DOWNLOAD)));
                    myStory.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    myStory.setKind(cursor.getString(cursor.getColumnIndex(COLUMN_KIND)));
                    myStory.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
                    myStory.setStatus(cursor.getInt(cursor.getColumnIndex(COLUMN_STATUS)));
                    myStory.setAuthor(cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR)));
                    arrayList.add(myStory);
                    cursor.moveToNext();
                }
                cursor.close();
            }
            sqLiteDatabase.close();
        } catch (Exception e) {

        }
        return arrayList;
    }

    /**
     * Deletes the download row for this link; nothing happens if there is none.
     */
    public void deleteStoryDownloaded(String keyValue) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_DOWNLOAD, COLUMN_LINK + "=?", new String[]{keyValue});
        sqLiteDatabase.close();
    }

    /**
     * Same existence check as hasFav, applied to the download table.
     */
    public boolean hasDownload(String keyValue) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String condition = COLUMN_LINK + "=?";
            Cursor cursor = sqLiteDatabase.query(TABLE_DOWNLOAD, new String[]{COLUMN_LINK}, condition,
                    new String[]{keyValue}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                boolean result = !cursor.isAfterLast() && AppUtil.noEmpty(cursor.getString(cursor.getColumnIndex(COLUMN_LINK)));
                cursor.close();
                return result;
            }
        } catch (Exception E) {

        }
        return false;

    }

    /**
     * Returns the chap_download text for this link, or null when there is no row, the value is
     * null, or an error occurs.
     */
    public String getChapDownload(String linkKey) {
        try {
            SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
            String condition = COLUMN_LINK + "=?";
            Cursor cursor = sqLiteDatabase.query(TABLE_DOWNLOAD, new String[]{COLUMN_CHAP_DOWNLOAD}, condition, new String[]{linkKey}, null,
                    null, null, null);
            if (cursor != null) {
                String valueCurrent = null;
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    valueCurrent = cursor.getString(cursor.getColumnIndex(COLUMN_CHAP_DOWNLOAD));
                }
                cursor.close();
                return valueCurrent;
            }
        } catch (Exception E) {

        }
        return null;
    }

    /**
     * Clears the whole download table in one statement.
     */
    public void deleteAllDownload() {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        sqLiteDatabase.delete(TABLE_DOWNLOAD, null, null);
        sqLiteDatabase.close();
    }

}
