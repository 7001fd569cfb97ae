/*
 * Turns a JSON array into a Mission array of the same length, one entry per element in order; each
 * element must be a JSON object.
 */
package com.allator.model;

import android.content.Context;

import org.json.JSONArray;

public class Missions {

    public static Mission[] getMissions(Context context,JSONArray jsonArray) {
        Mission [] missions=new Mission[jsonArray.length()];
        for (int i=0;i<jsonArray.length();i++) {
            missions[i]=new Mission(context,jsonArray.optJSONObject(i));
        }
        return missions;
    }
}
