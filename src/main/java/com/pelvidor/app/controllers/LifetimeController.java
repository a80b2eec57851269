/*
 * Fills a lifetime-totals card with formatted points, duration, distance, calories and workout
 * counts, and with a progress bar per metric toward the next badge. When no next badge exists for
 * a metric, progress instead cycles through fixed ranges above a last milestone. onActivate
 * renders from the AccountManager's cached totals, requests fresh totals, badge awards and badges,
 * and subscribes to their update events. Each render goes through updateViewState, which first
 * discards the bitmap listeners started by the previous render and then starts new asynchronous
 * badge-image loads. onDeactivate discards them again. The constructor reads display metrics from
 * getContext(), so the parent fragment's activity must already exist when this controller is
 * created.
 */
package com.pelvidor.app.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.BadgeMetric;
import com.pelvidor.api.LifetimeTotals;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.ProgressBadgeImageClass;
import com.pelvidor.api.TaskType;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.StatusCardFragment;
import com.pelvidor.app.utils.AsyncBitmapFactory;
import com.pelvidor.app.utils.AsyncBitmapFactory.BitmapFactoryListener;
import com.pelvidor.app.utils.DisplayUtils;
import com.pelvidor.app.utils.FormatingUtils;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.views.LifetimeView;
import com.pelvidor.app.views.LifetimeView.Metric;

import java.net.URL;
import android.icu.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class LifetimeController extends StatusCardController implements AccountEventListener {
    /**
     * Each LAST_AWARDED value is compared with a lifetime total once the badges for that metric
     * run out. The matching RANGE is the width of each repeating segment after it; the units are
     * those of the corresponding total.
     */
    private static final double LAST_AWARDED_DURATION_VALUE = 5 * 3600 * 1000;
    private static final double LAST_DURATION_RANGE = 1 * 3600 * 1000;
    private static final double LAST_AWARDED_DISTANCE_VALUE = 10000;
    private static final double LAST_DISTANCE_RANGE = 2500;
    private static final double LAST_AWARDED_CALORIES_VALUE = 300000;
    private static final double LAST_CALORIES_RANGE = 50000;
    private static final double LAST_AWARDED_WORKOUTS_VALUE = 800;
    private static final double LAST_WORKOUTS_RANGE = 100;

    private LifetimeView m_lifetimeView = null;
    private ProgressBadgeImageClass m_imageClass;
    /**
     * Holds only the listeners started by the most recent render, so they can be passed to the
     * factory's invalidateListener before the next render or on deactivation.
     */
    private ArrayList<BitmapFactoryListener> m_listeners = new ArrayList<BitmapFactoryListener>();

    public LifetimeController(StatusCardFragment parent) {
        super(parent);

        initializeImageClass();
    }

    @Override
    public View getView() {
        if (m_lifetimeView == null) {
            initializeView();
        }

        return m_lifetimeView;
    }

    @Override
    public void onActivate(Bundle bundle) {
        super.onActivate(bundle);

        updateViewState();

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.addListener(this);

        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_FITNESS_PROGRESS)) {
            accountManager.retrieveFitnessProgress();
        }
        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS)) {
            accountManager.retrieveBadgeAwards();
        }
        if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGES)) {
            accountManager.retrieveBadges();
        }
    }

    @Override
    public void onDeactivate(Bundle bundle) {
        super.onDeactivate(bundle);

        invalidateBitmapListeners();

        AccountManager accountManager = AccountManager.getInstance();
        accountManager.removeListener(this);
    }

    @Override
    public void processAccountEvent(AccountEvent event) {
        AccountEvent.Type eventType = event.getType();

        if ((eventType == AccountEvent.Type.LIFETIME_TOTALS_UPDATED) ||
            (eventType == AccountEvent.Type.BADGE_AWARDS_UPDATED) ||
            (eventType == AccountEvent.Type.BADGES_UPDATED)) {
            updateViewState();
        }
    }

    private void initializeView() {
        m_lifetimeView = LifetimeView.getInstance(getContext());
        // Shows zeros on every metric until real totals arrive, because rendering does nothing
        // while the totals are null.
        setViewToZeroState();
    }

    private void setViewToZeroState() {
        m_lifetimeView.setProgress(Metric.DURATION, 0);
        m_lifetimeView.setProgress(Metric.DISTANCE, 0);
        m_lifetimeView.setProgress(Metric.CALORIES, 0);
        m_lifetimeView.setProgress(Metric.WORKOUTS, 0);

        setPointsText(0);
        setDurationText(0);
        setDistanceText(0);
        setCaloriesText(0);
        setWorkoutsText(0);
    }

    private void updateViewState() {
        // Done before rendering so that listeners from an earlier pass are handed to the factory
        // and dropped from the list, leaving only this pass's listeners tracked.
        invalidateBitmapListeners();
        AccountManager accountManager = AccountManager.getInstance();

        LifetimeTotals lifetimeTotals = accountManager.getLifetimeTotals();

        // With no cached totals the view keeps whatever it last showed, initially the zero state.
        if (lifetimeTotals != null) {
            setPointsText(lifetimeTotals.getPoints());
            // Duration and calories are truncated to int for the text only; the badge widgets
            // below use the double values.
            setDurationText((int) lifetimeTotals.getDuration());
            setDistanceText(lifetimeTotals.getDistance());
            setCaloriesText((int) lifetimeTotals.getCalories());
            setWorkoutsText(lifetimeTotals.getWorkouts());

            updateDurationWidgets(lifetimeTotals);
            updateDistanceWidgets(lifetimeTotals);
            updateCaloriesWidgets(lifetimeTotals);
            updateWorkoutsWidgets(lifetimeTotals);
        }
    }

    private void setPointsText(int points) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setGroupingUsed(true);

        String text = formatter.format(points);
        m_lifetimeView.setPointsText(text);
    }

    /**
     * The text treats the value as seconds. For example, 150 gives "2" through number_of_min,
     * since integer division drops the remainder. 7200 gives 2 hours with zero minutes, so the
     * hours-only string is used. 3725 gives "1" and "2" for the hours-and-minutes string.
     */
    private void setDurationText(int duration) {
        Context context = getContext();

        if (duration < 3600) {
            String formatString = context.getString(R.string.number_of_min);
            String text = Integer.toString(duration / 60);
            text = String.format(formatString, text);
            m_lifetimeView.setProgressBarText(Metric.DURATION, text);
        } else if (duration >= 3600) {
            int hours = duration / 3600;
            int minutes = (duration % 3600) / 60;

            // "@###" means one to four significant digits, so very large hour counts are rounded
            // to four significant digits and grouped.
            DecimalFormat formatter = new DecimalFormat("@###");
            formatter.setGroupingUsed(true);

            String hoursText = formatter.format(hours);
            String minutesText = formatter.format(minutes);

            if (minutes == 0) {
                String formatString = context.getString(R.string.number_of_hours);
                String text = String.format(formatString, hoursText);
                m_lifetimeView.setProgressBarText(Metric.DURATION, text);
            } else {
                String formatString = context.getString(R.string.number_of_hours_number_of_minutes);
                String text = String.format(formatString, hoursText, minutesText);
                m_lifetimeView.setProgressBarText(Metric.DURATION, text);
            }
        }
    }

    private void setDistanceText(double distance) {
        Context context = getContext();

        String formatString;
        MeasurementSystem measurementSystem = AccountManager.getInstance().getMeasurementSystem();
        if (measurementSystem == MeasurementSystem.METRIC) {
            formatString = context.getString(R.string.number_of_kilometers_abbreviated);
        } else {
            formatString = context.getString(R.string.number_of_miles_abbreviated);
        }

        if (measurementSystem == MeasurementSystem.METRIC) {
            // The total is converted from miles to kilometers for metric users;
            // updateDistanceWidgets applies the same conversion so the text and the bar agree.
            distance = UnitConversions.milesToKilometers((float) distance);
        }
        // Rounding happens before the range checks, so 0.004 becomes 0 and takes the "0" branch.
        distance = FormatingUtils.roundToNumDecimals(distance, 2);

        if (distance <= 0) {
            String text = String.format(formatString, "0");
            m_lifetimeView.setProgressBarText(Metric.DISTANCE, text);
        } else if (distance < 1) {
            // "@##" keeps one to three significant digits, so 0.25 becomes "0.25".
            DecimalFormat formatter = new DecimalFormat("@##");
            String text = formatter.format(distance);

            text = String.format(formatString, text);
            m_lifetimeView.setProgressBarText(Metric.DISTANCE, text);
        } else if (distance >= 1) {
            // Values of 1 or more use locale grouping and at most two fraction digits, so 1234.5
            // becomes "1,234.5" in a US locale.
            NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
            numberFormat.setGroupingUsed(true);
            numberFormat.setMinimumFractionDigits(0);
            numberFormat.setMaximumFractionDigits(2);


            String text = numberFormat.format(distance);
            text = String.format(formatString, text);

            m_lifetimeView.setProgressBarText(Metric.DISTANCE, text);
        }
    }

    private void setCaloriesText(int calories) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        numberFormat.setGroupingUsed(true);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);

        String text = numberFormat.format(calories);

        m_lifetimeView.setProgressBarText(Metric.CALORIES, text);
    }

    private void setWorkoutsText(int workouts) {
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.getDefault());
        // Unlike calories, the workout count is shown without grouping separators.
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(0);

        String text = numberFormat.format(workouts);

        m_lifetimeView.setProgressBarText(Metric.WORKOUTS, text);
    }

    private double getPercentProgressTowardsNextBadge(ProgressBadge nextBadge, double currentValue) {
        double percent = 0;

        // A null badge yields 0 percent.
        if (nextBadge != null) {
            double prevValue = nextBadge.getPreviousValue();
            double nextValue = nextBadge.getValue();
            double delta = nextValue - prevValue;

            // Progress is measured from the previous badge's value to this one. For example, with
            // prev 100, next 200 and current 150, the result is 50. The value is not clamped here.
            percent = ((currentValue - prevValue) / delta) * 100;
        }

        return percent;
    }

    private void setPercentProgressTowardsNextFakeMilestone(Metric metric,
            double lastAwardedMilestone, double range, double currentValue) {

        // Below the last milestone nothing is updated, so the bar and badge image keep their
        // previous state.
        if (currentValue >= lastAwardedMilestone) {
            double amountOverMilestone = currentValue - lastAwardedMilestone;
            // The remainder makes the bar restart every range units past the milestone. For
            // example, 950 workouts is 150 over 800, and 150 % 100 gives 50, so the bar shows 50
            // percent.
            double offsetInRange = amountOverMilestone % range;
            double percent = (offsetInRange / range) * 100;

            m_lifetimeView.setBadgeImageVisibility(metric, false);
            m_lifetimeView.setProgress(metric, (int) percent);
        }
    }

    /**
     * Callers pass a non-null nextBadge, since getImage is called on it unconditionally. The int
     * cast truncates the percentage, for example 49.9 becomes 49.
     */
    private void updateWidgets(double value, final Metric metric, ProgressBadge nextBadge, int defaultImageResourceId) {
        double percent = getPercentProgressTowardsNextBadge(nextBadge, value);
        m_lifetimeView.setProgress(metric, (int) percent);
        m_lifetimeView.setBadgeImageVisibility(metric, true);

        URL imageUrl = nextBadge.getImage(m_imageClass);

        // With no image URL for this display's image class, a bundled generic drawable is shown
        // immediately and no listener is registered.
        if (imageUrl == null) {
            m_lifetimeView.setBadgeImage(metric, defaultImageResourceId);
        } else {
            BitmapFactoryListener listener = new BitmapFactoryListener() {

                @Override
                public void onBitmapLoaded(URL url, Bitmap bitmap) {
                    m_lifetimeView.setBadgeImage(metric, bitmap);
                }
            };

            // The listener is recorded before loading starts, so a later invalidateBitmapListeners
            // can reach it even if the load is still running.
            m_listeners.add(listener);
            AsyncBitmapFactory.getInstance().loadBitmap(imageUrl, listener);
        }
    }

    private void updateDurationWidgets(LifetimeTotals lifetimeTotals) {
        double duration = lifetimeTotals.getDuration();

        AccountManager accountManager = AccountManager.getInstance();
        ProgressBadge nextBadge = accountManager.getNextBadge(duration, BadgeMetric.DURATION);

        if (nextBadge != null) {
            updateWidgets(duration, Metric.DURATION, nextBadge, R.drawable.badge_generic_duration_th);
        } else {
            setPercentProgressTowardsNextFakeMilestone(Metric.DURATION, LAST_AWARDED_DURATION_VALUE, LAST_DURATION_RANGE, duration);
        }
    }

    private void updateDistanceWidgets(LifetimeTotals lifetimeTotals) {
        double distance = lifetimeTotals.getDistance();

        AccountManager accountManager = AccountManager.getInstance();
        MeasurementSystem measurementSystem = accountManager.getMeasurementSystem();

        if (measurementSystem == MeasurementSystem.METRIC) {
            // The lookup uses the converted value together with the measurement system, so metric
            // users are matched against kilometer-based badges.
            distance = UnitConversions.milesToKilometers((float) distance);
        }

        ProgressBadge nextBadge = accountManager.getNextDistanceBadge(distance, measurementSystem);

        if (nextBadge != null) {
            updateWidgets(distance, Metric.DISTANCE, nextBadge, R.drawable.badge_generic_distance_th);
        } else {
            setPercentProgressTowardsNextFakeMilestone(Metric.DISTANCE, LAST_AWARDED_DISTANCE_VALUE, LAST_DISTANCE_RANGE, distance);
        }
    }

    private void updateCaloriesWidgets(LifetimeTotals lifetimeTotals) {
        double calories = lifetimeTotals.getCalories();

        AccountManager accountManager = AccountManager.getInstance();
        ProgressBadge nextBadge = accountManager.getNextBadge(calories, BadgeMetric.ENERGY);

        if (nextBadge != null) {
            updateWidgets(calories, Metric.CALORIES, nextBadge, R.drawable.badge_generic_calories_th);
        } else {
            setPercentProgressTowardsNextFakeMilestone(Metric.CALORIES, LAST_AWARDED_CALORIES_VALUE, LAST_CALORIES_RANGE, calories);
        }
    }

    private void updateWorkoutsWidgets(LifetimeTotals lifetimeTotals) {
        double workouts = lifetimeTotals.getWorkouts();

        AccountManager accountManager = AccountManager.getInstance();
        ProgressBadge nextBadge = accountManager.getNextBadge(workouts, BadgeMetric.WORKOUTS);

        if (nextBadge != null) {
            updateWidgets(workouts, Metric.WORKOUTS, nextBadge, R.drawable.badge_generic_workouts_th);
        } else {
            setPercentProgressTowardsNextFakeMilestone(Metric.WORKOUTS, LAST_AWARDED_WORKOUTS_VALUE, LAST_WORKOUTS_RANGE, workouts);
        }
    }

    private void invalidateBitmapListeners() {
        AsyncBitmapFactory factory = AsyncBitmapFactory.getInstance();

        for (BitmapFactoryListener listener : m_listeners) {
            factory.invalidateListener(listener);
        }

        // Clearing after invalidation keeps the list from growing across renders.
        m_listeners.clear();
    }

    private void initializeImageClass() {
        // Chooses which badge image variant is requested from getImage, based on the screen's
        // display metrics.
        m_imageClass = DisplayUtils.getImageClass(getContext().getResources().getDisplayMetrics(), false);
    }
}
