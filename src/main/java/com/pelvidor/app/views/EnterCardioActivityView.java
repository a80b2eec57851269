/*
 * A form view for logging a cardio activity: it shows the activity's name, three text values for
 * duration, distance and calories, and three icons that mark which value is the goal. Callers get
 * it from getInstance, which inflates the layout; onFinishInflate then looks up the child views,
 * hooks the clear button to clearData and labels the distance units from the signed-in exerciser's
 * measurement system. The getters and setters only pass strings through with no parsing, and they
 * work only after inflation has filled the view fields.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;

/**
 * View for entering a cardio activity.
 */
public class EnterCardioActivityView extends LinearLayout 
{
	private TextView m_durationValueView;
	private TextView m_distanceValueView;
	private TextView m_caloriesValueView;
	private ImageView m_durationImage;
	private ImageView m_distanceImage;
	private ImageView m_caloriesImage;
	private TextView m_clearButton;
    /**
     * Kept so setActivity can turn the activity's id into its display string.
     */
    private Context m_context;

	/**
	 * The cast works only if the root of the inflated layout is this class; any other root throws
	 * ClassCastException.
	 */
	public static EnterCardioActivityView getInstance(Context context) 
	{
	    EnterCardioActivityView view = (EnterCardioActivityView) View.inflate(context, R.layout.activity_enter_cardio_activity, null);
        return view;
	}

	public EnterCardioActivityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        m_context = context;
	}
	
	/**
	 * The activity's id is used as a string resource id, and the name view is looked up again on
	 * each call.
	 */
	public void setActivity(FitnessActivity activity)
	{
	    TextView activityNameText = (TextView) findViewById(R.id.activityNameText);
	    activityNameText.setText(m_context.getString(activity.getId()));
	}
	
	public enum GoalTarget
	{
	    DURATION,
	    DISTANCE,
	    CALORIES;
	}
	
	public String getDuration()
	{
		return m_durationValueView.getText().toString();
	}
	
	public String getDistance()
	{
		return m_distanceValueView.getText().toString();
	}
	
	public String getCalories()
	{
		return m_caloriesValueView.getText().toString();
	}

	public void setDuration(String text)
	{
		m_durationValueView.setText(text);
	}
	
	public void setDistance(String text)
	{
		m_distanceValueView.setText(text);
	}
	
	public void setCalories(String text)
	{
		m_caloriesValueView.setText(text);
	}

    /**
     * All three icons are set to their off image first, then the chosen one is switched on, so
     * after a call only that goal is lit, whatever was lit before.
     */
    public void setGoalIndication(GoalTarget goal)
    {
        this.m_durationImage.setImageResource(R.drawable.icon_addactivity_dur_off);
        this.m_distanceImage.setImageResource(R.drawable.icon_addactivity_dis_off);
        this.m_caloriesImage.setImageResource(R.drawable.icon_addactivity_cal_off);
        switch(goal)
        {
            case DURATION:
                this.m_durationImage.setImageResource(R.drawable.icon_addactivity_dur_on);
                break;
            case DISTANCE:
                this.m_distanceImage.setImageResource(R.drawable.icon_addactivity_dis_on);
                break;
            case CALORIES:
                this.m_caloriesImage.setImageResource(R.drawable.icon_addactivity_cal_on);
                break;
        }
    }

    /**
     * The focus targets of the view
     * 
     */
    public enum FocusTarget
    {
        DURATION,
        DISTANCE,
        CALORIES;
    }

    
    public void setFocus(FocusTarget focusTarget)
    {
        switch (focusTarget)
        {
        case DURATION:
            m_durationValueView.requestFocus();
            break;
        case DISTANCE:
            m_distanceValueView.requestFocus();
            break;
        case CALORIES:
            m_caloriesValueView.requestFocus();
            break;
        default:
            break;
        }
    }


    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        this.m_durationValueView = (TextView)findViewById(R.id.durationValue);
        this.m_distanceValueView = (TextView)findViewById(R.id.distanceValue);
        this.m_caloriesValueView = (TextView)findViewById(R.id.caloriesValue);
        
        this.m_durationImage = (ImageView)findViewById(R.id.durationImage);
        this.m_distanceImage = (ImageView)findViewById(R.id.distanceImage);
        this.m_caloriesImage = (ImageView)findViewById(R.id.caloriesImage);
        
        
        m_clearButton = (TextView) findViewById(R.id.clearButton);
        m_clearButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clearData();
            }});
        
        // The units are read once, at inflation: US shows miles and any other system shows
        // kilometres, and a later change of system does not relabel the view.
        MeasurementSystem ms = AccountManager.getInstance().getExerciser().getMeasurementSystem();
        final TextView distanceUnits = (TextView)findViewById(R.id.distanceUnits);
        distanceUnits.setText(ms == MeasurementSystem.US ? R.string.mi : R.string.km);
    }

    /**
     * Clears only the three values; the goal icons and the activity name stay as they were.
     */
    private void clearData()
    {
        this.m_durationValueView.setText("");
        this.m_distanceValueView.setText("");
        this.m_caloriesValueView.setText("");
    }
}
