/*
 * Builds chat room lists from the cursor returned by DatabaseChatParent.getLastMessageChatRoom,
 * creating one room per row. The row's "type" column picks the subclass, and each room gets its
 * own new database helper. getListChatRoom keeps recruter_employee and help rows;
 * getListChatRoomRE keeps only recruter_employee rows.
 */
package com.allator.model.chat.chatroom;

import android.database.Cursor;

import com.allator.MainActivity;
import com.allator.model.databases.chat.DatabaseChatParent;
import com.allator.model.databases.chat.DatabaseHelp;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;

import java.util.ArrayList;

public class ListChatRooms {
    public static ArrayList<ChatRoom> getListChatRoom(MainActivity mainActivity){
        ArrayList<ChatRoom> listChatRooms = new ArrayList<>();
        // The DatabaseChatParent is created here only to run the query that lists rooms.
        Cursor cursor = new DatabaseChatParent(mainActivity, "PEU IMPORTE", null).getLastMessageChatRoom(mainActivity);
        while (cursor.moveToNext()) {
            // get type tchat
            String type = cursor.getString( cursor.getColumnIndexOrThrow("type") );
            // Rows with any other type are skipped; a null type makes the string switch throw.
            switch (type) {
                case "recruter_employee":
                    listChatRooms.add(new ChatRoomRecruterEmployee(cursor.getString( cursor.getColumnIndexOrThrow( "id_room" ) ), new DatabaseRecruterEmployee(mainActivity, mainActivity)));
                    break;
                case "help":
                    listChatRooms.add(new ChatRoomHelp(cursor.getString( cursor.getColumnIndexOrThrow( "id_room" ) ), new DatabaseHelp(mainActivity, mainActivity)));
                    break;
                default:
                    break;
            }
        }
        // Closed once all rows are read; each room has already loaded its own data through its own
        // database helper.
        cursor.close();
        return listChatRooms;
    }


    public static ArrayList<ChatRoomRecruterEmployee> getListChatRoomRE(MainActivity mainActivity){
        ArrayList<ChatRoomRecruterEmployee> listChatRooms = new ArrayList<>();
        Cursor cursor = new DatabaseChatParent(mainActivity, "PEU IMPORTE", null).getLastMessageChatRoom(mainActivity);
        while (cursor.moveToNext()) {
            // get type tchat
            String type = cursor.getString( cursor.getColumnIndexOrThrow("type") );
            // Help rows fall through without adding a room, so only recruiter–employee rooms are
            // returned.
            switch (type) {
                case "recruter_employee":
                    listChatRooms.add(new ChatRoomRecruterEmployee(cursor.getString( cursor.getColumnIndexOrThrow( "id_room" ) ), new DatabaseRecruterEmployee(mainActivity, mainActivity)));
                    break;
                case "help":
                    break;
                default:
                    break;
            }
        }
        cursor.close();
        return listChatRooms;
    }

}
