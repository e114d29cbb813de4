/*
 * Stand-in for the device calendar, which this machine lacks: a content provider for
 * CalendarContract's calendars, events and reminders, kept in an in-memory SQLite database with one
 * calendar. A run that needs it registers it under CalendarContract.AUTHORITY.
 */
package com.velvarix.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Keeps calendars, events and reminders as plain tables in an in-memory SQLite database made on
 * creation, holding one calendar; unlike the device calendar, it checks no calendar permissions,
 * deletes rows outright and answers null as the type of every uri.
 */
public class CalendarProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, dtstart INTEGER,"
                + " dtend INTEGER, eventTimezone TEXT, eventLocation TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        db.execSQL("INSERT INTO calendars (name) VALUES ('Kalendarz')");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * A uri that ends with a row id selects that row alone.
     */
    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String selection(Uri uri, String selection) {
        return isRow(uri) ? "_id = ?" : selection;
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        return isRow(uri) ? new String[] {uri.getLastPathSegment()} : selectionArgs;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
