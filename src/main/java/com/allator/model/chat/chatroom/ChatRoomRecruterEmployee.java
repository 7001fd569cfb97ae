package com.allator.model.chat.chatroom;

import com.allator.model.databases.chat.DatabaseRecruterEmployee;

public class ChatRoomRecruterEmployee extends ChatRoom {


    /**
     * Constructor
     *
     * @param idRoom        the id of the chat room
     * @param db            the database in which the chat room must be link
     */
    public ChatRoomRecruterEmployee(String idRoom, DatabaseRecruterEmployee db) {
        super(idRoom, db);
    }

    /**
     * Unread messages of this room, counted in the DatabaseRecruterEmployee passed in.
     */
    @Override
    public int getCount(){
        return this.db.getCountUnread("id_room",this.idRoom);
    }
}
