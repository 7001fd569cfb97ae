/*
 * String helpers: capitalising, replacing the first matching character, parsing HTML across API
 * levels, and a case-insensitive contains check.
 */
package com.allator.model;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class StringStyle {
    public static String capitaliseFirstLetter(String str) {
        // null and strings of one character or fewer come back unchanged, while "ab" becomes "Ab".
        return str != null && str.length() > 1 ? str.substring(0, 1).toUpperCase() + str.substring(1) : str;
    }

    /**
     * Each character is compared as a one-letter string, so only a single-character strToRemplace
     * can match; replaceOnce(".", ",", "1.5.2") returns "1,5.2". A null source is caught and gives
     * null.
     */
    public static String replaceOnce(String strToRemplace,String remplacementString,String sourceString) {
        String result=null;
        try {
            for (int i=0;i<sourceString.length();i++) {
                char c=sourceString.charAt(i);
                if (Character.toString(c).equals(strToRemplace)) {
                    sourceString=sourceString.substring(0,i)+remplacementString+sourceString.substring(i+1);
                    break;
                }
            }
            result = new String(sourceString);
        }
        catch (Exception e) {
            Error.logError("eroor stringstyle",e.toString());
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        // From API 24 on, the call takes a mode flag; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Both strings are lowercased before the search, so ("Hello World", "WORLD") returns true.
     */
    public static boolean firstStringContains(String sentence,String search) {
        return sentence.toLowerCase().indexOf(search.toLowerCase()) != -1;
    }
}
