/*
 * Date helpers: the first instant of the current Monday-based week, and a short localized
 * day-of-week label read from string resources.
 */
package com.pelvidor.app.utils;

import android.content.Context;

import com.pelvidor.app.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class TimeUtils {
    public static DateTime lastMondayStartOfDay() {
        DateTime now = DateTime.now();
        // Joda numbers Monday 1 through Sunday 7, so going back dayOfWeek − 1 days lands on
        // Monday. On a Wednesday (3) it goes back 2 days; on a Monday it stays on today.
        DateTime lastMonday = now.minusDays(now.getDayOfWeek() - 1);
        // Moves to the start of that day in the default time zone.
        return lastMonday.withTimeAtStartOfDay();
    }

    public static String getAbbreviatedDayOfWeek(Context context, LocalDate localDate) {
        // Stays empty only if the day number matches none of the seven constants.
        String result = "";
        int dayOfWeek = localDate.getDayOfWeek();
        if (dayOfWeek == DateTimeConstants.MONDAY) {
            result = context.getString(R.string.Mo);
        } else if (dayOfWeek == DateTimeConstants.TUESDAY) {
            result = context.getString(R.string.Tu);
        } else if (dayOfWeek == DateTimeConstants.WEDNESDAY) {
            result = context.getString(R.string.We);
        } else if (dayOfWeek == DateTimeConstants.THURSDAY) {
            result = context.getString(R.string.Th);
        } else if (dayOfWeek == DateTimeConstants.FRIDAY) {
            result = context.getString(R.string.Fr);
        } else if (dayOfWeek == DateTimeConstants.SATURDAY) {
            result = context.getString(R.string.Sa);
        } else if (dayOfWeek == DateTimeConstants.SUNDAY) {
            result = context.getString(R.string.Su);
        }
        return result;
    }
}
