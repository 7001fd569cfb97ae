/*
 * Fetches from the server the notifications recorded since the session's last sync date and
 * replays each one locally. syncNotifs sends that date as the "date" parameter through
 * Router.syncNotifs with tryToRelog. When the answer is "OK", it walks the "contents" array and
 * passes each entry to notif. notif turns the entry into a string map and hands it to
 * ProcessReceivedData.process. It then moves the session's last date to the entry's "date" and
 * broadcasts a local "pushNotification" intent carrying the map.
 */
package com.allator.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.allator.model.fcm.ProcessReceivedData;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncNotifs {
    public static void syncNotifs(final Context context){
        HashMap<String, Object> parameters = new HashMap<String,Object>();
        parameters.put("date", SessionManager.getSession(context).getLastDate());
        Router.syncNotifs.duringTaskDo(DuringTaskDo.nothing).withParameters(parameters).tryToRelog(context, new ResponseRoute() {
            @Override
            public void onResponseJSON(JSONObject response) {
                // Any answer other than "OK" is ignored, so nothing is processed and the stored
                // last date stays where it was.
                switch (response.optString("answer")) {
                    case "OK":
                        // get the json array
                        JSONArray notifications = response.optJSONArray("contents");
                        for( int i = 0 ; i < notifications.length() ; i ++ ){
                            notif(context, notifications.optJSONObject(i));
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The session date is overwritten once per entry, so after the loop it holds the "date" of the
     * last entry in the array.
     */
    private static void notif(Context context, JSONObject notification){
        // traduct json in hashmap
        HashMap<String, String> data = Conversion.toHashMap(notification);
        // store an treat data
        ProcessReceivedData.process(context, data);
        //update lastDate synchronization
        SessionManager.getSession(context).setLastDate(data.get("date"));
        // generate a local notification to let the other activities of the app know
        Intent pushNotification = new Intent("pushNotification");
        Bundle bundel = new Bundle();
        // The map travels as a Serializable extra under the key "data", which is where receivers
        // of "pushNotification" read it from.
        bundel.putSerializable("data", data);
        pushNotification.putExtras(bundel);
        // broadcast the notification
        LocalBroadcastManager.getInstance(context).sendBroadcast(pushNotification);
    }
}
