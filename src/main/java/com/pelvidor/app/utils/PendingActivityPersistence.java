/*
 * Keeps workouts in a per-account SharedPreferences file so each can be rebuilt into a
 * PerformedWorkout later, even after a restart. Each entry gets a numeric key from a lastKey
 * counter. Its fields are stored under names such as "<key>.duration" and "<key>.weight.<i>". A
 * comma-separated keyset string lists the live keys in the order they were added. Callers list
 * keys, then retrieve or remove by key. Every method resolves the file through
 * pendingActivitiesPreferencesName, so the account signed in at call time decides which entries
 * are visible.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedFeWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;
import com.pelvidor.app.FitnessActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.joda.time.DateTime;

public class PendingActivityPersistence {

    /**
     * getNewPendingActivityKey advances and applies the counter through its own editor. This
     * editor then writes the updated keyset and every field of the workout in one apply.
     */
    public static void persistPendingActivity(Context context,
                                              PerformedWorkout performedWorkout,
                                              FitnessActivity fa) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        String newKey = getNewPendingActivityKey(context);
        keyset.add(newKey);
        editor.putString(keysetKey(), stringSetToCsvString(keyset));
        editor.putString(fitnessActivityNameKey(newKey), fa.name());
        // Saved as DateTime ISO-8601 text, which the DateTime constructor parses back on
        // retrieval.
        editor.putString(timeKey(newKey), performedWorkout.getTimestamp().toString());
        // The enum name is stored so retrieval can restore the type with Enum.valueOf. Renaming a
        // PerformedWorkoutType constant makes entries saved under the old name throw on load.
        editor.putString(prevaApiTypeNameKey(newKey), performedWorkout.getType().name());
        editor.putInt(durationKey(newKey), performedWorkout.getDuration());
        editor.putFloat(distanceKey(newKey), performedWorkout.getDistance());
        editor.putInt(caloriesKey(newKey), performedWorkout.getCalories());
        // Sets are stored for every workout, whatever its category. numSets tells retrieval and
        // removal how many indexed pairs exist; for example, 3 sets write weight.0 to weight.2 and
        // reps.0 to reps.2.
        editor.putInt(numSetsKey(newKey), performedWorkout.getSets().length);
        for (int i = 0; i < performedWorkout.getSets().length; i++) {
            editor.putFloat(weightKey(newKey, i), performedWorkout.getSets()[i].getWeight());
            editor.putInt(repsKey(newKey, i), performedWorkout.getSets()[i].getReps());
        }
        editor.apply();
    }

    public static PerformedWorkout retrievePendingActivity(Context context, String keyToRetrieve) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        // A missing timestamp falls back to the current time.
        DateTime timestamp = new DateTime(sharedPreferences.getString(timeKey(keyToRetrieve), DateTime.now().toString()));
        String prevaApiTypeName = sharedPreferences.getString(prevaApiTypeNameKey(keyToRetrieve), "");
        PerformedWorkout performedWorkout;
        // A missing type name returns null instead of a workout. That includes a key that was
        // never stored or was already removed.
        if (prevaApiTypeName.isEmpty()) {
            performedWorkout = null;
        } else {
            PerformedWorkoutType type = Enum.valueOf(PerformedWorkoutType.class, prevaApiTypeName);
            int duration = sharedPreferences.getInt(durationKey(keyToRetrieve), 0);
            float distance = sharedPreferences.getFloat(distanceKey(keyToRetrieve), 0f);
            int calories = sharedPreferences.getInt(caloriesKey(keyToRetrieve), 0);
            int numSets = sharedPreferences.getInt(numSetsKey(keyToRetrieve), 0);
            // A missing weight or reps value reads as 0.
            Set[] sets = new Set[numSets];
            for (int i = 0; i < numSets; i++) {
                float weight = sharedPreferences.getFloat(weightKey(keyToRetrieve, i), 0f);
                int reps = sharedPreferences.getInt(repsKey(keyToRetrieve, i), 0);
                sets[i] = new Set(weight, reps);
            }

            // The category picks the concrete class. Strength workouts keep only their sets, while
            // FE and all other categories keep calories, duration and distance but drop the sets.
            // The two non-strength constructors take their arguments in different orders.
            switch (type.getCategory()) {
                case STRENGTH:
                    performedWorkout = new PerformedStrengthWorkout(type, sets, timestamp);
                    break;
                case FE:
                    performedWorkout = new PerformedFeWorkout(calories, duration, distance, type, timestamp);
                    break;
                default:
                    performedWorkout = new PerformedCardioWorkout(type, duration, distance, calories, timestamp);
                    break;
            }
        }

        return performedWorkout;
    }

    /**
     * Counts the keys listed in the keyset.
     */
    public static int getNumPending(Context context) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        LinkedHashSet<String> keySet = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        return keySet.size();
    }

    public static List<String> getPendingActivityKeys(Context context) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        return new ArrayList<>(keyset);
    }

    public static FitnessActivity getPendingActivityFitnessActivity(Context context, String key) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        String fitnessActivityName = sharedPreferences.getString(fitnessActivityNameKey(key), "");
        return fitnessActivityName.isEmpty() ? null : Enum.valueOf(FitnessActivity.class, fitnessActivityName);
    }

    public static void removeOldPendingActivities(Context context, DateTime cutOffDate) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        // Keys are copied to an array because each removePendingActivity call rewrites the stored
        // keyset. apply updates the in-memory preferences at once, so each removal starts from the
        // already shortened set.
        String[] keys = keyset.toArray(new String[keyset.size()]);
        for (int i = 0; i < keys.length; i++) {
            // An entry with no stored time counts as now and survives any cutoff in the past. With
            // a cutoff seven days ago, an entry from ten days ago is removed and one from
            // yesterday stays.
            String timeStr = sharedPreferences.getString(timeKey(keys[i]), DateTime.now().toString());
            DateTime time = new DateTime(timeStr);
            if (time.isBefore(cutOffDate)) {
                removePendingActivity(context, keys[i]);
            }
        }
    }

    public static void removePendingActivity(Context context, String keyToRemove) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        LinkedHashSet<String> keyset = csvStringToStringSet(sharedPreferences.getString(keysetKey(), ""));
        // numSets is read before its key is removed, so the loop knows how many weight and reps
        // keys to delete. For an absent entry it reads 0 and nothing is deleted.
        int numSets = sharedPreferences.getInt(numSetsKey(keyToRemove), 0);
        editor.remove(fitnessActivityNameKey(keyToRemove));
        editor.remove(timeKey(keyToRemove));
        editor.remove(prevaApiTypeNameKey(keyToRemove));
        editor.remove(durationKey(keyToRemove));
        editor.remove(distanceKey(keyToRemove));
        editor.remove(caloriesKey(keyToRemove));
        editor.remove(numSetsKey(keyToRemove));
        for (int i = 0; i < numSets; i++) {
            editor.remove(weightKey(keyToRemove, i));
            editor.remove(repsKey(keyToRemove, i));
        }
        // A key that isn't listed leaves the keyset unchanged, though it is still written back.
        keyset.remove(keyToRemove);
        editor.putString(keysetKey(), stringSetToCsvString(keyset));

        editor.apply();
    }
    
    /* Private helper methods */

    private static String stringSetToCsvString(LinkedHashSet<String> stringSet) {
        // Joining with commas round-trips exactly because keys are decimal counter values with no
        // commas.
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
        // The empty check is needed because "".split(",") returns one empty string, which would
        // otherwise become a key.
        if (!string.isEmpty()) {
            String[] strings = string.split(",");
            for (int i = 0; i < strings.length; i++) {
                set.add(strings[i]);
            }
        }
        return set;
    }

    /**
     * The counter only ever grows, so a removed entry's key is never issued again.
     */
    private static String getNewPendingActivityKey(Context context) {
        String preferencesName = pendingActivitiesPreferencesName();
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        // Get (and increment) the last used key.  If the preference doesn't exist, the first key is 1

        int lastKey = sharedPreferences.getInt(lastKeyKey(), 0);
        int newKey = lastKey + 1;
        editor.putInt(lastKeyKey(), newKey);
        editor.apply();

        return String.valueOf(newKey);
    }

    private static String pendingActivitiesPreferencesName() {
        AccountManager am = AccountManager.getInstance();
        // Each signed-in account uses a file named with its email. Entries saved while signed out
        // go to one shared file, which isn't read while an account is signed in.
        return "pendingFitnessActivities." + (am.isSignedIn() ? am.getExerciser().getEmail() : "notSignedIn");
    }
    
    private static String keysetKey() { return "pendingActivityKeyset"; }
    
    private static String timeKey(String keyBase) {
        return keyBase + ".time";
    }

    private static String fitnessActivityNameKey(String keyBase) {
        return keyBase + ".fitnessActivityName";
    }

    private static String prevaApiTypeNameKey(String keyBase) {
        return keyBase + ".prevaApiTypeName";
    }

    private static String durationKey(String keyBase) {
        return keyBase + ".duration";
    }

    private static String distanceKey(String keyBase) {
        return keyBase + ".distance";
    }

    private static String caloriesKey(String keyBase) {
        return keyBase + ".calories";
    }

    private static String numSetsKey(String keyBase) {
        return keyBase + ".numSets";
    }
    
    private static String weightKey(String keyBase, int index) {
        return keyBase + ".weight." + String.valueOf(index);
    }

    private static String repsKey(String keyBase, int index) {
        return keyBase + ".reps." + String.valueOf(index);
    }

    private static String lastKeyKey() { return "lastKey"; }
}
