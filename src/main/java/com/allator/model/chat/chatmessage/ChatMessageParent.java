/*
 * Base chat message filled from one row of a chat cursor: id, sender, text, formatted date, sender
 * first name and sending state, plus whether the session user is the sender. ListeMessage later
 * sets isFirstMessageFromSender and shouldDisplayDate by comparing neighbouring messages.
 */
package com.allator.model.chat.chatmessage;

import android.database.Cursor;

import com.allator.MainActivity;
import com.allator.model.Date;
import com.allator.model.SessionManager;

public class ChatMessageParent {
    public String id;
    public String content;
    public String idSender;
    public String date;
    public String prenomSender;
    public boolean isSent;
    public boolean isSending;
    public boolean isTheUser;
    /**
     * Static, so it is shared by all messages and overwritten with the session's user id each time
     * a message is built.
     */
    private static String idCurrentUser;
    public boolean isFromSameTeam = false;
    public boolean isFirstMessageFromSender;
    public boolean shouldDisplayDate = true;

    public ChatMessageParent (MainActivity mainActivity, Cursor cursor) {
        // Any failure, such as a missing column, is only logged; fields not yet read keep their
        // defaults (null or false) and the object is still created.
        try {
            idCurrentUser = SessionManager.getSession(mainActivity).getIdUser();
            this.id = cursor.getString( cursor.getColumnIndexOrThrow("_id") );
            this.idSender = cursor.getString( cursor.getColumnIndexOrThrow("id_sender") );
            this.content = cursor.getString( cursor.getColumnIndexOrThrow("msg") );
            this.date = Date.getDateChat(mainActivity, cursor.getString(cursor.getColumnIndexOrThrow("date")));
            this.prenomSender = cursor.getString( cursor.getColumnIndexOrThrow("prenom_sender") );
            // The "is_sent" column drives both flags: "1" sets isSent, "2" sets isSending, and any
            // other value leaves both false.
            this.isSent = cursor.getString( cursor.getColumnIndexOrThrow("is_sent") ).equals("1");
            this.isSending = cursor.getString( cursor.getColumnIndexOrThrow("is_sent") ).equals("2");
            this.isTheUser = this.idSender.equals(idCurrentUser);
        } catch (Exception e){
            com.allator.model.Error.logError("error chat message parrent",e.toString());
        }
    }
}
