/*
 * Displays one day's point awards, workout activities and progress badges, all read from the
 * shared AccountManager, and rebuilds that list whenever the account reports changed data. The
 * date defaults to today and is replaced by a date string from the intent bundle or from saved
 * state. updateList clears the view, fetches the day's awards and the goal for that week's Sunday,
 * then adds point awards, activities and badges in that order. Badge images are requested from
 * AsyncBitmapFactory and arrive in onBitmapLoaded, which matches them by image URL against
 * m_badgeStore. The activity listens for account events only between onResume and onPause, and
 * onPause also cancels its pending image loads.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEvent.Type;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedFeWorkout;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.PointAward;
import com.pelvidor.api.PointAwardType;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.ProgressBadgeImageClass;
import com.pelvidor.api.Set;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.WeeklyFitnessGoal.GoalType;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.AsyncBitmapFactory;
import com.pelvidor.app.utils.BadgeUtils;
import com.pelvidor.app.utils.BadgeUtils.BadgeData;
import com.pelvidor.app.utils.DisplayUtils;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.DailyAchievementsView;

import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

/**
 * Shows the point awards, activities and badges earned on a single day.
 */
@SuppressWarnings("unused")
public class DailyAchievementsActivity extends PrevaFragmentActivity implements AccountEventListener,
        AsyncBitmapFactory.BitmapFactoryListener, DailyAchievementsView.ViewListener {

    /**
     * Key for the date, stored as LocalDate.toString and read back with LocalDate.parse, in both
     * the intent bundle and the saved instance state.
     */
    public static final String DATE_BUNDLE_KEY = "Date";
    /**
     * Name of the intent extra whose Bundle, when present, takes precedence over saved instance
     * state in onCreation.
     */
    public static final String INTENT_EXTRA_NAME = "DailyAchievementsBundle";

    private DailyAchievementsView m_dailyAchievementsView;
    /**
     * Chosen once from the display metrics and used to pick which image URL each badge supplies.
     */
    private ProgressBadgeImageClass m_imageClass;
    /**
     * Shared by every strength set weight, with grouping and at most two fraction digits.
     */
    private NumberFormat m_weightNumberFormat;
    /**
     * Day being shown; the Sunday of its week selects the weekly goal.
     */
    private LocalDate m_date;
    /**
     * Maps each badge image URL to its data for the current list; addBadges replaces it whole, and
     * image callbacks and badge clicks read it.
     */
    private Map<URL, BadgeData> m_badgeStore;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        // Today is the default, kept unless a bundle supplies a date.
        m_date = LocalDate.now();

        m_badgeStore = new HashMap<URL, BadgeData>();

        m_dailyAchievementsView = DailyAchievementsView.getInstance(this);
        m_dailyAchievementsView.setViewListener(this);
        setContentView(m_dailyAchievementsView);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(m_date);
        // Both initializers must run before setState, because updateList reaches addBadges and the
        // weight formatting, which need these fields.
        initializeImageClass();
        initializeWeightNumberFormat();

        // With neither bundle, the list stays empty until an account event calls updateList.
        Bundle state = getIntent().getBundleExtra(INTENT_EXTRA_NAME);
        if (state != null) {
            setState(state);
        } else if (savedInstanceState != null) {
            setState(savedInstanceState);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public void processAccountEvent(AccountEvent event) {

        Type eventType = event.getType();

        // Any of these five event types rebuilds the whole list for the current date; other event
        // types are ignored.
        if (eventType == Type.BADGES_UPDATED || eventType == Type.BADGE_AWARDS_UPDATED ||
            eventType == Type.POINT_AWARDS_UPDATED || eventType == Type.PERFORMED_WORKOUTS_UPDATED ||
            eventType == Type.WEEKLY_FITNESS_GOALS_UPDATED) {

            //- Account data changed.  Refresh the UI.
            updateList(m_date);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AccountManager accountManager = AccountManager.getInstance();
        // Registered before the retrievals start, so their completion events reach
        // processAccountEvent and refresh the list.
        accountManager.addListener(this);

        // Each retrieval starts only if the same task is not already pending or running, which
        // avoids queuing duplicates on every resume.
        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS)) {
            accountManager.retrieveBadgeAwards();
        }

        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_POINT_AWARDS)) {
            accountManager.retrievePointAwards();
        }

        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PERFORMED_WORKOUTS)) {
            accountManager.retrievePerformedWorkouts();
        }

        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_WEEKLY_FITNESS_GOALS)) {
            accountManager.retrieveWeeklyFitnessGoals();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        AccountManager accountManager = AccountManager.getInstance();
        // While paused, account events no longer rebuild the hidden view; onResume registers again
        // and asks for fresh data.
        accountManager.removeListener(this);

        invalidateBitmapRequests();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // Besides the base state, only the displayed date is kept across recreation. The list is
       // rebuilt from the account data.
       saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        // Up simply closes this screen; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            consumed = true;
        }

        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    //----------------------------------------------
    //  Private
    //----------------------------------------------

    private void saveState(Bundle state) {
        String targetDateStr = m_date.toString();
        state.putString(DATE_BUNDLE_KEY, targetDateStr);
    }

    private void setState(Bundle state) {

        String targetDateStr = state.getString(DATE_BUNDLE_KEY);

        // A bundle without the key leaves the date, title and list unchanged.
        if (targetDateStr != null) {

            m_date = LocalDate.parse(targetDateStr);

            setTitle(m_date);

            updateList(m_date);
        }
    }

    private void updateList(LocalDate date) {

        // Stops image loads for the previous list before the view is cleared and rebuilt.
        invalidateBitmapRequests();

        m_dailyAchievementsView.clearItems();

        AccountManager accountManager = AccountManager.getInstance();
        // Joda weeks run Monday to Sunday, so a Wednesday maps to the Sunday after it and a Sunday
        // maps to itself; the goal is looked up by that Sunday.
        LocalDate sundayLocalDate = date.withDayOfWeek(DateTimeConstants.SUNDAY);
        WeeklyFitnessGoal goal = accountManager.getGoalOnLocalDate(sundayLocalDate);
        // The same date as both bounds limits the awards to a single day.
        List<PointAward> pointAwards = accountManager.getPointAwards(date, date);
        List<ProgressBadgeAward> badgeAwards = accountManager.getProgressBadgeAwards(date, date);

        // Activities come only from point awards, so a day without point awards shows no
        // activities. A null goal gives a null goal type, and then no activity is marked as
        // counting toward a goal.
        if (pointAwards.size() > 0) {
            addPointAwards(pointAwards);
            addActivities(pointAwards, (goal != null) ? goal.getGoalType() : null);
        }

        if (badgeAwards.size() > 0) {

            addBadges(badgeAwards);
        }
    }

    private void addPointAwards(List<PointAward> pointAwards) {
        for (PointAward pointAward : pointAwards) {

            PointAwardType pointAwardType = pointAward.getType();

            // Only these five types become point-award rows; the workout types are handled by
            // addActivities, and any other type is skipped.
            if (pointAwardType == PointAwardType.CREATE_PREVA_ACCOUNT ||
                pointAwardType == PointAwardType.CREATE_FIRST_GOAL ||
                pointAwardType == PointAwardType.CREATE_FIRST_CARDIO_WORKOUT ||
                pointAwardType == PointAwardType.CREATE_FIRST_FE_WORKOUT ||
                pointAwardType == PointAwardType.WEEKLY_FITNESS_GOAL_PROGRESS) {

                int points = pointAward.getPoints();
                String title = getPointAwardTitle(pointAward);
                String details = getPointAwardDescription(pointAward);

                m_dailyAchievementsView.addPointAward(points, title, details);
            }
        }
    }

    private String getPointAwardTitle(PointAward pointAward) {

        // Every type except weekly goal progress uses the generic bonus title.
        String title = getString(R.string.preva_bonus);
        if (pointAward.getType() == PointAwardType.WEEKLY_FITNESS_GOAL_PROGRESS) {
            title = getString(R.string.weekly_goal_bonus_with_exclamation);
        }

        return title;
    }

    private String getPointAwardDescription(PointAward pointAward) {

        String description = "";
        if (pointAward.getType() == PointAwardType.CREATE_PREVA_ACCOUNT) {
            description = getString(R.string.welcome_to_preva_experience_personalized_fitness_in_new_way);
        } else if (pointAward.getType() == PointAwardType.CREATE_FIRST_GOAL) {
            description = getString(R.string.first_weekly_goal_set_go_for_it);
        } else if (pointAward.getType() == PointAwardType.CREATE_FIRST_CARDIO_WORKOUT) {
            description = getString(R.string.first_activity_added_using_preva_mobile_app);
        } else if (pointAward.getType() == PointAwardType.CREATE_FIRST_FE_WORKOUT) {
            description = getString(R.string.first_workout_completed_using_preva_equipment);
        } else if (pointAward.getType() == PointAwardType.WEEKLY_FITNESS_GOAL_PROGRESS) {

            // The bracket is chosen by exact point value: 10, 15, 25, 50 and 60 each map to one
            // message, for example 25 to the 90 to 99 percent string. Any other value leaves the
            // description empty.
            int points = pointAward.getPoints();

            if (points == 10) {
                description = getString(R.string.achieved_70_79_of_goal);
            } else if (points == 15) {
                description = getString(R.string.achieved_80_89_of_goal);
            } else if (points == 25) {
                description = getString(R.string.achieved_90_99_of_goal);
            } else if (points == 50) {
                description = getString(R.string.you_have_achieved_your_weekly_goal_great_job_daily_achievements);
            } else if (points == 60) {
                description = getString(R.string.achieved_more_than_110_of_goal__outstanding);
            }
        }

        return description;
    }

    private void addBadges(List<ProgressBadgeAward> badgeAwards) {

        // A new map is built and swapped in at the end, so getPreexistingBitmap can still reuse
        // bitmaps from the previous list while this one is built.
        HashMap<URL, BadgeData> newBadgeStore = new HashMap<URL, BadgeData>();

        List<BadgeData> badgeDataList = BadgeUtils.convertToBadgeData(badgeAwards);
        // Sorted before adding, so the rows appear in the order BadgeUtils.sortBadges gives.
        BadgeUtils.sortBadges(badgeDataList);

        for (BadgeData badgeData : badgeDataList) {

            URL imageUrl = badgeData.badge.getImage(m_imageClass);
            badgeData.bitmap = getPreexistingBitmap(imageUrl);
            badgeData.imageUrl = imageUrl;

            // Only missing images are requested. The view first gets a null bitmap, and
            // onBitmapLoaded fills it in later.
            if (badgeData.bitmap == null) {

                AsyncBitmapFactory
                        .getInstance()
                        .loadBitmap(imageUrl, this);
            }

            // If two badges share an image URL, the later one replaces the earlier in the map, so
            // callbacks and clicks for that URL reach the later badge.
            newBadgeStore.put(imageUrl, badgeData);

            m_dailyAchievementsView.addBadge(badgeData.bitmap, badgeData.badge.getName(), imageUrl);
        }

        m_badgeStore = newBadgeStore;
    }

    /**
     * Returns null when the URL was not in the previous list or its image had not loaded yet.
     */
    private Bitmap getPreexistingBitmap(URL imageUrl) {

        Bitmap bitmap = null;

        BadgeData badgeData = m_badgeStore.get(imageUrl);
        if (badgeData != null) {
            bitmap = badgeData.bitmap;
        }

        return bitmap;
    }

    private void addActivities(List<PointAward> pointAwards, GoalType goalType) {
        AccountManager accountManager = AccountManager.getInstance();
        for (PointAward pointAward : pointAwards) {

            PointAwardType pointAwardType = pointAward.getType();

            // Only these three types yield activity rows; an award whose workout the account
            // cannot find is skipped.
            if (pointAwardType == PointAwardType.FE_WORKOUT_DURATION ||
                pointAwardType == PointAwardType.CARDIO_WORKOUT_DURATION ||
                pointAwardType == PointAwardType.STRENGTH_WORKOUT_SETS) {

                PerformedWorkout workout = accountManager.getPerformedWorkout(pointAward);

                if (workout != null) {
                    addActivity(pointAward, workout, goalType);
                }
            }
        }
    }

    private void addActivity(PointAward pointAward, PerformedWorkout workout, GoalType goalType) {
        // Fe workouts use the cardio row layout, strength rows carry no goal flag, and any other
        // workout class adds nothing.
        if (workout instanceof PerformedCardioWorkout) {
            addCardioActivity(pointAward, workout, goalType);
        } else if (workout instanceof  PerformedFeWorkout) {
            addCardioActivity(pointAward, workout, goalType);
        } else if (workout instanceof PerformedStrengthWorkout) {
            addStrengthActivity(pointAward, workout);
        }
    }

    private void addCardioActivity(PointAward pointAward, PerformedWorkout workout, GoalType goalType) {

        // The FitnessActivity id serves as the string resource for the activity's display name.
        FitnessActivity fa = FitnessActivity.getFitnessActivity(workout.getType());
        String name = getString(fa.getId());
        String duration = getFormattedDuration(workout.getDuration());
        String distance = getFormattedDistance(workout.getDistance());
        String calories = getFormattedCalories(workout.getCalories());
        boolean countsTowardsGoal = workoutCountsTowardGoal(workout, goalType);

        m_dailyAchievementsView.addCardioActivity(pointAward.getPoints(), name, duration, distance, calories, countsTowardsGoal);
    }

    private boolean workoutCountsTowardGoal(PerformedWorkout workout, GoalType goalType) {

        boolean countsTowardsGoal = false;
        // A workout counts only if it has a positive value in the goal's own measure. For example,
        // a DISTANCE goal with a workout of zero distance gives false, even when its calories are
        // positive. A null goal type always gives false.
        if (goalType == GoalType.CALORIES && workout.getCalories() > 0) {
            countsTowardsGoal = true;
        } else if (goalType == GoalType.DISTANCE && workout.getDistance() > 0) {
            countsTowardsGoal = true;
        } else if (goalType == GoalType.DURATION && workout.getDuration() > 0) {
            countsTowardsGoal = true;
        }


        return countsTowardsGoal;
    }

    private void addStrengthActivity(PointAward pointAward, PerformedWorkout workout) {
        FitnessActivity fa = FitnessActivity.getFitnessActivity(workout.getType());
        String name = getString(fa.getId());

        // Both lists are built in set order and separated by ", ", so the nth weight pairs with
        // the nth rep count.
        StringBuffer repsList = new StringBuffer();
        StringBuffer weightList = new StringBuffer();
        Set[] sets = workout.getSets();
        for (Set set : sets) {
            if (repsList.length() > 0) {
                repsList.append(", ");
            }
            if (weightList.length() > 0) {
                weightList.append(", ");
            }

            String formattedWeight = getFormattedWeight(set.getWeight());
            weightList.append(formattedWeight);

            repsList.append(set.getReps());
        }

        // The set count shown is the length of the sets array.
        m_dailyAchievementsView.addStrengthActivity(pointAward.getPoints(), name, Integer.toString(sets.length), weightList.toString(), repsList.toString());
    }

    private void setTitle(LocalDate date) {
        String title = getFormattedDate(date);
        setTitle(title);
    }

    private String getFormattedWeight(double weight) {
        // The weight is treated as pounds and converted only when the account uses metric.
        double finalWeight = weight;
        MeasurementSystem system = AccountManager.getInstance().getMeasurementSystem();
        if (system == MeasurementSystem.METRIC) {
            finalWeight = UnitConversions.poundsToKilograms((float) weight);
        }

        return m_weightNumberFormat.format(finalWeight);
    }

    private String getFormattedDate(LocalDate localDate) {
        // The pattern comes from a string resource and is applied by Joda's
        // LocalDate.toString(pattern).
        String formatString = getString(R.string.daily_achievements_date_format);
        return localDate.toString(formatString);
    }

    private String getFormattedDuration(double duration) {
        String result = "-";

        // A zero duration shows "-". Otherwise seconds are floored to whole minutes, so 150 gives
        // 2 and 45 gives 0.
        if (duration != 0) {
            double minutes = Math.floor(duration / 60.0);
            result = Integer.toString((int) minutes);

            String formatString = getString(R.string.number_of_min);
            result = String.format(formatString, result);
        }

        return result;
    }

    private String getFormattedDistance(double distance) {
        String result = "-";

        // A zero distance shows "-". Otherwise miles are converted for metric, rounded to two
        // decimals, and formatted with grouping, so in an English locale 3.0 gives "3" and 1234.5
        // gives "1,234.5".
        if (distance != 0) {
            MeasurementSystem currentSystem = AccountManager.getInstance().getMeasurementSystem();

            String distanceUnitAbbreviation = (currentSystem == MeasurementSystem.METRIC) ?
                getString(R.string.number_of_kilometers_abbreviated) :
                getString(R.string.number_of_miles_abbreviated);

            double convertedDistance = distance;
            if (currentSystem == MeasurementSystem.METRIC) {
                convertedDistance = UnitConversions.milesToKilometers((float) distance);
            }

            convertedDistance = FormatingUtils.roundToNumDecimals(convertedDistance, 2);
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.setGroupingUsed(true);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(2);
            String distanceString = numberFormat.format(convertedDistance);

            result = String.format(distanceUnitAbbreviation, distanceString);
        }

        return result;
    }

    private String getFormattedCalories(double calories) {
        String result = "-";

        if (calories != 0) {
            // The cast truncates, so 99.9 calories shows "99"; zero shows "-".
            result = Integer.toString((int) calories);
        }

        return result;
    }

    private void initializeImageClass() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        m_imageClass = DisplayUtils.getImageClass(metrics, false);
    }

    private void initializeWeightNumberFormat() {
        m_weightNumberFormat = NumberFormat.getInstance(Locale.getDefault());
        m_weightNumberFormat.setGroupingUsed(true);
        m_weightNumberFormat.setMinimumFractionDigits(0);
        m_weightNumberFormat.setMaximumFractionDigits(2);
    }

    //-- Cancels any pending bitmap requests made by this activity.
    private void invalidateBitmapRequests() {
        AsyncBitmapFactory asyncBitmapFactory = AsyncBitmapFactory.getInstance();
        asyncBitmapFactory.invalidateListener(this);
    }

    //----------------------------------------------
    //  ViewListener
    //----------------------------------------------

    @Override
    public void onBadgeItemClicked(Object id) {

        // The id is the image URL that addBadges passed to the view, so it keys straight into
        // m_badgeStore; an unknown id does nothing.
        BadgeData badgeData = m_badgeStore.get(id);

        if (badgeData != null) {

            Bundle bundle = new Bundle();

            LocalDate awardDate = badgeData.award.getTimeStamp().toLocalDate();
            String dateBadgeAwardedStr = awardDate.toString();
            // These extra names are what BadgeDetailsActivity receives under "BadgeDetailData".
            bundle.putString("DateBadgeAwarded", dateBadgeAwardedStr);
            bundle.putString("BadgeSelfLink", badgeData.award.getBadgeLink());
            bundle.putBoolean("ShowDateInTitle", true);

            Intent badgeDetailsIntent = new Intent(this, BadgeDetailsActivity.class);
            badgeDetailsIntent.putExtra("BadgeDetailData", bundle);
            this.startActivity(badgeDetailsIntent);
        }
    }

    //----------------------------------------------
    //  BitmapFactoryListener
    //----------------------------------------------

    @Override
    public void onBitmapLoaded(URL imageUrl, Bitmap bitmap) {

        BadgeData badgeData = m_badgeStore.get(imageUrl);

        // An image is applied only once, and never when the result is null, the URL is not in the
        // current list, or the badge already has a bitmap.
        if (bitmap != null && badgeData != null && badgeData.bitmap == null) {

            m_dailyAchievementsView.setBadgeImage(imageUrl, bitmap);
            badgeData.bitmap = bitmap;
        }
    }
}
