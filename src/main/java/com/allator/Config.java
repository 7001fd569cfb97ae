/*
 * Collects app-wide constants: LinkedIn OAuth endpoints and credentials, user and category
 * identifiers, message delivery states, keys and values expected in server JSON replies, and push
 * notification keys. Every member is a static final constant, so other classes read them directly
 * and nothing here holds state.
 */
package com.allator;

public class Config {
    public static final int VERSION = 1;

    public static final String LINKEDINKEY = "YOUR_LINKEDIN_CLIENT_ID";
    public static final String LINKEDINSECRET = "YOUR_LINKEDIN_CLIENT_SECRET";
    public static final String PACKAGENAME = "com.allator";

    public static final String AUTHORIZATIONLINKEDIN = "https://www.linkedin.com/uas/oauth2/authorization";
    public static final String TOKENLINKEDIN = "https://www.linkedin.com/uas/oauth2/accessToken";
    //vert
    public static final String IDUSERVERT = "-1";
    //rouge
    public static final String IDUSERROUGE = "-9";
    public static final String IDMOBILEDEV = "0";
    public static final String IDUSERPRESENTATION = "0";

    //////////helpme//////////////
    public static final String IDJURIDIQUE = "1";
    public static final String IDCOMPTABILITE = "2";
    public static final String IDMISSIONING = "3";
    public static final String IDWEBDEV = "4";
    public static final String IDAUTRESERV = "5";

    /**
     * Index 0 is IDMOBILEDEV, which shares the value "0" with IDUSERPRESENTATION, so a lookup by
     * value cannot tell the two apart.
     */
    public static final String[] IDCATEGORIES = {IDMOBILEDEV, IDJURIDIQUE, IDCOMPTABILITE, IDMISSIONING, IDWEBDEV, IDAUTRESERV};

    /**
     * Delivery states are not in numeric order: sending is "2" and sent is "1".
     */
    public static final String MESSAGENOTSEND = "0";
    public static final String MESSAGEISENDING = "2";
    public static final String MESSAGEISENT = "1";

    /**
     * MainActivity switches on the REPANSWER field of a reply and acts only when it equals REPOK.
     */
    public static final String REPANSWER = "answer";
    public static final String REPOK = "OK";
    public static final String REPNO = "NO";
    public static final String REPMSG = "msg";
    public static final String REPCONTENT = "contents";
    public static final String FILETOKEN = "token";

    public static final String REPDUPLICATEENTRY = "Duplicate entry";

    public static final String PUSH_NOTIFICATION = "pushNotification";

    public static final String ID_SENDER = "id_user";
    public static final String DATA = "data";

    public static final int DATABASE_VERSION = 1;

    public static final boolean DEBUG = true;

    public static final int NUMBER_LIMIT_MESSAGES = 20;
}
