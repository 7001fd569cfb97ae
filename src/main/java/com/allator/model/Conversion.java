/*
 * Flattens a JSON object, or a map of mixed values, into a map from keys to strings.
 */
package com.allator.model;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Conversion {

    public static HashMap<String, String> toHashMap(JSONObject object)   {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            // If getString throws a JSONException, the stack trace is printed and the key is still
            // put, mapped to null.
            String value = null;
            try {
                value = object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            map.put(key, value);
        }
        return map;
    }
    public static HashMap<String, String> toHashMap(HashMap<String, Object> hash)   {
        HashMap<String, String> map = new HashMap<>();
        // Only String, Integer, Double, Float and Boolean values are kept, with booleans stored as
        // "1" or "0"; keys holding null or any other type are dropped. For example {a=3, b=true,
        // c=[x]} gives {a="3", b="1"}.
        for(String key: hash.keySet() ){
            if (hash.get(key) instanceof String) map.put(key,(String) hash.get(key));
            else if (hash.get(key) instanceof Integer) map.put(key,Integer.toString((Integer) hash.get(key)));
            else if (hash.get(key) instanceof Double) map.put(key,Double.toString((Double) hash.get(key)));
            else if (hash.get(key) instanceof Float) map.put(key,Float.toString((Float) hash.get(key)));
            else if (hash.get(key) instanceof Boolean) map.put(key,(Boolean) hash.get(key)?"1":"0");
        }
        return map;
    }

}
