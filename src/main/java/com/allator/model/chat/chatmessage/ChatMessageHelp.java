/*
 * Help-chat message built from a cursor row; each construction marks it as not from the same team
 * and replaces the shared static db with a new DatabaseHelp.
 */
package com.allator.model.chat.chatmessage;

import android.database.Cursor;

import com.allator.MainActivity;
import com.allator.model.databases.chat.DatabaseHelp;

public class ChatMessageHelp extends ChatMessageParent {

    public static DatabaseHelp db;

    public ChatMessageHelp (MainActivity mainActivity, Cursor cursor){
        super(mainActivity,cursor);
        isFromSameTeam = false;
        db = new DatabaseHelp(mainActivity,mainActivity);
    }
}
