package com.rallerio.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Android's part of a pick in the tests and the example: a document provider with one text
 * document named "notes"; its bytes are registered with ShadowContentResolver.registerInputStream.
 */
public class DocumentProvider extends ContentProvider {

    public static final Uri DOCUMENT = Uri.parse("content://docs/document/7");

    @Override public boolean onCreate() { return true; }

    /**
     * Every query returns this one row, whatever the uri, projection or selection.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // Size 5 matches the five bytes of "hello" that the tests register for DOCUMENT.
        cursor.addRow(new Object[]{"notes", 5});
        return cursor;
    }

    @Override public String getType(Uri uri) { return "text/plain"; }

    /**
     * Writes change nothing: insert gives null, and delete and update report zero rows.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
