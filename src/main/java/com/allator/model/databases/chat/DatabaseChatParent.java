package com.allator.model.databases.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.allator.MainActivity;
import com.allator.model.databases.DatabaseCreation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of one chat type in the chat table. Newest means the latest date, then the latest
 * inserted. Column names come from the code, values are bound as parameters.
 */
public class DatabaseChatParent {
    private static final List<String> COLUMNS = Arrays.asList(DatabaseCreation.COLUMNS);
    private static final String NEWEST_FIRST = "date DESC, _id DESC";

    protected String type;
    private DatabaseCreation databaseCreation;

    /**
     * The database is opened on first use. activity may be null.
     */
    public DatabaseChatParent(Context context, String type, MainActivity activity) {
        this.type = type;
        this.databaseCreation = new DatabaseCreation(context);
    }

    private SQLiteDatabase getDatabase() {
        return databaseCreation.getWritableDatabase();
    }

    /**
     * Only the keys that are columns, "_id" aside, are kept; "type" is this store's type.
     */
    private ContentValues toValues(HashMap<String, String> hash) {
        ContentValues values = new ContentValues();
        for (String key : hash.keySet()) {
            if (COLUMNS.contains(key) && !key.equals("_id")) values.put(key, hash.get(key));
        }
        values.put("type", type);
        return values;
    }

    /**
     * Always a new row; returns its id.
     */
    public long insertEntry(HashMap<String, String> hash) {
        return getDatabase().insert(DatabaseCreation.TABLE_CHAT, null, toValues(hash));
    }

    /**
     * Updates the row whose idColumn holds hash.get(idColumn) with the other columns of hash.
     */
    public void updateEntry(String idColumn, HashMap<String, String> hash) {
        getDatabase().update(DatabaseCreation.TABLE_CHAT, toValues(hash), idColumn + " = ? AND type = ?",
                new String[]{hash.get(idColumn), type});
    }

    public void deleteEntry(String column, String value) {
        getDatabase().delete(DatabaseCreation.TABLE_CHAT, column + " = ? AND type = ?", new String[]{value, type});
    }

    /**
     * The newest row whose column holds value, as a map; empty when there is none.
     */
    public HashMap<String, String> getLastInfoTchat(String column, String value) {
        HashMap<String, String> hash = new HashMap<>();
        Cursor cursor = getNewest(column, value, 1);
        if (cursor.moveToFirst()) {
            for (String name : cursor.getColumnNames()) {
                hash.put(name, cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        cursor.close();
        return hash;
    }

    /**
     * The newest limit rows whose column holds value, newest first, to be shown: all those rows
     * become read.
     */
    public Cursor getMessageAfterId(String column, String value, int limit) {
        ContentValues read = new ContentValues();
        read.put("is_read", "1");
        getDatabase().update(DatabaseCreation.TABLE_CHAT, read, column + " = ? AND type = ?", new String[]{value, type});
        return getNewest(column, value, limit);
    }

    private Cursor getNewest(String column, String value, int limit) {
        return getDatabase().rawQuery("SELECT * FROM " + DatabaseCreation.TABLE_CHAT + " WHERE " + column
                + " = ? AND type = ? ORDER BY " + NEWEST_FIRST + " LIMIT ?", new String[]{value, type, String.valueOf(limit)});
    }

    public int getCountUnread(String column, String value) {
        return (int) DatabaseUtils.queryNumEntries(getDatabase(), DatabaseCreation.TABLE_CHAT,
                column + " = ? AND type = ? AND is_read = ?", new String[]{value, type, "0"});
    }

    /**
     * One row (type, id_room) per room of any type, the room with the newest row first.
     */
    public Cursor getLastMessageChatRoom(MainActivity activity) {
        return getDatabase().rawQuery("SELECT type, id_room FROM " + DatabaseCreation.TABLE_CHAT
                + " GROUP BY type, id_room ORDER BY MAX(date) DESC, MAX(_id) DESC", null);
    }
}
