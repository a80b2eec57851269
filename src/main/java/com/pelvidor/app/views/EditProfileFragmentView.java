package com.pelvidor.app.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.UnitConversions;
import com.pelvidor.app.widgets.EditProfileFragmentView.GenderSpinner;
import com.pelvidor.app.widgets.UnitSystemSpinner;
import com.pelvidor.app.widgets.UnitSystemSpinner.UnitSystem;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/** 
 * View for the EditProfileFragment Fragment.
 * 
 * Holds controller for the view as well. 
 */
public class EditProfileFragmentView extends ScrollView 
{

    /**
     * Controller handler for the view
     */
    private ViewListener m_listener;

    /**
     * Bundle keys written by saveState and read back by restoreState. Renaming one stops restoring
     * state that was saved under the old key.
     */
    private final String BUNDLE_PREVIOUS_UNIT_SYSTEM = "viewPreviousUnitSystem";
    private final String BUNDLE_WEIGHT = "viewWeight";
    private final String BUNDLE_WEIGHT_UNITS = "viewWeightUnits";
    private final String BUNDLE_BMI = "viewBmi";
    private final String BUNDLE_EMAIL_ADDRESS = "viewEmailAddress";
    private final String BUNDLE_DISPLAY_NAME = "viewDisplayName";
    private final String BUNDLE_BIRTHDATE = "viewBirthdate";
    private final String BUNDLE_GENDER = "viewGender";
    private final String BUNDLE_US_HEIGHT_ROW_VIS = "viewUsHeightRowVis";
    private final String BUNDLE_FEET = "viewFeet";
    private final String BUNDLE_INCH = "viewInches";
    private final String BUNDLE_METRIC_HEIGHT_ROW_VIS = "viewMetricHeightRowVis";
    private final String BUNDLE_CM = "viewCm";
    private final String BUNDLE_UNIT_SYSTEM = "viewUnitSystem";
    
    private TableRow m_usHeightTableRow;
    private TableRow m_metricHeightTableRow;
    private EditText m_feetEditText;
    private EditText m_inchEditText;
    private EditText m_cmEditText;
    
    private UnitSystem m_previousUnitSystem;

	private EditText m_weightEditText;
	private TextView m_weightUnitsTextView;
	private EditText m_bmiEditText;
	private EditText m_emailAddressEditText;
	private EditText m_displayNameEditText;
	private EditText m_birthdateEditText;
	private GenderSpinner m_genderSpinner;
	private UnitSystemSpinner m_unitSystemSpinner;
    private Context m_context;

    /**
     * Creates an instance of this view from the passed in
     * context object.
     * 
     * @param context
     *          The context to create the view from.
     * 
     * @return
     *          The created view.
     */
    public static EditProfileFragmentView getInstance(Context context)
    {
        EditProfileFragmentView view = 
                (EditProfileFragmentView) View.inflate(context, R.layout.fragment_edit_profile, null);
        return view;
    }

    /**
     * Construct a new EditProfileFragmentView
     * @param context
     * @param attrs
     */
    public EditProfileFragmentView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        m_context = context;
    }
    
    /**
     * Extracts references to each control in the view
     */
    protected void onFinishInflate() 
    {
        super.onFinishInflate();

        m_weightEditText = (EditText) findViewById(R.id.editProfileWeightValueText);
        m_weightUnitsTextView = (TextView) findViewById(R.id.editProfileWeightUnitsText);
        m_bmiEditText = (EditText) findViewById(R.id.editProfileBMIText);
        m_emailAddressEditText = (EditText) findViewById(R.id.editProfileEmailText);
        m_displayNameEditText = (EditText) findViewById(R.id.editProfileDisplayNameText);
        m_birthdateEditText = (EditText) findViewById(R.id.editProfileBirthdateEditText);
        
        m_genderSpinner = (GenderSpinner) findViewById(R.id.editProfileGenderSpinner);
        
        m_usHeightTableRow = (TableRow) findViewById(R.id.editProfileUsHeightRow);
        m_feetEditText = (EditText) findViewById(R.id.editProfileHeightValueFeetText);
        m_inchEditText = (EditText) findViewById(R.id.editProfileHeightValueInchText);
        
        m_metricHeightTableRow = (TableRow) findViewById(R.id.editProfileMetricHeightRow);
        m_cmEditText = (EditText) findViewById(R.id.editProfileHeightValueCmText);
        
        m_unitSystemSpinner = (UnitSystemSpinner) findViewById(R.id.editProfileUnitsSpinner);
        // Seed the previous unit system from the spinner's starting value, so the first change
        // converts from the units the fields really hold.
        m_previousUnitSystem = m_unitSystemSpinner.getUnitSystem();
        m_unitSystemSpinner.setOnItemSelectedListener(new UnitSystemSpinner.OnItemSelectedListener(){

            @Override
            public void onItemSelected(UnitSystem units)
            {
                handleUnitSystemChange();
            }});
        
        // Returning true consumes every touch, so the EditText's own touch handling never runs.
        // The date is only changed through the picker.
        m_birthdateEditText.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // fire event to activity to show popup date picker
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    // Only ACTION_UP fires the request, so one tap asks for the picker once.
                    // setListener must be called before the user can tap.
                    m_listener.birthdatePickerRequested();
                }
                return true;
            }
            
        });
    }
    
    /**
     * Sets the listener for this view
     * 
     * @param listener
     *          The controller.
     *          
     */
    public void setListener(ViewListener listener) 
    {
        m_listener = listener;
    }
    
    /**
     * weight is in pounds; -1 means no value and clears the field. In metric it is converted to
     * kilograms first. Both units are shown rounded to whole numbers, e.g. 70.6 kg shows "71".
     */
    public void setWeight(double weight) 
    {
        switch(m_unitSystemSpinner.getUnitSystem())
        {
        case US:
            if(weight == -1)
            {
                m_weightEditText.setText("");
            }
            else
            {
                m_weightEditText.setText(getFormatter(0, 0).format(weight));
            }
            m_weightUnitsTextView.setText(m_context.getString(R.string.lbs));
            break;
        case METRIC:
            float kgs = UnitConversions.poundsToKilograms((float)weight);
            if(weight == -1)
            {
                m_weightEditText.setText("");
            }
            else
            {
                m_weightEditText.setText(getFormatter(0, 0).format(kgs));
            }
            m_weightUnitsTextView.setText(m_context.getString(R.string.kg));
            break;
        }
        
    }
    
    /**
     * Returns pounds whatever the displayed units, or -1 when the field is empty.
     */
    public double getWeight()
    {
        return getWeight(m_unitSystemSpinner.getUnitSystem());
    }
    
    /**
     * -1 clears the field. Otherwise up to two fraction digits are shown, e.g. 22.456 shows
     * "22.46", or "22,46" in a comma-decimal locale.
     */
    public void setBmi(double bmi) 
    {
        if(bmi == -1)
        {
            m_bmiEditText.setText("");
        }
        else
        {
            m_bmiEditText.setText(getFormatter(0, 2).format(bmi));
        }
    }

    public double getBmi() 
    {
        // The locale formatter may write ',' as the decimal separator, but Float.parseFloat only
        // accepts '.'. An empty field reads back as -1, the same "no value" marker setBmi accepts.
        return m_bmiEditText.getText().toString().isEmpty() ? -1 : Float.parseFloat(m_bmiEditText.getText().toString().replace(',', '.'));
    }

    public void setEmailAddress(String emailAddress) 
    {
        m_emailAddressEditText.setText(emailAddress);
    }

    public String getEmailAddress() 
    {
        return m_emailAddressEditText.getText().toString();
    }

    public void setDisplayName(String name)
    {
        m_displayNameEditText.setText(name);
    }

    public String getDisplayName() 
    {
        return m_displayNameEditText.getText().toString();
    }

    public void setBirthdate(GregorianCalendar calendar)
    {
        // Uses the same locale date format as getBirthdate, so text written here parses back
        // there.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());  
        String date = dateFormat.format(calendar.getTime());
        m_birthdateEditText.setText(date);
    }

    public GregorianCalendar getBirthdate() 
    {
        GregorianCalendar calendar;
        try
        {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());  
            // Empty or unparseable text throws here, and the method then returns null.
            Date date = dateFormat.parse(m_birthdateEditText.getText().toString());
            calendar = new GregorianCalendar();
            calendar.setTime(date);
        } 
        catch (Exception e)
        {
            calendar = null;
        }
        return calendar;
    }

    public void setGender(Gender gender)
    {
        m_genderSpinner.setGender(Gender.toSpinnerGender(gender));
    }

    public Gender getGender()
    {
        return Gender.fromSpinnerGender(m_genderSpinner.getGender());
    }
    
    /**
     * height is in inches; -1 clears the fields. Example in US units: 70.5 gives feet = 70 / 12 =
     * 5 and inches = 70.5 - 60 = 10.5, shown as "5" and "10.5". In metric, cm is shown with at
     * most one fraction digit.
     */
    public void setUserHeight(double height)
    {
        switch (m_unitSystemSpinner.getUnitSystem())
        {
        case US:
            if(height == -1)
            {
                m_feetEditText.setText("");
                m_inchEditText.setText("");
            }
            else
            {
                int feet = ((int)(height)/12);
                float inches = (float)height - (feet*12);
                m_feetEditText.setText(String.valueOf(feet));
                m_inchEditText.setText(getFormatter(0, 2).format(inches));
            }
            break;
        case METRIC:
            float cm = UnitConversions.inchesToCentimeters((float)height);
            if(height == -1)
            {
                m_cmEditText.setText("");
            }
            else
            {
                m_cmEditText.setText(getFormatter(0, 1).format(cm));
            }
            break;
        }
    }

    /**
     * Returns inches whatever the displayed units, or -1 when no height is entered.
     */
    public double getUserHeight()
    {
        return getHeight(m_unitSystemSpinner.getUnitSystem());
    }
    
    public enum Gender 
    {
        MALE,
        FEMALE,
        UNDEFINED;
        
        /**
         * Gets the Gender class value from the passed spinner
         * value.
         * 
         * @param gender
         *          The Gender enum from the spinner.
         * 
         * @return
         *          The Gender value. If the 'gender' 
         *          is UNDEFINED then Gender.UNDEFINED
         *          is returned.
         */
        public static Gender fromSpinnerGender(GenderSpinner.Gender gender) 
        {
            Gender result;
            
            // Any spinner value other than MALE or FEMALE maps to UNDEFINED.
            switch (gender)
            {
            case MALE:
                result = MALE;
                break;
            case FEMALE:
                result = FEMALE;
                break;
            default:
                result = UNDEFINED;
                break;
            }
            
            return result;
        }
        
        /**
         * Gets the spinner value from the gender.
         * 
         * @param gender
         *          The gender
         * 
         * @return
         *          The spinner value. If the 'gender'
         *          is UNDEFINED then GenderSpinner.Gender.UNDEFINED
         *          is returned.
         */
        public static GenderSpinner.Gender toSpinnerGender(Gender gender)
        {
            GenderSpinner.Gender result;
            
            switch (gender)
            {
            case MALE:
                result = GenderSpinner.Gender.MALE;
                break;
            case FEMALE:
                result = GenderSpinner.Gender.FEMALE;
                break;
            default:
                result = GenderSpinner.Gender.UNDEFINED;
                break;
            }
            
            return result;
        }
    }
    
    public enum MeasurementSystem 
    {
        US,
        METRIC;
        
        /**
         * Converts a UnitSystem object to the equivalent MeasurementSystem
         * object.
         * 
         * @param unitSystem
         *          The UnitSystem object to convert from.
         *          
         * @return 
         *          The equivalent MeasurementSystem object.
         */
        public static MeasurementSystem fromUnitSystem(UnitSystem unitSystem)
        {
            MeasurementSystem ms;
            
            // Any unit system other than METRIC maps to US.
            switch (unitSystem)
            {
            case METRIC:
                ms = METRIC;
                break;
            default:
                ms = US;
                break;
            }
            
            return ms;
        }
        
        /**
         * Converts a MeasurementSystem object to the equivalent UnitSystem
         * object.
         * 
         * @param measurementSystem
         *          The MeasurementSystem object to convert from.
         *          
         * @return 
         *          The equivalent UnitSystem object.
         */
        public static UnitSystem toUnitSystem(MeasurementSystem measurementSystem)
        {
            UnitSystem us;
            
            switch (measurementSystem)
            {
            case METRIC:
                us = UnitSystem.METRIC;
                break;
            default:
                us = UnitSystem.US;
                break;
            }
            
            return us;
        }
    }

    /**
     * An enum for targeting the focus on a particular control
     * on the view
     * 
     */
    public enum FocusTarget
    {
        EMAIL,
        DISPLAY_NAME,
        BIRTHDATE,
        HEIGHT,
        WEIGHT,
        BMI;
    }
    
    public interface ViewListener 
    {
        /**
         * Responds to a request to show the birthdate picker.
         * 
         */
        public void birthdatePickerRequested();
    }

    /** 
     * Sets the measurement system (US/Metric) for
     * displaying units.
     * 
     * @param measurementSystem
     *          The measurement system.
     * 
     */
    public void setMeasurementSystem(MeasurementSystem measurementSystem)
    {
        // Record the spinner's current system before changing it, so handleUnitSystemChange reads
        // the fields in the units they are still shown in.
        UnitSystem newUnitSystem = MeasurementSystem.toUnitSystem(measurementSystem);
        m_previousUnitSystem = m_unitSystemSpinner.getUnitSystem();
        m_unitSystemSpinner.setUnitSystem(newUnitSystem);
        
        // Skipping an unchanged system avoids reconverting, which would round the values again.
        if(newUnitSystem != m_previousUnitSystem)
        {
            handleUnitSystemChange();
        }
    }

    public MeasurementSystem getMeasurementSystem()
    {
        return MeasurementSystem.fromUnitSystem(m_unitSystemSpinner.getUnitSystem());
    }

    /**
     * Handles changing between measurement systems (US/metric)
     * 
     */
    private void handleUnitSystemChange()
    {
        // Order matters. The fields still hold text in the previous units, so they are read with
        // m_previousUnitSystem. The setters then write them in the spinner's new units.
        // m_previousUnitSystem is updated last, so the next change converts from these units.
        setWeight(getWeight(m_previousUnitSystem));
        setUserHeight(getHeight(m_previousUnitSystem));
        showProperHeightUnits();
        m_previousUnitSystem = m_unitSystemSpinner.getUnitSystem();
    }

    /**
     * Gets the height as displayed in the view, converted to
     * the US measurement system in inches.
     * 
     * @param previousUnitSystem
     *       The unit system the displayed height is entered in.
     * 
     * @return
     *        The height in inches.
     */
    private double getHeight(UnitSystem previousUnitSystem)
    {
        // -1 is returned when the fields for that system are empty.
        double height = -1;
        switch(previousUnitSystem)
        {
        case METRIC:
            if(!m_cmEditText.getText().toString().isEmpty())
            {
                String text = m_cmEditText.getText().toString().replace(',', '.');
                float cm = Float.parseFloat(text);
                height = UnitConversions.centimetersToInches(cm);
            }
            break;
        default:
            // Either US field may be empty, and an empty one counts as 0. Feet "5" with empty
            // inches gives 60. Only when both are empty is the result -1.
            if(!m_feetEditText.getText().toString().isEmpty() || !m_inchEditText.getText().toString().isEmpty())
            {
                int feet = 0;
                float inches = 0;

                if(!m_feetEditText.getText().toString().isEmpty())
                {
                    // Feet are parsed as a whole number, so text with a fraction throws
                    // NumberFormatException.
                    feet = Integer.parseInt(m_feetEditText.getText().toString());
                }
                
                if(!m_inchEditText.getText().toString().isEmpty())
                {
                    String text = m_inchEditText.getText().toString().replace(',', '.');
                    inches = Float.parseFloat(text);
                }
                
                height = (feet*12) + inches; 
            }
            break;
        }
        return height;
    }

    /**
     * Gets the weight in the US measurement system as displayed in the view
     * which is in pounds.
     * 
     * @param previousUnitSystem
     *       The previous measurement system before the current one was applied.
     * 
     * @return
     *        The weight in pounds.
     */
    private double getWeight(UnitSystem previousUnitSystem)
    {
        double weight;
        if(m_weightEditText.getText().toString().isEmpty())
        {
            weight = -1;
        }
        else
        {
            // The text is in whatever units previousUnitSystem names. US text is already pounds;
            // metric text is kilograms. A comma-decimal locale may write ',' for '.'.
            float enteredWeight = Float.parseFloat(m_weightEditText.getText().toString().replace(',', '.'));
            switch (previousUnitSystem)
            {
            default:
            case US:
                weight = enteredWeight;
                break;
            case METRIC:
                // convert to lbs to pass to setWeight() which will
                // change the units back to Metric.
                weight = UnitConversions.kilogramsToPounds(enteredWeight); 
                break;
            }
        }
        return weight;
    }

    /**
     * Sets the focus on the desired target
     * 
     * @param target
     *      The control target
     */
    public void setFocus(FocusTarget target)
    {
        switch (target)
        {
        // Focusing the birthdate also opens the picker, so m_listener must already be set.
        case BIRTHDATE:
            m_birthdateEditText.requestFocus();
            m_listener.birthdatePickerRequested();
            break;
        case DISPLAY_NAME:
            m_displayNameEditText.requestFocus();
            break;
        case EMAIL:
            m_emailAddressEditText.requestFocus();
            break;
        case HEIGHT:
            switch (m_unitSystemSpinner.getUnitSystem())
            {
            // US height focuses the feet field; the inch field is not targeted.
            case US:
                m_feetEditText.requestFocus();
                break;
            case METRIC:
                m_cmEditText.requestFocus();
                break;
            }
            break;
        case WEIGHT:
            m_weightEditText.requestFocus();
            break;
        case BMI:
            m_bmiEditText.requestFocus();
            break;
        }
        
    }

    /**
     * Saves the state of the view.
     * 
     * @param bundle
     *          The bundle to save the state in.
     */
    public void saveState(Bundle bundle) 
    {
        bundle.putString(BUNDLE_PREVIOUS_UNIT_SYSTEM, m_previousUnitSystem.name());
        bundle.putString(BUNDLE_WEIGHT, m_weightEditText.getText().toString());
        bundle.putString(BUNDLE_WEIGHT_UNITS, m_weightUnitsTextView.getText().toString());
        bundle.putString(BUNDLE_BMI, m_bmiEditText.getText().toString());
        bundle.putString(BUNDLE_EMAIL_ADDRESS, m_emailAddressEditText.getText().toString());
        bundle.putString(BUNDLE_DISPLAY_NAME, m_displayNameEditText.getText().toString());
        bundle.putString(BUNDLE_BIRTHDATE, m_birthdateEditText.getText().toString());
        // Enums are stored by name() and restored with valueOf, so the constant names must not
        // change between save and restore.
        bundle.putString(BUNDLE_GENDER, m_genderSpinner.getGender().name());
        bundle.putInt(BUNDLE_US_HEIGHT_ROW_VIS, m_usHeightTableRow.getVisibility());
        bundle.putString(BUNDLE_FEET, m_feetEditText.getText().toString());
        bundle.putString(BUNDLE_INCH, m_inchEditText.getText().toString());
        bundle.putInt(BUNDLE_METRIC_HEIGHT_ROW_VIS, m_metricHeightTableRow.getVisibility());
        bundle.putString(BUNDLE_CM, m_cmEditText.getText().toString());
        bundle.putString(BUNDLE_UNIT_SYSTEM, m_unitSystemSpinner.getUnitSystem().name());
    }

    /**
     * Restores the state of the view.
     * 
     * @param bundle
     *          The bundle to restore the state from.
     */
    public void restoreState(Bundle bundle) 
    {
        // restoreState expects a bundle filled by saveState. valueOf throws
        // IllegalArgumentException if an enum entry is missing and "" is used instead.
        m_previousUnitSystem = UnitSystem.valueOf(bundle.getString(BUNDLE_PREVIOUS_UNIT_SYSTEM, ""));
        m_weightEditText.setText(bundle.getString(BUNDLE_WEIGHT, ""));
        m_weightUnitsTextView.setText(bundle.getString(BUNDLE_WEIGHT_UNITS, ""));
        m_bmiEditText.setText(bundle.getString(BUNDLE_BMI, ""));
        m_emailAddressEditText.setText(bundle.getString(BUNDLE_EMAIL_ADDRESS, ""));
        m_displayNameEditText.setText(bundle.getString(BUNDLE_DISPLAY_NAME, ""));
        m_birthdateEditText.setText(bundle.getString(BUNDLE_BIRTHDATE, ""));
        m_genderSpinner.setGender(GenderSpinner.Gender.valueOf(bundle.getString(BUNDLE_GENDER, "")));
        // Row visibility is restored as saved rather than recomputed from the unit system.
        m_usHeightTableRow.setVisibility(bundle.getInt(BUNDLE_US_HEIGHT_ROW_VIS, View.VISIBLE));
        m_feetEditText.setText(bundle.getString(BUNDLE_FEET, ""));
        m_inchEditText.setText(bundle.getString(BUNDLE_INCH, ""));
        m_metricHeightTableRow.setVisibility(bundle.getInt(BUNDLE_METRIC_HEIGHT_ROW_VIS, View.VISIBLE));
        m_cmEditText.setText(bundle.getString(BUNDLE_CM, ""));
        m_unitSystemSpinner.setUnitSystem(UnitSystem.valueOf(bundle.getString(BUNDLE_UNIT_SYSTEM, "")));
    }
    
    /**
     * Creates a number formatter that respects the users locale.
     * 
     * @param minFractionalDigits
     *          The minimum number of allowed fractional digits.
     * @param maxFractionalDigits
     *          The maximum number of allowed fractional digits.
     * 
     * @return
     *      The number formatter.
     */
    private NumberFormat getFormatter(int minFractionalDigits, int maxFractionalDigits)
    {
        // A comma-decimal locale formats 2.5 as "2,5", which is why the getters swap ',' for '.'
        // before parsing.
        NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
        // HALF_UP rounds 2.5 to "3" at zero digits, where the NumberFormat default, HALF_EVEN,
        // would give "2".
        format.setRoundingMode(RoundingMode.HALF_UP);
        format.setMaximumFractionDigits(maxFractionalDigits);
        format.setMinimumFractionDigits(minFractionalDigits);
        // Without grouping, 1500 prints as "1500" instead of "1,500", which Float.parseFloat could
        // not read back.
        format.setGroupingUsed(false);
        if (format instanceof DecimalFormat)
        {
            ((DecimalFormat) format).setDecimalSeparatorAlwaysShown(false);
        }
        return format;
    }
    
    /**
     * Shows the proper height units based on the unit
     * system selected in the spinner.
     * 
     */
    private void showProperHeightUnits()
    {
        // Exactly one height row is visible for either system.
        switch(m_unitSystemSpinner.getUnitSystem())
        {
        case US:
            m_usHeightTableRow.setVisibility(View.VISIBLE);
            m_metricHeightTableRow.setVisibility(View.GONE);
            break;
        case METRIC:
            m_usHeightTableRow.setVisibility(View.GONE);
            m_metricHeightTableRow.setVisibility(View.VISIBLE);
            break;
        }
    }

}
