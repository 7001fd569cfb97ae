/*
 * Walks a path of keys through nested JSON objects and returns either the object at the end or a
 * string leaf, with "unknown" as the fallback.
 */
package com.allator.model;

import org.json.JSONObject;

public class JSONTools {
    /**
     * An empty path returns json itself, and any missing step returns null.
     */
    public static JSONObject getJSON(JSONObject json,String[] listeParameters) {
        JSONObject j=json;
        for (int i=0;i<listeParameters.length;i++) {
            String p=listeParameters[i];
            j=j.optJSONObject(p);
            if (j==null) { return null; }
        }
        return j;
    }

    /**
     * All keys but the last select nested objects, and the last key is read as a string. Path [a,
     * b] on {a:{b:"x"}} gives "x", and on {a:1} gives "unknown". The path must hold at least one
     * key.
     */
    public static String getStr(JSONObject json,String[] listeParameters) {
        JSONObject j=json;
        for (int i=0;i<listeParameters.length-1;i++) {
            String p=listeParameters[i];
            j=j.optJSONObject(p);
            if (j==null) {return "unknown";}
        }
        return j.optString(listeParameters[listeParameters.length-1], "unknown");
    }
}
