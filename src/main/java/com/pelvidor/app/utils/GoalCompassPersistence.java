/*
 * Stores one date per account in SharedPreferences: when the goal compass was last viewed, saved
 * as ISO date text under a single key.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvidor.api.AccountManager;

import org.joda.time.LocalDate;

public class GoalCompassPersistence {
    private static final String LAST_VIEWED_DATE = "lastViewedDate";

    public static LocalDate getLastViewedDate(Context context) {
        // If nothing has been stored yet, the result defaults to one year before today.
        LocalDate lastViewedDate = LocalDate.now().minusYears(1); // Set last viewed date to long ago
        SharedPreferences sharedPreferences = context.getSharedPreferences(goalCompassPreferencesName(), Context.MODE_PRIVATE);
        String lastViewedDateStr = sharedPreferences.getString(LAST_VIEWED_DATE, "");
        if (!lastViewedDateStr.isEmpty()) {
            // Parses the yyyy-MM-dd text that setLastViewedDate writes through LocalDate.toString.
            lastViewedDate = LocalDate.parse(lastViewedDateStr);
        }
        return lastViewedDate;
    }

    public static void setLastViewedDate(Context context, LocalDate lastViewedDate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(goalCompassPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(LAST_VIEWED_DATE, lastViewedDate.toString());
        editor.apply();
    }

    private static String goalCompassPreferencesName() {
        AccountManager am = AccountManager.getInstance();
        // Each signed-in account gets its own preferences file, named with its email. All
        // signed-out use shares one file.
        return "goalCompass." + (am.isSignedIn() ? am.getExerciser().getEmail() : "notSignedIn");
    }
}
