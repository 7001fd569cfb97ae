package com.allator.model.chat.chatroom;

import com.allator.model.databases.chat.DatabaseChatParent;

import java.util.HashMap;

/**
 * Chat room summary whose constructor loads the room's last info from the given database by
 * "id_room" and keeps its date and message. getCount returns 0 here; subclasses return the room's
 * unread count.
 */
public class ChatRoom {
    public String lastDate;
    public String lastMessageString;
    public String idRoom;
    public String urlPhoto;
    public HashMap<String,String> lastInfoTchat;
    public DatabaseChatParent db;

    ChatRoom(String idRoom, DatabaseChatParent db){
        try {
            this.idRoom = idRoom;
            this.lastInfoTchat = db.getLastInfoTchat("id_room", idRoom);
            this.db = db;
            this.lastDate = this.lastInfoTchat.get("date");
            this.lastMessageString = this.lastInfoTchat.get("msg");
        }catch (Exception e){
            com.allator.model.Error.logError("error chat room parent",e.toString());
        }
    }

    public int getCount(){
        return 0;
    }

}
