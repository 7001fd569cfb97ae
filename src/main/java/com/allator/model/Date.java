package com.allator.model;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.allator.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server dates are "yyyy-MM-dd HH:mm:ss" in UTC. They are shown in local time, short: the time
 * for today, the day otherwise.
 */
public class Date {
    private static final String FORMATSERVEUR = "yyyy-MM-dd HH:mm:ss";

    public static String getDateChat(MainActivity activity, String dateServeur) {
        return dateCourte(activity, dateServeur);
    }

    public static String getDateChatRoom(MainActivity activity, String dateServeur) {
        return dateCourte(activity, dateServeur);
    }

    /**
     * Now, in the server's form.
     */
    public static String getDateServeur() {
        return formatServeur().format(new java.util.Date());
    }

    private static SimpleDateFormat formatServeur() {
        SimpleDateFormat format = new SimpleDateFormat(FORMATSERVEUR, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * A null or unreadable date gives an empty string.
     */
    private static String dateCourte(Context context, String dateServeur) {
        try {
            java.util.Date date = formatServeur().parse(dateServeur);
            if (DateUtils.isToday(date.getTime()))
                return DateFormat.getTimeFormat(context).format(date);
            return DateFormat.getDateFormat(context).format(date);
        } catch (ParseException | NullPointerException e) {
            return "";
        }
    }
}
