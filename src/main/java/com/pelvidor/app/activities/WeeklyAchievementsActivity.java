package com.pelvidor.app.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.PerformedWorkout;
import com.pelvidor.api.PointAward;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.ProgressBadgeImageClass;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.AsyncBitmapFactory;
import com.pelvidor.app.utils.BadgeUtils;
import com.pelvidor.app.utils.DisplayUtils;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.WeeklyAchievementsView;

import java.net.URL;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.Weeks;

public class WeeklyAchievementsActivity extends PrevaFragmentActivity
                                        implements AccountEventListener,
                                                   WeeklyAchievementsView.ViewListener,
                                                   AsyncBitmapFactory.BitmapFactoryListener
{	
    // Constants
    public static final String INTENT_EXTRA_NAME = "WeeklyAchievementsBundle";
    public static final String DATE_BUNDLE_KEY = "Date";
    
    // Instance variables
    private WeeklyAchievementsView m_weeklyAchievementsView;
    private LocalDate m_date;
    private Map<URL, WeeklyAchievementsView.Day> m_bitmapDestinations;
    private ProgressBadgeImageClass m_imageClass;


    // Public static methods
    public static boolean hasDataForDate(LocalDate date) 
    {
        boolean hasData = false;
        AccountManager accountManager = AccountManager.getInstance();

        // Joda's withDayOfWeek stays inside the same Monday-to-Sunday week, so these two calls
        // give the Sunday ending and the Monday starting the week that contains the date. For
        // example, a Wednesday gives the Monday two days before and the Sunday four days after.
        LocalDate endDate = date.withDayOfWeek(DateTimeConstants.SUNDAY);
        LocalDate startDate = date.withDayOfWeek(DateTimeConstants.MONDAY);
        List<PointAward> awards = accountManager.getPointAwards(startDate, endDate);
        List<PerformedWorkout> workouts = accountManager.getPerformedWorkouts(startDate, endDate);
        List<ProgressBadgeAward> badgeAwards = accountManager.getProgressBadgeAwards(startDate, endDate);
        // Any point award, performed workout or badge award in the week counts as data. Weekly
        // fitness goals alone do not count.
        if (awards.size() > 0 || workouts.size() > 0 || badgeAwards.size() > 0)
        {
            hasData = true;
        }
        
        return hasData;
    }

    // Lifecycle methods
    @Override
    protected void onCreation(Bundle savedInstanceState)
    {
        super.onCreation(savedInstanceState);
        
        // Starts on the current week. The map must exist before updateList or onPause can clear
        // it.
        m_date = LocalDate.now();
        m_bitmapDestinations = new HashMap<URL, WeeklyAchievementsView.Day>();
        
        // Set up the view
        m_weeklyAchievementsView = WeeklyAchievementsView.getInstance(this);
        m_weeklyAchievementsView.setViewListener(this);
        setContentView(m_weeklyAchievementsView);
        // The view has to be set before this call, because it enables and disables the view's
        // filter items.
        updateFilter();
        
        // Initialize the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // Set the activity title
        setTitle(getString(R.string.weekly_summary));
        
        // Initialize the badge image class
        initializeImageClass();
        
        // Restore saved state if it exists
        Bundle bundle = getIntent().getBundleExtra(INTENT_EXTRA_NAME);
        // Saved instance state, the week last shown, takes precedence over a date passed in the
        // intent.
        if (savedInstanceState != null)
        {
        	setState(savedInstanceState);
        } 
        else if (bundle != null)
        {
        	setState(bundle);
        }
    }

    // ------------------------------------- AccountEventListener ------------------------------------
    
    /**
     * When we are notified of a model change, we will find out which type of model state changed and then
     * call the necessary update methods to refresh things. 
     */
    @Override
    public void processAccountEvent(AccountEvent event) 
    {
        // Get the type of account event that occurred
        AccountEvent.Type eventType = event.getType();
        
        // If any of the items that control whether there is information
        // to display have changed, we should re-scan the information to
        // make sure that we are displaying everything.
        if (eventType == AccountEvent.Type.BADGES_UPDATED || 
        	eventType == AccountEvent.Type.BADGE_AWARDS_UPDATED || 
        	eventType == AccountEvent.Type.POINT_AWARDS_UPDATED  ||
            eventType == AccountEvent.Type.PERFORMED_WORKOUTS_UPDATED ||
            eventType == AccountEvent.Type.WEEKLY_FITNESS_GOALS_UPDATED)
        {
        	// The filter is refreshed before the list so that enabled items match the new data.
        	// The list is then rebuilt for the week currently shown.
        	updateFilter();
        	updateList(m_date);
        }
    }

    // -----------------------------------------------------------------------------------------------
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
      // Returning false means no options menu is shown. The home button is still handled in
      // onOptionsItemSelected.
      return false;
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	// Register for updates from the account manager
    	AccountManager accountManager = AccountManager.getInstance();
    	// The listener is registered before the retrievals are started, so completion events from
    	// them reach this activity.
    	accountManager.addListener(this);
    	
    	// Update any information that is pending
    	if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_POINT_AWARDS))
    	{
    	    accountManager.retrievePointAwards();
    	}
    	
    	if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS))
    	{
        	accountManager.retrieveBadgeAwards();
    	}
    	
    	if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PERFORMED_WORKOUTS))
    	{
    	    accountManager.retrievePerformedWorkouts();
    	}
	    
	    if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_WEEKLY_FITNESS_GOALS))
	    {
	        accountManager.retrieveWeeklyFitnessGoals();
	    }
    }
    
    @Override
    protected void onPause() 
    {
    	super.onPause();

    	// Stop receiving notifications
    	AccountManager accountManager = AccountManager.getInstance();
    	// Unregistering together with invalidating the bitmap requests keeps model events and
    	// image callbacks from reaching the activity while it is paused.
    	accountManager.removeListener(this);
    	
    	// Invalidate the async bitmap factory
    	invalidateBitmapRequests();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = false;
        if (item.getItemId() == android.R.id.home) 
        {
            finish();
            consumed = true;
        }

        // Call the super class method if we didn't consume the event
        if (!consumed)
        {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBitmapLoaded(URL url, Bitmap bitmap) 
    {
        // Only URLs requested since the last invalidation are in the map. A result for a cleared
        // request finds no day and is dropped, and a null bitmap is also ignored.
        WeeklyAchievementsView.Day day = m_bitmapDestinations.get(url);
        if (bitmap != null && day != null)
        {
            m_weeklyAchievementsView.setDayBitmap(day, bitmap);
        }
    }
    
    @Override
    public void onDaySelected(WeeklyAchievementsView.Day day) 
    {
        int dayOfWeek = convertDayToDateTimeConstant(day);
        // Stays within the displayed week. m_date is a Monday after a filter selection, and
        // today's date before one.
        LocalDate date = m_date.withDayOfWeek(dayOfWeek);
        Bundle bundle = new Bundle();
        // Same key as DATE_BUNDLE_KEY, and the value is an ISO date string of the kind that
        // LocalDate.parse reads back.
        bundle.putString("Date", date.toString());
        Intent intent = new Intent(this, DailyAchievementsActivity.class);
        intent.putExtra("DailyAchievementsBundle", bundle);
        startActivity(intent);
    }
    
    @Override
    public void onFilterItemSelected(WeeklyAchievementsView.Filter filter) 
    {
        m_date = getDateFromFilter(filter);
        updateList(m_date);
    }

    // Private methods
    private void saveState(Bundle bundle)
    {
        // Stored as an ISO date string so setState can parse it back.
        bundle.putString(DATE_BUNDLE_KEY, m_date.toString());
    }

    private void setState(Bundle bundle)
    {
        String dateString = bundle.getString(DATE_BUNDLE_KEY);
        if (dateString != null)
        {
            // Only the view's filter is set here. m_date is changed in onFilterItemSelected.
            LocalDate date = LocalDate.parse(dateString);
            WeeklyAchievementsView.Filter filter = getFilterFromDate(date);
            m_weeklyAchievementsView.setFilter(filter);
        }
    }

    private void updateFilter()
    {
        AccountManager accountManager = AccountManager.getInstance();
        // These are the Sunday and Monday of the current week. Both move back one week on each
        // pass.
        LocalDate endDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
        LocalDate startDate = endDate.withDayOfWeek(DateTimeConstants.MONDAY);
        m_weeklyAchievementsView.enableAllFilterItems();
        
        // Six passes cover this week and the five weeks before it, one for each filter from
        // THIS_WEEK to FIVE_WEEKS_AGO. Only point awards decide whether a week's filter item stays
        // enabled.
        for (int i = 0; i < 6; ++i)
        {
            // Extract any available point data for the week that is indicated by
            // the (start date) and (end date) variables.
            List<PointAward> awards = accountManager.getPointAwards(startDate, endDate);
            if (awards.size() == 0)
            {
                // Determine the filter that corresponds to the (start date) and
                // then disable it on the view.
                WeeklyAchievementsView.Filter filter = getFilterFromDate(startDate);
                m_weeklyAchievementsView.disableFilterItem(filter);
            }
            
            // Update the (end date) and (start date) variables to represent
            // the next week to the left (which is one week earlier).
            endDate = endDate.minusWeeks(1);
            startDate = startDate.minusWeeks(1);
        }
    }
    
    private void updateList(LocalDate date)
    {
        // Invalidate any outstanding bitmap job requests
        invalidateBitmapRequests();
        
        // Hide all days on the view
        m_weeklyAchievementsView.hideAllDays();
        
        // The first thing we should do is extract the point awards, performed fitness workouts,  
        // and progress badge awards for the week that contains the date parameter.
        AccountManager accountManager = AccountManager.getInstance();
        LocalDate endDate = date.withDayOfWeek(DateTimeConstants.SUNDAY);
        LocalDate startDate = date.withDayOfWeek(DateTimeConstants.MONDAY);
        // The goal is looked up on the Sunday, so the goal in effect at the end of the week
        // applies to the whole week.
        WeeklyFitnessGoal goal = accountManager.getGoalOnLocalDate(endDate);
        List<PointAward> awards = accountManager.getPointAwards(startDate, endDate);
        List<PerformedWorkout> workouts = accountManager.getPerformedWorkouts(startDate, endDate);
        List<ProgressBadgeAward> badgeAwards = accountManager.getProgressBadgeAwards(startDate, endDate);
        
        // Now that we have the data, we need to collate it into daily groupings that we
        // will then display on the view.
        Map<LocalDate,DailyData> map = new HashMap<LocalDate,DailyData>();
        collectPoints(awards, map);
        collectMetrics(workouts, map);
        collectBadgeAwards(badgeAwards, map);
        // This must run after the three collect steps, because it reads the accumulated calories,
        // distance and duration. A null goal leaves every day's flag at false.
        setGoalWorkoutDays(goal, map);
        
        // Set what type of data we are displaying on each day
        setDays(map);

        // Finally, populate the data into the view
        setViewItems(map);
    }
    
    private void collectPoints(List<PointAward> awards, Map<LocalDate,DailyData> map)
    {
        // Loop over all the awards and fill in the information
        for (PointAward award : awards)
        {
            DailyData dailyData = map.get(award.getDate());
            if (dailyData == null)
            {
                dailyData = new DailyData();
                map.put(award.getDate(), dailyData);
            }
            dailyData.points += award.getPoints();
        }
    }

    private void collectMetrics(List<PerformedWorkout> workouts, Map<LocalDate,DailyData> map)
    {
        // Loop over all the workouts and fill in the information
        for (PerformedWorkout workout : workouts)
        {
            DailyData dailyData = map.get(workout.getLocalDate());
            if (dailyData == null)
            {
                dailyData = new DailyData();
                map.put(workout.getLocalDate(), dailyData);
            }
            
            // Accumulate the statistics
            dailyData.duration += workout.getDuration();
            dailyData.distance += workout.getDistance();
            dailyData.calories += workout.getCalories();            
        }
    }

    private void collectBadgeAwards(List<ProgressBadgeAward> badgeAwards, Map<LocalDate,DailyData> map)
    {
        // The first thing we need to do is convert the awards into badge data
        // and sort it. Note that we aren't currently displaying more than one
        // badge per day.
        List<BadgeUtils.BadgeData> badges = BadgeUtils.convertToBadgeData(badgeAwards);
        BadgeUtils.sortBadges(badges);
        
        // Iterate over all the badges in the list and assign it to the daily awards value.
        // If there is already a badge object in there, it will stay in place and the
        // new one will be thrown out. See the note above.
        for (BadgeUtils.BadgeData badge : badges)
        {
            LocalDate date = badge.award.getTimeStamp().toLocalDate();
	        DailyData dailyData = map.get(date);
	        if (dailyData == null)
	        {
	            dailyData = new DailyData();
	            map.put(date, dailyData);
	        }
            
            // We only care about displaying one badge
            if (dailyData.badge == null)
            {
                dailyData.badge = badge;
            }
        }
    }

    private void setGoalWorkoutDays(WeeklyFitnessGoal goal, Map<LocalDate,DailyData> map)
    {
        if (goal != null)
        {
	        for (LocalDate date : map.keySet())
	        {
	            DailyData dailyData = map.get(date);
	            WeeklyFitnessGoal.GoalType goalType = goal.getGoalType();
	            if (goalType == WeeklyFitnessGoal.GoalType.CALORIES && dailyData.calories > 0)
	            {
	                dailyData.isGoalWorkoutDay = true;
	            }
	            else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE && dailyData.distance > 0)
	            {
	                dailyData.isGoalWorkoutDay = true;
	            }
	            else if (goalType == WeeklyFitnessGoal.GoalType.DURATION && dailyData.duration > 0)
	            {
	                dailyData.isGoalWorkoutDay = true;
	            }
	            else
	            {
	                dailyData.isGoalWorkoutDay = false;
	            }
	        }
        }
    }
    
    private void setDays(Map<LocalDate,DailyData> map)
    {
        for (LocalDate date : map.keySet())
        {
            if (date.getDayOfWeek() == DateTimeConstants.MONDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.MONDAY;
            }
            else if (date.getDayOfWeek() == DateTimeConstants.TUESDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.TUESDAY;
            }
            else if (date.getDayOfWeek() == DateTimeConstants.WEDNESDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.WEDNESDAY;
            }
            else if (date.getDayOfWeek() == DateTimeConstants.THURSDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.THURSDAY;
            }
            else if (date.getDayOfWeek() == DateTimeConstants.FRIDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.FRIDAY;
            }
            else if (date.getDayOfWeek() == DateTimeConstants.SATURDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.SATURDAY;
            }
            else if (date.getDayOfWeek() == DateTimeConstants.SUNDAY)
            {
                map.get(date).day = WeeklyAchievementsView.Day.SUNDAY;
            }
        }
    }
    
    private void setViewItems(Map<LocalDate,DailyData> map)
    {
        for (Map.Entry<LocalDate,DailyData> pair : map.entrySet())
        {
            LocalDate date = pair.getKey();
            DailyData dailyData = pair.getValue();
            // Days that are not goal workout days get an empty label.
            String goalWorkout = (dailyData.isGoalWorkoutDay ? getString(R.string.Goal_workout_day) : "");
            m_weeklyAchievementsView.setDayVisibility(dailyData.day, true);
            m_weeklyAchievementsView.setDayValues(dailyData.day, dailyData.points, getFormattedDate(date), goalWorkout, 
                                                  getFormattedDuration(dailyData.duration), 
                                                  getFormattedDistance(dailyData.distance), 
                                                  getFormattedCalories(dailyData.calories));
            setBadgeImage(dailyData);
        }
    }
    
    private void setBadgeImage(DailyData dailyData)
    {
        boolean bitmapLoaded = false;
        WeeklyAchievementsView.Day day = dailyData.day;
        
        // If possible, load the bitmap from the network or the async bitmap factory. If we were
        // able to queue up a bitmap load request, put the URL and day in the our map.
        if (dailyData.badge != null)
        {
            // The image class must already be set by initializeImageClass before any list update
            // reaches this point.
            URL url = dailyData.badge.badge.getImage(m_imageClass);
            if (url != null)
            {
                AsyncBitmapFactory bitmapFactory = AsyncBitmapFactory.getInstance();
                bitmapFactory.loadBitmap(url, this);
                // The map records which day each requested URL belongs to, so onBitmapLoaded can
                // route the result.
                m_bitmapDestinations.put(url, day);
                bitmapLoaded = true;
            }
        }
        
        // Inform the weekly achievements view that we were unable to load a bitmap. A
        // null bitmap is set so that a previous bitmap is not left over and displayed.
        if (!bitmapLoaded)
        {
            // This runs both when the day has no badge and when the badge has no image URL.
            m_weeklyAchievementsView.setDayBitmap(day, null);
        }

    }
    
    private LocalDate getDateFromFilter(WeeklyAchievementsView.Filter filter)
    {
        int weeksAgo = 0;
        if (filter == WeeklyAchievementsView.Filter.THIS_WEEK)
        {
            weeksAgo = 0;
        }
        else if (filter == WeeklyAchievementsView.Filter.LAST_WEEK)
        {
            weeksAgo = 1;
        }
        else if (filter == WeeklyAchievementsView.Filter.TWO_WEEKS_AGO)
        {
            weeksAgo = 2;
        }
        else if (filter == WeeklyAchievementsView.Filter.THREE_WEEKS_AGO)
        {
            weeksAgo = 3;
        }
        else if (filter == WeeklyAchievementsView.Filter.FOUR_WEEKS_AGO)
        {
            weeksAgo = 4;
        }
        else if (filter == WeeklyAchievementsView.Filter.FIVE_WEEKS_AGO)
        {
            weeksAgo = 5;
        }
        // The result is always the Monday of the chosen week. A filter not listed above leaves
        // weeksAgo at 0, which means this week.
        return LocalDate.now().minusWeeks(weeksAgo).withDayOfWeek(DateTimeConstants.MONDAY);
    }
    
    private WeeklyAchievementsView.Filter getFilterFromDate(LocalDate date)
    {
        WeeklyAchievementsView.Filter filter = WeeklyAchievementsView.Filter.THIS_WEEK;
        
        // Determine the weeks difference between the date parameter and this date
        LocalDate currentMonday = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);
        LocalDate requestedMonday = date.withDayOfWeek(DateTimeConstants.MONDAY);
        // The sign is dropped below, so a week N weeks in the future maps to the same filter as N
        // weeks in the past. A difference of more than five weeks falls back to THIS_WEEK.
        Weeks weeks = Weeks.weeksBetween(currentMonday, requestedMonday);
        int numWeeksBetween = weeks.getWeeks();
        numWeeksBetween = Math.abs(numWeeksBetween);
        
        if (numWeeksBetween == 0)
        {
            filter = WeeklyAchievementsView.Filter.THIS_WEEK;
        }
        else if (numWeeksBetween == 1)
        {
            filter = WeeklyAchievementsView.Filter.LAST_WEEK;
        }
        else if (numWeeksBetween == 2)
        {
            filter = WeeklyAchievementsView.Filter.TWO_WEEKS_AGO;
        }
        else if (numWeeksBetween == 3)
        {
            filter = WeeklyAchievementsView.Filter.THREE_WEEKS_AGO;
        }
        else if (numWeeksBetween == 4)
        {
            filter = WeeklyAchievementsView.Filter.FOUR_WEEKS_AGO;
        }
        else if (numWeeksBetween == 5)
        {
            filter = WeeklyAchievementsView.Filter.FIVE_WEEKS_AGO;
        }
        
        return filter;
    }

    private String getFormattedDate(LocalDate localDate)
    {
        String formatString = getString(R.string.weekly_achievements_date_format);
        // The pattern comes from resources, so the date layout can differ by locale.
        return localDate.toString(formatString);
    }
    
    private String getFormattedDuration(double duration)
    {
        // Initialize the string that we will return in the case of no duration data
        String result = "-";

        // Zero shows as "-". Otherwise the value is treated as seconds and floored to whole
        // minutes, so 150.0 gives "2".
        if (duration != 0)
        {
            // Extract the number of minutes
            result = Integer.toString((int) Math.floor(duration/60.0));
            
            // Build the result format string
            String formatString = getString(R.string.number_of_min);
            result = String.format(formatString, result);
        }
        
        return result;
    }
    
    @SuppressLint("DefaultLocale")
    private String getFormattedDistance(double distance)
    {
        // Initialize the string that we will return in the case of no distance data
        String result = "-";
        
        if (distance != 0)
        {
	        // Determine whether we are in metric or imperial
	        MeasurementSystem ms = AccountManager.getInstance().getMeasurementSystem();
	        // Distances are taken to be in miles. They are converted to kilometres only for metric
	        // users, rounded to two decimals, and then formatted with the default locale's
	        // grouping. For example, 1234.567 miles shows as "1,234.57" in a locale that groups
	        // with commas.
	        String s = (ms == MeasurementSystem.METRIC)?getString(R.string.number_of_kilometers_abbreviated):getString(R.string.number_of_miles_abbreviated);
	        double dist = distance;
	        if (ms == MeasurementSystem.METRIC)
	        {
	            dist = UnitConversions.milesToKilometers((float) distance);
	        }
	        dist = FormatingUtils.roundToNumDecimals(dist, 2);
	        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
	        numberFormat.setGroupingUsed(true);
	        numberFormat.setMinimumFractionDigits(0);
	        numberFormat.setMaximumFractionDigits(2);
	        String distanceString = numberFormat.format(dist);
	        
	        // Build the result format string
	        result = String.format(s, distanceString);
        }
        
        return result;
    }
    
    private String getFormattedCalories(double calories)
    {
        // Initialize the string that we will return in the case of no calorie data
        String result = "-";
        
        // The cast truncates rather than rounds, so 250.9 shows as "250".
        if (calories != 0)
        {
            // Extract the number of calories; the value is displayed as is, without localization
            result = Integer.toString((int) calories);
        }
        
        return result;
    }
    
    private void initializeImageClass()
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        
        // We do not want to center-crop the image
        m_imageClass = DisplayUtils.getImageClass(metrics, false);
    }

    private void invalidateBitmapRequests()
    {
        AsyncBitmapFactory bitmapFactory = AsyncBitmapFactory.getInstance();
        bitmapFactory.invalidateListener(this);
        m_bitmapDestinations.clear();
    }
    
    private int convertDayToDateTimeConstant(WeeklyAchievementsView.Day day)
    {
        // A day not listed below maps to MONDAY.
        int dateTimeConstant = DateTimeConstants.MONDAY;
        
        if (day == WeeklyAchievementsView.Day.MONDAY)
        {
            dateTimeConstant = DateTimeConstants.MONDAY;
        }
        else if (day == WeeklyAchievementsView.Day.TUESDAY)
        {
            dateTimeConstant = DateTimeConstants.TUESDAY;
        }
        else if (day == WeeklyAchievementsView.Day.WEDNESDAY)
        {
            dateTimeConstant = DateTimeConstants.WEDNESDAY;
        }
        else if (day == WeeklyAchievementsView.Day.THURSDAY)
        {
            dateTimeConstant = DateTimeConstants.THURSDAY;
        }
        else if (day == WeeklyAchievementsView.Day.FRIDAY)
        {
            dateTimeConstant = DateTimeConstants.FRIDAY;
        }
        else if (day == WeeklyAchievementsView.Day.SATURDAY)
        {
            dateTimeConstant = DateTimeConstants.SATURDAY;
        }
        else if (day == WeeklyAchievementsView.Day.SUNDAY)
        {
            dateTimeConstant = DateTimeConstants.SUNDAY;
        }

        return dateTimeConstant;
    }
    
    // Data Holder Classes
    private class DailyData
    {
        /**
         * Per-day totals for one week. The sums start at zero and accumulate, and day stays null
         * until setDays assigns it from the date key.
         */
        public WeeklyAchievementsView.Day day = null;
        public int points = 0;
        public double duration = 0;
        public double distance = 0;
        public double calories = 0;
        public BadgeUtils.BadgeData badge = null;
        public boolean isGoalWorkoutDay = false;
    }
}
