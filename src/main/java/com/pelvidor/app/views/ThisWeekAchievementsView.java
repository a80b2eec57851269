/*
 * Fills a weekly summary card with the time, distance, calories, points and badges it is given,
 * turning each raw number into localized text through string and plural resources. getInstance
 * inflates the layout, whose root must be this class. onFinishInflate then caches the text views
 * the setters write to, so no setter may run before inflation finishes. Distance arrives in miles
 * and is shown in kilometres only when the stored measurement system is METRIC. Taps on the
 * details button go to the registered listener, if there is one.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.UnitConversions;

import android.icu.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ThisWeekAchievementsView extends FrameLayout {
    /**
     * Receives the details-button tap; the view holds at most one listener and ignores taps while
     * none is set.
     */
    public interface ViewListener {
        public void onViewDetailsRequested();
    }

    private TextView m_durationText;
    private TextView m_distanceText;
    private TextView m_caloriesText;
    private TextView m_pointsText;
    private TextView m_badgesText;
    private ViewListener m_viewListener = null;
    /**
     * Read only when setDistance runs, so changing it later does not rewrite text already shown;
     * set it before setting the distance.
     */
    private MeasurementSystem m_measurementSystem = MeasurementSystem.US;

    public static ThisWeekAchievementsView getInstance(Context context) {
        // The cast succeeds only if the layout's root element is this class; inflation also runs
        // onFinishInflate, which fills the text-view fields.
        ThisWeekAchievementsView view = (ThisWeekAchievementsView)(View.inflate(context, R.layout.this_week_achievements_layout, null));
        return(view);
    }

    public ThisWeekAchievementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        m_viewListener = listener;
    }

    public void setMeasurementSystem(MeasurementSystem measurementSystem) {
        m_measurementSystem = measurementSystem;
    }

    public void setDuration(int durationMinutes) {
        String durationText;
        // Values below one hour, including zero and negatives, use the minutes-only template.
        if (durationMinutes < 60) {
            // Format durationText as "nmin".
            String format = getContext().getString(R.string.number_of_min);
            String nmin = Integer.toString(durationMinutes);
            durationText = String.format(format, nmin);
        } else {
            // Format durationText as "xhr ymin".
            int hours = durationMinutes / 60;
            int minutes = durationMinutes % 60;
            String format = getContext().getString(R.string.number_of_hours_number_of_minutes);
            String minutesStr = Integer.toString(minutes);
            String hoursStr = Integer.toString(hours);
            durationText = String.format(format, hoursStr, minutesStr);
        }
        m_durationText.setText(durationText);
    }

    public void setDistance(double distance) {
        // Distance is in miles.
        String distanceText;
        if (m_measurementSystem == MeasurementSystem.METRIC) {
            // The miles value is narrowed to float for the conversion before being formatted.
            double distanceInKm = UnitConversions.milesToKilometers((float)distance);
            String distanceStr = formatDistance(distanceInKm);  // Format with 2 decimal places at most.
            String format = getContext().getString(R.string.number_of_kilometers_abbreviated);
            distanceText = String.format(format, distanceStr);
        } else {
            String distanceStr = formatDistance(distance);  // Format with 2 decimal places at most.
            String format = getContext().getString(R.string.number_of_miles_abbreviated);
            distanceText = String.format(format, distanceStr);
        }
        m_distanceText.setText(distanceText);
    }

    public void setCalories(int amountCalories) {
        String format = getContext().getString(R.string.number_of_calories_abbreviated);
        // Grouping follows the default locale, so 12345 may read "12,345" or "12.345".
        String caloriesStr = formatIntegerWithLocalizedGrouping(amountCalories);
        String caloriesText = String.format(format, caloriesStr);
        m_caloriesText.setText(caloriesText);
    }

    public void setPointsAndBadges(int points, int numBadges) {
        // The plural form is picked by the count, and then the same count is written into the
        // chosen string's placeholder; the badges below follow the same two steps.
        String pointsText = getResources().getQuantityString(R.plurals.plus_number_of_points, points);
        pointsText = String.format(pointsText, points);
        m_pointsText.setText(pointsText);

        String badgesText = getResources().getQuantityString(R.plurals.number_of_badges, numBadges);
        badgesText = String.format(badgesText, numBadges);
        m_badgesText.setText(badgesText);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Save references to views.
        m_durationText = (TextView)findViewById(R.id.durationText);
        m_distanceText = (TextView)findViewById(R.id.distanceText);
        m_caloriesText = (TextView)findViewById(R.id.caloriesText);
        m_pointsText = (TextView)findViewById(R.id.pointsText);
        m_badgesText = (TextView)findViewById(R.id.badgesText);

        // Subscribe to events.
        findViewById(R.id.viewDetailsButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_viewListener != null) {
                    m_viewListener.onViewDetailsRequested();
                }
            }
        });
    }

    private String formatDistance(double distance) {
        String distanceStr = "0";
        // Zero skips formatting and returns "0" directly.
        if(distance != 0.0) {
            // Rounds to two decimals first: 12.345 times 100 gives 1234.5, Math.round gives 1235,
            // and dividing gives 12.35.
            distance = Math.round (distance * 100)/100.0d;
            // ICU significant-digit pattern with one required digit and up to three more. Trailing
            // zeros drop, so 2.50 shows "2.5", and at most four significant digits remain, so
            // 123.46 shows as "123.5".
            DecimalFormat df = new DecimalFormat("@###");
            // With grouping off, large values carry no separators.
            df.setGroupingUsed(false);
            distanceStr = df.format(distance);
        }
        return(distanceStr);
    }

    private String formatIntegerWithLocalizedGrouping(int value) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        formatter.setGroupingUsed(true);
        return formatter.format(value);
    }
}
