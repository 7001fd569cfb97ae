/*
 * Sorts a notification payload by its "type" key and writes the result into the local chat table
 * through a new store object on each call, with no activity.
 */
package com.allator.model.fcm;

import android.content.Context;

import com.allator.controller.ChargementDonneesFragment;
import com.allator.model.databases.DatabaseCreation;
import com.allator.model.databases.chat.DatabaseHelp;
import com.allator.model.databases.chat.DatabaseRecruterEmployee;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Stores what a notification carries, before it is broadcast: "chat" the message (unread, sent),
 * "match" the new recruiter room, "delete_re" removes that room; "update" stores nothing.
 */
public class ProcessReceivedData {

    public static void process(Context context, HashMap<String, String> data) {
        // A payload without a "type" key makes this switch throw NullPointerException.
        switch (data.get("type")) {
            case "chat": {
                // A copy, so the caller's map keeps its values; toValues later drops keys that are
                // not columns.
                HashMap<String, String> hash = new HashMap<>(data);
                hash.put("is_read", "0");
                hash.put("is_sent", "1");
                // A "chat" value other than these two stores nothing.
                if ("help".equals(data.get("chat"))) {
                    hash.put("id_room", DatabaseCreation.IDROOMHELP);
                    new DatabaseHelp(context, null).insertEntry(hash);
                } else if ("recruter_employee".equals(data.get("chat"))) {
                    // Recruiter rooms are keyed by the recruiter's id, so later reads and deletes
                    // find the message under that room.
                    hash.put("id_room", data.get("id_recruter"));
                    new DatabaseRecruterEmployee(context, null).insertEntry(hash);
                }
                break;
            }
            case "match": {
                // The whole string map becomes the JSON object that insertNewRoomRE reads.
                ChargementDonneesFragment.insertNewRoomRE(context, new JSONObject(data));
                break;
            }
            case "delete_re": {
                // Removes every recruter_employee row of that room, since deleteEntry matches the
                // column value and the type.
                new DatabaseRecruterEmployee(context, null).deleteEntry("id_room", data.get("id_recruter"));
                break;
            }
            default:
                break;
        }
    }
}
