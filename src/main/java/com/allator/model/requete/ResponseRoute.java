package com.allator.model.requete;

import org.json.JSONObject;

/**
 * listener for a Json response from server
 */
public interface ResponseRoute {
    /**
     * In Router this also receives error bodies that parse as JSON, so callers tell success from
     * failure by the "answer" field.
     */
    void onResponseJSON(JSONObject msg);
}
