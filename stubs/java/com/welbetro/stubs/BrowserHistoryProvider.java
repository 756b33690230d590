/*
 * Stand-in for the browser's history provider (authority "browser"), which SDK 35 no longer has:
 * Browser.BOOKMARKS_URI answers from an in-memory SQLite table. Device registers it.
 */
package com.welbetro.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Browser;

public class BrowserHistoryProvider extends ContentProvider {

	private static final String TABLE = "bookmarks";
	private SQLiteDatabase database;

	@Override
	public boolean onCreate() {
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, " + Browser.BookmarkColumns.TITLE
				+ " TEXT, " + Browser.BookmarkColumns.URL + " TEXT, " + Browser.BookmarkColumns.BOOKMARK + " INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, database.insert(TABLE, null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return database.delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return database.update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
