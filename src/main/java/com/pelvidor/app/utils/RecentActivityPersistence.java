/*
 * Keeps a per-account list of recently performed fitness activities in SharedPreferences. Each
 * entry stores an activity name and a timestamp under a numeric key. A comma-separated keyset
 * string holds the live keys in insertion order, and a lastKey counter issues the next key.
 * Callers list keys with getRecentActivityKeys, then read or remove entries by key. Removal
 * deletes both fields and rewrites the keyset.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvidor.api.AccountManager;
import com.pelvidor.app.FitnessActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.joda.time.DateTime;

public class RecentActivityPersistence {

    public static void persistRecentActivity(Context context,
                                              DateTime timeStamp,
                                              FitnessActivity fa) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        // The counter is advanced and applied by its own editor first. This editor then writes the
        // keyset with the new key, the name and the time in one apply.
        String newKey = getNewRecentActivityKey(context);
        keyset.add(newKey);
        editor.putString(keysetKey(), stringSetToCsvString(keyset));
        editor.putString(fitnessActivityNameKey(newKey), fa.name());
        editor.putString(timeKey(newKey), timeStamp.toString());
        editor.apply();
    }

    public static FitnessActivity retrieveRecentActivity(Context context, String keyToRetrieve) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // An unknown key yields null. A stored name matching no FitnessActivity constant makes
        // Enum.valueOf throw IllegalArgumentException.
        String fitnessActivityName = sharedPreferences.getString(fitnessActivityNameKey(keyToRetrieve), "");
        return fitnessActivityName.isEmpty() ? null : Enum.valueOf(FitnessActivity.class, fitnessActivityName);
    }

    public static DateTime retrieveRecentActivityTimestamp(Context context, String keyToRetrieve) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        // An unknown key reads back as the current time, not null.
        return new DateTime(sharedPreferences.getString(timeKey(keyToRetrieve), DateTime.now().toString()));
    }

    public static int getNumRecent(Context context) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        LinkedHashSet<String> keySet = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        return keySet.size();
    }

    public static List<String> getRecentActivityKeys(Context context) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        return new ArrayList<>(keyset);
    }

    public static void removeOldRecentActivities(Context context, DateTime cutOffDate) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        // Keys are copied first because each removal rewrites the stored keyset. apply updates the
        // in-memory preferences immediately, so the next removal reads the already shortened set.
        String[] keys = keyset.toArray(new String[keyset.size()]);
        for (int i = 0; i < keys.length; i++) {
            // With no stored time, an entry counts as now and survives any past cutoff. With a
            // cutoff seven days ago, an entry stamped ten days ago is removed.
            String timeStr = sharedPreferences.getString(timeKey(keys[i]), DateTime.now().toString());
            DateTime time = new DateTime(timeStr);
            if (time.isBefore(cutOffDate)) {
                removeRecentActivity(context, keys[i]);
            }
        }
    }

    public static void removeRecentActivity(Context context, String keyToRemove) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Removing a key that isn't listed leaves the keyset as it was, but it is still written
        // back.
        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        editor.remove(fitnessActivityNameKey(keyToRemove));
        editor.remove(timeKey(keyToRemove));
        keyset.remove(keyToRemove);
        editor.putString(keysetKey(), stringSetToCsvString(keyset));
        editor.apply();
    }

    
    /* Private helper methods */
    private static String stringSetToCsvString(LinkedHashSet<String> stringSet) {
        // Keys are decimal counter values, so joining on commas and splitting on commas
        // round-trips exactly.
        StringBuilder sb = new StringBuilder();
        for (String str : stringSet) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    private static LinkedHashSet<String> csvStringToStringSet(String string) {
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // Empty text is skipped because splitting "" on commas yields one empty element, which
        // would become a key.
        if (!string.isEmpty()) {
            String[] strings = string.split(",");
            for (int i = 0; i < strings.length; i++) {
                set.add(strings[i]);
            }
        }
        return set;
    }

    private static String getNewRecentActivityKey(Context context) {
        String preferencesName = recentActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Get (and increment) the last used key.  If the preference doesn't exist, the first key is 1

        int lastKey = sharedPreferences.getInt(lastKeyKey(), 0);
        // The counter never decreases, so keys of removed entries aren't reused, and the keyset
        // stays in insertion order.
        int newKey = lastKey + 1;
        editor.putInt(lastKeyKey(), newKey);
        editor.apply();

        return String.valueOf(newKey);
    }

    private static String recentActivitiesPreferencesName() {
        AccountManager am = AccountManager.getInstance();
        // The account's email picks the file. Entries saved while signed out stay in the shared
        // notSignedIn file and aren't seen once an account is signed in.
        return "recentFitnessActivities." + (am.isSignedIn() ? am.getExerciser().getEmail() : "notSignedIn");
    }

    private static String keysetKey() { return "recentActivityKeyset"; }

    private static String timeKey(String keyBase) {
        return keyBase + ".time";
    }

    private static String fitnessActivityNameKey(String keyBase) {
        return keyBase + ".fitnessActivityName";
    }

    private static String lastKeyKey() { return "lastKey"; }
}
