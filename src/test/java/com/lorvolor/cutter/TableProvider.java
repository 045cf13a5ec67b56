/*
 * Fake content provider for tests that keeps rows in one in-memory SQLite table named t and serves
 * an authority's resolver calls from it. register builds the table from a column list and hooks it
 * into Robolectric's resolver; tests fill it with add, and the app then reads or changes it
 * through normal resolver calls, whose uri is ignored except for a trailing row id.
 */
package com.lorvolor.cutter;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's part in tests: one SQLite table behind an authority (MediaStore, contacts). */
public class TableProvider extends ContentProvider {

    /**
     * create(null) gives an in-memory database that lives only as long as this object.
     */
    final SQLiteDatabase db = SQLiteDatabase.create(null);

    private TableProvider(String columns) {
        db.execSQL("CREATE TABLE t (_id INTEGER PRIMARY KEY, " + columns + ")");
    }

    static TableProvider register(String authority, String columns) {
        TableProvider provider = new TableProvider(columns);
        ShadowContentResolver.registerProviderInternal(authority, provider);
        return provider;
    }

    static TableProvider media() {
        return register("media", "_data, _display_name, _size, duration, is_music, is_ringtone, is_notification, is_alarm, title, mime_type");
    }

    /**
     * Takes column, value pairs and stores every value as its string, e.g. add("_size", 5) puts
     * "5"; an odd count throws. Returns the new _id, or -1 if the insert fails.
     */
    long add(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        return db.insert("t", null, values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // a row's own uri ends in its id
        if (uri.getLastPathSegment().matches("\\d+"))
            selection = "_id=" + uri.getLastPathSegment();
        return db.query("t", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("t", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("t", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("t", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
