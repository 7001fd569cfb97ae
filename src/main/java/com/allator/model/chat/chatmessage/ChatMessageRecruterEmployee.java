/*
 * Recruiter–employee chat message built from a cursor row; each construction marks it as not from
 * the same team and replaces the shared static db with a new DatabaseRecruterEmployee.
 */
package com.allator.model.chat.chatmessage;

import android.database.Cursor;

import com.allator.MainActivity;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;

public class ChatMessageRecruterEmployee extends ChatMessageParent {

    public static DatabaseRecruterEmployee db;

    public ChatMessageRecruterEmployee (MainActivity mainActivity,Cursor cursor){
        super(mainActivity,cursor);
        isFromSameTeam = false;
        db = new DatabaseRecruterEmployee(mainActivity,mainActivity);
    }
}
