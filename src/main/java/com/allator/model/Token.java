/*
 * Reads the FCM token stored in the session and, when one exists, writes it back, logs it and
 * sends it to the server as the "token" parameter of Router.updateFcmToken. The server's response
 * is ignored.
 */
package com.allator.model;

import com.allator.MainActivity;
import com.allator.model.requete.DuringTaskDo;
import com.allator.model.requete.ResponseRoute;
import com.allator.model.requete.Router;

import java.util.HashMap;

import org.json.JSONObject;

public class Token {
    public static void  register(MainActivity activity){
        String token = SessionManager.getSession(activity).getFcmToken();
        SessionManager session = SessionManager.getSession(activity);
        // With no stored token, nothing is logged or sent.
        if (token != null) {
            session.setFcmToken(token);
            Error.logError("token fcm session",session.getFcmToken() );
            HashMap<String, Object> parameters = new HashMap<String,Object>();
            parameters.put("token", token);
            Router.updateFcmToken
                    .withParameters(parameters)
                    .duringTaskDo(DuringTaskDo.nothing)
                    .execute(activity, new ResponseRoute() {
                        @Override
                        public void onResponseJSON(JSONObject response) {
                        }
                    });
        }
    }
}
