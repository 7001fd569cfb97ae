package com.allator.model.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allator.Config;
import com.allator.MainActivity;
import com.allator.R;

/**
 * The app's database: one chat table for the rows of every room, of every chat type.
 */
public class DatabaseCreation extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "allator.db";
    public static final String TABLE_CHAT = "chat";
    public static final String[] COLUMNS = {"_id", "type", "id_room", "id_sender", "prenom_sender", "nom_sender",
            "id_recruter", "prenom_recruter", "msg", "date", "is_sent", "is_read"};
    /**
     * id_room of the help room, the only room of type "help".
     */
    public static final String IDROOMHELP = "0";

    public DatabaseCreation(Context context) {
        super(context, DATABASE_NAME, null, Config.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_CHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, id_room TEXT, "
                + "id_sender TEXT, prenom_sender TEXT, nom_sender TEXT, id_recruter TEXT, prenom_recruter TEXT, "
                + "msg TEXT, date TEXT, is_sent TEXT, is_read TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        onCreate(db);
    }

    /**
     * Drops the whole database; the next open creates it empty.
     */
    public void delete(Context context) {
        close();
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Writes the help room's presentation row.
     */
    public static void insertHelpMessage(SQLiteDatabase db, MainActivity activity) {
        ContentValues values = new ContentValues();
        values.put("type", "help");
        values.put("id_room", IDROOMHELP);
        values.put("id_sender", Config.IDUSERPRESENTATION);
        values.put("msg", activity.getString(R.string.helppresentation));
        values.put("date", "1900-01-01 00:00:00");
        values.put("is_read", "1");
        values.put("is_sent", Config.MESSAGEISENT);
        db.insert(TABLE_CHAT, null, values);
    }
}
