/*
 * Maps each content URI to a table through one UriMatcher and runs the call on SQLite. Directory
 * URIs act on the whole table. Item URIs add an _id = ? condition to the caller's selection, with
 * the id taken from the path. table(), where() and args() all read the same match code, so they
 * agree on the table and the row. DatabaseHelper creates the schema on the first open.
 */
package com.lorvator.quote.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stores jokes and categories in SQLite, at the URIs of JokesContract. A row inserted with an _id
 * already stored replaces it.
 */
public class JokesProvider extends ContentProvider {

    /**
     * Array order fixes the match codes: jokes gets 0 and 1, categories gets 2 and 3.
     */
    private static final String[] TABLES = {"jokes", "categories"};

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Even codes are directories, odd ones items; code / 2 indexes TABLES.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(JokesContract.AUTHORITY, TABLES[i], 2 * i);
            MATCHER.addURI(JokesContract.AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // CONFLICT_REPLACE removes any row with the same _id before inserting, which is how
        // AddListAction overwrites stored models.
        long id = mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // Appending the new row id to a directory URI yields that row's item URI.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // On a directory URI with no selection, every row is deleted; this is PutListAction's
        // clearing step.
        return mHelper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                args(uri, selectionArgs));
    }

    private static String table(Uri uri) {
        // An unmatched URI throws here. Because table() is evaluated before where() and args(),
        // NO_MATCH never reaches them.
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // For example, a URI ending in categories/5 matches code 3, and 3 / 2 is 1, the categories
        // table.
        return TABLES[code / 2];
    }

    private static boolean isItem(Uri uri) {
        return MATCHER.match(uri) % 2 == 1;
    }

    private static String where(Uri uri, String selection) {
        // concatenateWhere joins a caller selection and the id condition with AND; with no
        // selection, only the id condition is left.
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id = ?") : selection;
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        // The id from the last path segment is appended after the caller's arguments, matching the
        // ? that where() placed last.
        return isItem(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "jokes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names are the keys that Category and LikeJoke write. Both user flags
            // default to 0, so a fresh row is neither liked nor disliked.
            db.execSQL("CREATE TABLE jokes (_id INTEGER PRIMARY KEY, created_at INTEGER, content TEXT,"
                    + " catalog_category_id INTEGER, likes_count INTEGER, dislikes_count INTEGER, rating INTEGER,"
                    + " liked_by_current_user INTEGER DEFAULT 0, disliked_by_current_user INTEGER DEFAULT 0,"
                    + " website_url TEXT, author TEXT)");
            db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
