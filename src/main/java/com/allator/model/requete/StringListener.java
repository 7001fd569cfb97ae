package com.allator.model.requete;

/**
 * listener for a get StringRequest to server
 */

public interface StringListener {
    /**
     * Receives the body text as delivered, with no JSON parsing.
     */
    void onStringReceived(String string);
}
