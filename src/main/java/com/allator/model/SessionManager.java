/*
 * Persists session and sync data in one private SharedPreferences file through a process-wide
 * singleton: login state, LinkedIn identifiers, user id, preferred categories, push token state,
 * cookies and the last sync time. The first getSession call fixes the context and opens the
 * preferences. Every setter writes through one shared editor and commits at once, so the value is
 * on disk when the setter returns.
 */
package com.allator.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SessionManager {

        public static final String LAST_DATE="last_sync_good";
        public static final String CATS_PREF="cats_pref";
    public static final String FCM_TOKEN="fcm_token";
    public static final String IS_FCM_TOKEN_SENT="is_fcm_sent";
    public static final String COOKIES="cookies";
    public static final String ISLOGGED = "is_logged";
    public static final String IDLINKEDIN = "id_linkedin";
    public static final String ACCESSLINKEDIN = "access_token_linkedin";
    public static final String ID_USER = "id_user";

        private static final String PREF_NAME = "OASTUDENT";
        /**
         * Static, so these belong to the process rather than to an instance; the constructor sets
         * them, and getSession runs it at most once.
         */
        private static SharedPreferences pref;
        private static SessionManager session;
        static SharedPreferences.Editor editor;
        Context _context;

        private SessionManager(Context context) {
            this._context = context;
            pref = _context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            editor = pref.edit();
        }

        /**
         * Synchronized so that concurrent first calls create a single instance; the context passed
         * to later calls is ignored.
         */
        public static synchronized SessionManager getSession(Context context) {
            if (session == null) session = new SessionManager(context);
            return session;

        }

    public void setLastDate(String dateUtc) {
        editor.putString(LAST_DATE, dateUtc);
        editor.commit();
    }
    /**
     * Falls back to a fixed timestamp string when no sync time has been stored.
     */
    public String getLastDate() {
        return pref.getString(LAST_DATE, "2000-11-27 20:48:11");
    }

    public void setIsLogged(Boolean isLogged) {
        editor.putBoolean(ISLOGGED, isLogged);
        editor.commit();
    }
    public Boolean getIsLogged() {
        return pref.getBoolean(ISLOGGED, false);
    }
    public void setIdLinkedIn(String id_linkedin) {
        editor.putString(IDLINKEDIN, id_linkedin);
        editor.commit();
    }
    public String getIdLinkedIn() {
        return pref.getString(IDLINKEDIN, null);
    }
    public void setLinkedInToken(String accessToken) {
        editor.putString(ACCESSLINKEDIN, accessToken);
        editor.commit();
    }
    public String getLinkedInToken() {
        return pref.getString(ACCESSLINKEDIN, null);
    }
    public void setIdUser(String id) {
        editor.putString(ID_USER, id);
        editor.commit();
    }
    public String getIdUser() {
        return pref.getString(ID_USER, null);
    }
    public void setCats(Set<String> cats) {
        editor.putStringSet(CATS_PREF, cats);
        editor.commit();
    }
    /**
     * Returns null, not an empty set, when no categories have been saved.
     */
    public Set<String> getCats() {
        return pref.getStringSet(CATS_PREF, null);
    }
    public void setFcmToken(String token) {
        editor.putString(FCM_TOKEN, token);
        editor.commit();
    }
    public String getFcmToken() {
        return pref.getString(FCM_TOKEN,null);
    }
    /**
     * Records whether the push token was sent; isTokenSent reads the value back.
     */
    public void isSentToken(boolean isSent) {
        editor.putBoolean(IS_FCM_TOKEN_SENT, isSent);
        editor.commit();
    }
    public boolean isTokenSent() {
        return pref.getBoolean(IS_FCM_TOKEN_SENT,false);
    }

    /**
     * Adds one cookie to the stored set; adding a string that is already there leaves the set
     * unchanged.
     */
    public void addCookies(String cookie) {
            // A copy: the stored set must not change in place, or commit sees no change to write.
            Set<String> cookies=new HashSet<String>(pref.getStringSet(COOKIES,new HashSet<String>()));
            cookies.add(cookie);
            // The following put replaces this null entry in the same pending edit, so only the new
            // set is written at commit.
            editor.putStringSet(COOKIES,null);
            editor.putStringSet(COOKIES,cookies);
            editor.commit();
    }

    /**
     * The returned set is the one held by the preferences, so change a copy, as addCookies does,
     * and not this set.
     */
    public Set<String> getCookies() {
            return pref.getStringSet(COOKIES,new HashSet<String>());
    }


}
