/*
 * Displays a user profile: name, class badge with the next badge, a progress bar, points, age,
 * gender, height, weight and BMI. onFinishInflate caches the child views, so setters are valid
 * only after inflation. Measurements arrive in US units (inches and pounds) and are converted when
 * the nested MeasurementSystem is METRIC. A value of -1.0 for height, weight or BMI shows a dash,
 * as does any gender other than male or female. getFormatter supplies a fresh default-locale
 * number format per call, rounding half up and without grouping.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.UnitConversions;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;

public class ViewProfileView extends ScrollView {
    // Format
    private final String DASH = "-";

    public enum Gender
    {
        MALE, FEMALE, UNDEFINED
    }

    /**
     * Inside this class this name shadows java.lang.Class.
     */
    public enum Class
    {
        PURPLE, RED, ORANGE, GOLD, MASTER
    }

    public enum Level
    {
        ONE, TWO, THREE
    }

    /**
     * This nested enum is separate from com.pelvidor.api.MeasurementSystem; setHeight and setWeight
     * take this one.
     */
    public enum MeasurementSystem
    {
        US, METRIC
    }

    private TextView m_displayName;
    private ImageView m_classBadgeImage;
    private ImageView m_nextClassBadgeImage;
    private ImageView m_progressBarFillImage;
    private TextView m_ageTextView;
    private TextView m_genderTextView;
    private TextView m_heightWithUnitsTextView;
    private TextView m_weightWithUnitsTextView;
    private TextView m_bmiTextView;
    private RelativeLayout m_nextBadgeLayout;
    private TextView m_pointsTextView;
    private TextView m_pointsLabel;

    /**
     * Kept from the constructor for string lookups in the gender, height and weight setters.
     */
    private Context m_context;
    
    public static ViewProfileView getInstance(Context context) {
        ViewProfileView instance = (ViewProfileView) (View.inflate( context,
                R.layout.view_profile, null ));
        return( instance );
    }

    public ViewProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Save references to views.
        m_displayName = (TextView)findViewById(R.id.profileAccountNameText);
        m_classBadgeImage = (ImageView)findViewById(R.id.classBadgeImage);
        m_nextClassBadgeImage = (ImageView)findViewById(R.id.nextClassBadgeImage);
        m_progressBarFillImage = (ImageView)findViewById(R.id.progressBarFill);
        m_ageTextView = (TextView)findViewById(R.id.ageValueText);
        m_genderTextView = (TextView)findViewById(R.id.genderValueText);
        m_heightWithUnitsTextView = (TextView)findViewById(R.id.heightValueWithUnitsText);
        m_weightWithUnitsTextView = (TextView)findViewById(R.id.weightValueWithUnitsText);
        m_bmiTextView = (TextView)findViewById(R.id.bmiValueText);
        m_nextBadgeLayout = (RelativeLayout)findViewById(R.id.nextBadgeLayout);
        m_pointsTextView = (TextView)findViewById(R.id.pointsText);
        m_pointsLabel = (TextView)findViewById(R.id.pointsLabel);
    }

    public void setExerciserDisplayName(String exerciserDisplayName) {
        m_displayName.setText(exerciserDisplayName);
    }

    public void setClassAndLevel(Class badgeClass, Level level) {
        int currentBadgeResource = 0;
        int nextBadgeResource = 0;

        // Each class and level maps to its full badge and to the mini badge of the next step.
        // Level THREE points to level one of the next class, and GOLD uses the yellow drawables.
        switch(badgeClass) {
            case PURPLE:
                switch(level)
                {
                    case ONE:
                        currentBadgeResource = R.drawable.badge_class_purple_1;
                        nextBadgeResource = R.drawable.badge_class_mini_purple_2;
                        break;

                    case TWO:
                        currentBadgeResource = R.drawable.badge_class_purple_2;
                        nextBadgeResource = R.drawable.badge_class_mini_purple_3;
                        break;

                    case THREE:
                        currentBadgeResource = R.drawable.badge_class_purple_3;
                        nextBadgeResource = R.drawable.badge_class_mini_red_1;
                        break;
                }
                break;

            case RED:
                switch(level)
                {
                    case ONE:
                        currentBadgeResource = R.drawable.badge_class_red_1;
                        nextBadgeResource = R.drawable.badge_class_mini_red_2;
                        break;

                    case TWO:
                        currentBadgeResource = R.drawable.badge_class_red_2;
                        nextBadgeResource = R.drawable.badge_class_mini_red_3;
                        break;

                    case THREE:
                        currentBadgeResource = R.drawable.badge_class_red_3;
                        nextBadgeResource = R.drawable.badge_class_mini_orange_1;
                        break;
                }
                break;

            case ORANGE:
                switch(level)
                {
                    case ONE:
                        currentBadgeResource = R.drawable.badge_class_orange_1;
                        nextBadgeResource = R.drawable.badge_class_mini_orange_2;
                        break;

                    case TWO:
                        currentBadgeResource = R.drawable.badge_class_orange_2;
                        nextBadgeResource = R.drawable.badge_class_mini_orange_3;
                        break;

                    case THREE:
                        currentBadgeResource = R.drawable.badge_class_orange_3;
                        nextBadgeResource = R.drawable.badge_class_mini_yellow_1;
                        break;
                }
                break;

            case GOLD:
                switch(level)
                {
                    case ONE:
                        currentBadgeResource = R.drawable.badge_class_yellow_1;
                        nextBadgeResource = R.drawable.badge_class_mini_yellow_2;
                        break;

                    case TWO:
                        currentBadgeResource = R.drawable.badge_class_yellow_2;
                        nextBadgeResource = R.drawable.badge_class_mini_yellow_3;
                        break;

                    case THREE:
                        currentBadgeResource = R.drawable.badge_class_yellow_3;
                        nextBadgeResource = R.drawable.badge_class_mini_master;
                        break;
                }
                break;

            // MASTER ignores the level and has no further step, so its next badge repeats the
            // master mini badge and is hidden below.
            case MASTER:
                currentBadgeResource = R.drawable.badge_class_master;
                nextBadgeResource = R.drawable.badge_class_mini_master;
                break;
        }

        m_classBadgeImage.setImageResource(currentBadgeResource);
        m_nextClassBadgeImage.setImageResource(nextBadgeResource);
        // INVISIBLE keeps the layout's space, so the rest of the profile does not shift for the
        // MASTER class.
        m_nextBadgeLayout.setVisibility(badgeClass == Class.MASTER ? View.INVISIBLE : View.VISIBLE);
    }

    public void setPercentComplete(int percentComplete) {
        // The fill image is slid left by the unfilled share of its own width rather than resized.
        float fillWidth = m_progressBarFillImage.getMeasuredWidth();

        // Lazily calculate the size
        if(fillWidth == 0) {
            int measureSpec = View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED);
            measure(measureSpec, measureSpec);
            fillWidth = m_progressBarFillImage.getMeasuredWidth();
        }

        // Example: width 200 at 30 percent gives margin 60 and leftMargin -140, leaving 60 pixels
        // of fill in place. At 0 percent the image shifts left by its full width, and at 100
        // percent leftMargin is 0.
        float filledFraction = (percentComplete / 100.0f);
        float margin = fillWidth * filledFraction;
        int leftMargin = (int)(margin - fillWidth);

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)m_progressBarFillImage.getLayoutParams();
        layoutParams.setMargins(leftMargin, 0, 0, 0);
        // Setting the params again makes the view lay out with the new margin.
        m_progressBarFillImage.setLayoutParams(layoutParams);
    }

    public void setPoints(int points) {
        // Only the label is pluralized by the count; the number itself is shown unformatted beside
        // it.
        String pointsLabel = getResources().getQuantityString(R.plurals.points_plurals, points);
        m_pointsLabel.setText(pointsLabel);
        m_pointsTextView.setText(String.valueOf(points));
    }

    public void setAge(int age) {
        m_ageTextView.setText(String.valueOf(age));
    }

    public void setGender(Gender gender) {
        // UNDEFINED and null both leave the dash.
        String genderString = DASH;

        if (gender == Gender.MALE) {
            genderString = m_context.getString(R.string.Male);
        } else if (gender == Gender.FEMALE) {
            genderString = m_context.getString(R.string.Female);
        }

        m_genderTextView.setText(genderString);
    }

    public void setHeight(double heightInches, MeasurementSystem measurementSystem) {
        // -1.0 marks a missing height.
        if (heightInches == -1.0) {
            m_heightWithUnitsTextView.setText( DASH );
        } else {
            switch( measurementSystem ) {
                case US:
                    // Inches.
                    // Convert from inches to ft' in".
                    int feet = (int) heightInches / 12;
                    double remainingInches = heightInches - (feet * 12);
                    String remainingInchesString = getFormatter( 0, 2 )
                            .format(remainingInches);
                    String heightString = m_context
                            .getString(R.string.height_formatter_string_for_imperial);
                    // The placeholders are replaced as literal text rather than through
                    // String.format, so the inches slot can take a decimal string. The resource
                    // must contain exactly these tokens, or the template shows unchanged.
                    heightString = heightString.replace("%1$d", String.valueOf(feet))
                            .replace("%2$d", remainingInchesString);

                    m_heightWithUnitsTextView.setText(heightString);
                    break;

                case METRIC:
                    // Centimeters.
                    double heightInCentimeters = UnitConversions.inchesToCentimeters((float)heightInches);
                    String heightInCentimetersString = getFormatter( 0, 1 )
                            .format(heightInCentimeters);
                    String heightWithUnitsString = m_context
                            .getString(R.string.height_in_cm).replace("%1$d%2$@",
                                    heightInCentimetersString);
                    m_heightWithUnitsTextView.setText(heightWithUnitsString);
                    break;

            }
        }
    }

    public void setWeight(double weightInPounds, MeasurementSystem measurementSystem) {
        // If no weight value exists, display a dash.
        if ( weightInPounds == -1.0 ) {
            m_weightWithUnitsTextView.setText( DASH );
        } else {
            switch( measurementSystem ) {
                case US: {
                    // Zero fraction digits with HALF_UP, so 150.5 pounds shows "151 lbs".
                    String weightInPoundsString = getFormatter( 0, 0 )
                            .format(weightInPounds);
                    weightInPoundsString = weightInPoundsString + " "
                            + m_context.getString(R.string.lbs);
                    m_weightWithUnitsTextView.setText(weightInPoundsString);
                    break;
                }

                case METRIC:
                    // Converted as a float, then rounded to whole kilograms the same way.
                    float weightInKilograms = UnitConversions.poundsToKilograms((float)weightInPounds);
                    String weightInKilogramsString = getFormatter( 0, 0 )
                            .format(weightInKilograms);
                    weightInKilogramsString = weightInKilogramsString + " "
                            + m_context.getString(R.string.kg);
                    m_weightWithUnitsTextView.setText(weightInKilogramsString);
                    break;
            }
        }
    }

    public void setBmi(double bmi) {
        // If no bmi value exists, display a dash.
        if ( bmi == -1.0 ) {
            m_bmiTextView.setText( DASH );
        } else {
            // Up to two decimals with no forced zeros: 24.0 shows "24" and 24.5 shows "24.5".
            String bmiString = getFormatter( 0, 2 ).format(bmi);
            m_bmiTextView.setText(bmiString);
        }
    }

    private NumberFormat getFormatter( int minimumFractionDigits,
                                       int maximumFractionDigits ) {
        // A new instance per call, so settings made here never carry over between callers.
        NumberFormat localizedFormatter = NumberFormat.getNumberInstance(Locale.getDefault());

        // Half-up instead of NumberFormat's default half-even, so a value exactly halfway always
        // rounds away from zero.
        localizedFormatter.setRoundingMode( RoundingMode.HALF_UP );

        localizedFormatter.setMaximumFractionDigits(maximumFractionDigits);
        localizedFormatter.setMinimumFractionDigits(minimumFractionDigits);
        // No grouping separators appear in any of these values.
        localizedFormatter.setGroupingUsed(false);

        return localizedFormatter;
    }
}
