/*
 * Checks the chat store through DatabaseRecruterEmployee and DatabaseHelp on the application
 * context. Both write to one store and tell their rows apart by a type column, so counts and reads
 * stay within one type while the room list spans both. The tests cover new rows on insert,
 * newest-first paging with a limit, unread counts per room, one latest row per room, and a full
 * wipe through DatabaseCreation.delete.
 */
package com.allator.model.databases;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;

import com.allator.model.databases.chat.DatabaseHelp;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The chat store's rules that the chat jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseChatTest {
    /**
     * Robolectric gives each test a new application, so each test starts on an empty store.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * A minimal row with no _id and "r1" as sender; the room id, text, date and read flag vary per
     * test.
     */
    private static HashMap<String, String> ligne(String idRoom, String msg, String date, String isRead) {
        HashMap<String, String> hash = new HashMap<>();
        hash.put("id_room", idRoom);
        hash.put("msg", msg);
        hash.put("date", date);
        hash.put("is_read", isRead);
        hash.put("id_sender", "r1");
        return hash;
    }

    /**
     * The map from getLastInfoTchat carries the row's _id and an unknown key, yet inserting it
     * still adds a new row with a new id, and the unknown column does not stop the insert.
     */
    @Test
    public void insertEntryMakesANewRowEvenFromARowThatHoldsItsId() {
        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(context, null);
        db.insertEntry(ligne("r1", "bonjour", "2026-01-01 10:00:00", "1"));
        HashMap<String, String> derniere = db.getLastInfoTchat("id_room", "r1");
        derniere.put("msg", "suite");
        derniere.put("colonne_inconnue", "x");

        long id = db.insertEntry(derniere);

        assertNotEquals(Long.parseLong(derniere.get("_id")), id);
        assertEquals("suite", db.getLastInfoTchat("id_room", "r1").get("msg"));
        // The helper fills the type column itself, "recruter_employee" for this class; an unknown
        // room gives an empty map, not null.
        assertEquals("recruter_employee", db.getLastInfoTchat("id_room", "r1").get("type"));
        assertTrue(db.getLastInfoTchat("id_room", "inconnue").isEmpty());
    }

    /**
     * Inserted out of date order (02, 01, 03) with a limit of 2: the cursor sorts by date, not by
     * insertion, giving "trois" then "deux" and leaving out "un" and room r2.
     */
    @Test
    public void getMessageAfterIdGivesTheNewestRowsFirstWithinTheLimit() {
        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(context, null);
        db.insertEntry(ligne("r1", "deux", "2026-01-02 10:00:00", "1"));
        db.insertEntry(ligne("r1", "un", "2026-01-01 10:00:00", "1"));
        db.insertEntry(ligne("r1", "trois", "2026-01-03 10:00:00", "1"));
        db.insertEntry(ligne("r2", "autre salon", "2026-01-04 10:00:00", "1"));

        Cursor cursor = db.getMessageAfterId("id_room", "r1", 2);

        assertEquals(2, cursor.getCount());
        cursor.moveToNext();
        assertEquals("trois", cursor.getString(cursor.getColumnIndexOrThrow("msg")));
        cursor.moveToNext();
        assertEquals("deux", cursor.getString(cursor.getColumnIndexOrThrow("msg")));
    }

    @Test
    public void getCountUnreadCountsOnlyTheUnreadRowsOfItsRoom() {
        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(context, null);
        db.insertEntry(ligne("r1", "lu", "2026-01-01 10:00:00", "1"));
        db.insertEntry(ligne("r1", "non lu", "2026-01-02 10:00:00", "0"));
        db.insertEntry(ligne("r2", "non lu ailleurs", "2026-01-03 10:00:00", "0"));
        new DatabaseHelp(context, null).insertEntry(ligne("r1", "même id, autre type", "2026-01-03 10:00:00", "0"));

        // Of four unread-or-read rows, only one is both unread, in r1 and of this type; the help
        // row with the same room id is not counted.
        assertEquals(1, db.getCountUnread("id_room", "r1"));
    }

    @Test
    public void getLastMessageChatRoomGivesOneRowPerRoomAcrossBothTypes() {
        DatabaseRecruterEmployee re = new DatabaseRecruterEmployee(context, null);
        DatabaseHelp help = new DatabaseHelp(context, null);
        help.insertEntry(ligne(DatabaseCreation.IDROOMHELP, "aide", "2026-01-01 10:00:00", "1"));
        re.insertEntry(ligne("r1", "a", "2026-01-02 10:00:00", "1"));
        re.insertEntry(ligne("r1", "b", "2026-01-04 10:00:00", "1"));
        re.insertEntry(ligne("r2", "c", "2026-01-03 10:00:00", "1"));

        Cursor cursor = re.getLastMessageChatRoom(null);

        // Three rooms give three rows, ordered by their latest date: r1 (01-04), r2 (01-03), then
        // the help room (01-01).
        assertEquals(3, cursor.getCount());
        String[] attendus = {"recruter_employee/r1", "recruter_employee/r2", "help/" + DatabaseCreation.IDROOMHELP};
        for (String attendu : attendus) {
            cursor.moveToNext();
            assertEquals(attendu, cursor.getString(cursor.getColumnIndexOrThrow("type")) + "/" + cursor.getString(cursor.getColumnIndexOrThrow("id_room")));
        }
    }

    @Test
    public void deleteLeavesAnEmptyStore() {
        DatabaseRecruterEmployee db = new DatabaseRecruterEmployee(context, null);
        db.insertEntry(ligne("r1", "bonjour", "2026-01-01 10:00:00", "0"));
        // The database is opened before the wipe; afterward new helpers of both types find it
        // empty.
        DatabaseCreation creation = new DatabaseCreation(context);
        creation.getWritableDatabase();

        creation.delete(context);

        assertTrue(new DatabaseRecruterEmployee(context, null).getLastInfoTchat("id_room", "r1").isEmpty());
        assertEquals(0, new DatabaseHelp(context, null).getLastMessageChatRoom(null).getCount());
    }
}
