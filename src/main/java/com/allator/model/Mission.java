/*
 * Holds one mission read from a server JSON object: its text fields as strings, its category
 * resolved by code, and a liked flag.
 */
package com.allator.model;

import android.content.Context;

import org.json.JSONObject;

public class Mission {
    public String id_mission;
    public String descriptif_court;
    public String descriptif_long;
    public String valeur;
    public Category category;
    public Boolean isLiked;

    Mission(Context context, JSONObject json) {
        // optString gives an empty string for a missing key, so these fields are never null; an
        // unknown id_category leaves category null.
        this.id_mission=json.optString("id");
        this.descriptif_court=json.optString("descriptif_court");
        this.descriptif_long=json.optString("descriptif_long");
        this.valeur=json.optString("valeur");
        this.category=Category.getCategory(context,json.optString("id_category"));
        // Only a value that reads as "1" counts as liked, so an integer 1 does and true does not.
        if (json.optString("is_liked").equals("1")) isLiked=true;
        else isLiked=false;
    }

    @Override
    public String toString() {
        String retour="[id_mission:"+id_mission+",descriptif_court:"+descriptif_court+",descriptif_long:"+descriptif_long+",valeur:"+valeur+"]";
        return retour;
    }

}
