package com.pelvidor.app.widgets.ThisWeekView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.animations.FlipHorizontalAnimation;
import com.pelvidor.app.utils.FontUtils;

import android.icu.text.DecimalFormat;

/**
 * This class encapsulates the logic related to display the off-track or on-track view in the weekly summary.
 * 
 */
public class OnTrackOffTrackView extends FrameLayout {

	private TextView m_offTrackText;
	private TextView m_onTrackText;
	private TextView m_goalMetText;

	// View container.
	private View m_rootContainer;
	private View m_onTrackContainer;
	private View m_offTrackContainer;
	
	// Current state.
	private State m_state = State.ON_TRACK;
	
	/**
	 * The child views are bound in onFinishInflate, which runs only when this view is inflated
	 * from XML.
	 */
	public OnTrackOffTrackView(Context context) {
		this(context, null);
	}
	
	public OnTrackOffTrackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.on_track_off_track, this, true);
	}
	
	/**
	 * Set the on track or off track state for this view. An optional animation is provided
	 * to animate the flip transition.
	 * 
	 * @param state The on or off track state.
	 * @param value The value representing how far on or off track.
	 * @param animate If true, animate the transition.
	 */
	public void setState(State state, double value, boolean animate)
	{
		// Format value.
		String formattedValue = formatValue(value);
		
		// GOAL_MET updates no text; its value is formatted but not shown.
		if (state == State.ON_TRACK)
		{
			m_onTrackText.setText(formattedValue);
		}
		else if (state == State.OFF_TRACK)
		{
			m_offTrackText.setText(formattedValue);
		}
		
		setViewState(state, animate);
	}
	
	/**
	 * Format the deficit value for display.
	 * 
	 * @param value The deficit value.
	 */
	private String formatValue(double value)
	{						
		// "@###" keeps between 1 and 4 significant digits, so 1234.56 becomes "1235". Grouping is
		// off, so no separators appear.
		DecimalFormat df = new DecimalFormat("@###");
		df.setGroupingUsed(false);
		String result = df.format(value);
						
		if (value > 0.0)
		{
			// Negative values keep the minus sign from the formatter. Zero, including -0.0, is
			// shown as "+0".
			result = "+" + result;
		}
		else if (value == 0.0)
		{
			result = "+0";
		}
		
		return result;
	}	
	
	/**
	 * Return the On Track or Off Track state for this view.
	 * 
	 * @return The On-Track or Off-Track state.
	 */
	public State getState()
	{
		return m_state;
	}
	
	/**
	 * Set the on track or off track state for this view. An optional animation is provided
	 * to animate the flip transition.
	 * 
	 * @param state The on or off track state.
	 * @param animate If true, animate the transition.
	 */
	private void setViewState(State state, boolean animate)
	{				
		// Nothing changes unless the state differs. Because m_state starts as ON_TRACK, the
		// default call in onFinishInflate does nothing, and the initial visibility comes from the
		// layout.
		if (m_state != state)
		{
			// If the goal is met, switch to showing "Goal Met" text.
			if (state == State.ON_TRACK)
			{
				m_goalMetText.setVisibility(View.GONE);
				m_onTrackText.setVisibility(View.VISIBLE);
			}
			else if (state == State.GOAL_MET)
			{
				m_goalMetText.setVisibility(View.VISIBLE);
				m_onTrackText.setVisibility(View.GONE);				
			}
			
			// A switch between ON_TRACK and GOAL_MET only swaps the texts above. Both states use
			// the on-track container, so no flip happens.
			if (m_state == State.OFF_TRACK)
			{
				if (state == State.ON_TRACK || state == State.GOAL_MET)
				{
					if (animate)
					{
						doFlipInReverse();
					}
					else
					{
						m_onTrackContainer.setVisibility(View.VISIBLE);
						m_offTrackContainer.setVisibility(View.GONE);
					}
				}
			}
			else if (m_state == State.ON_TRACK || m_state == State.GOAL_MET)
			{
				if (state == State.OFF_TRACK)
				{
					if (animate)
					{
						doFlip();
					}	
					else
					{
						m_onTrackContainer.setVisibility(View.GONE);
						m_offTrackContainer.setVisibility(View.VISIBLE);
					}					
				}
			}
						
			// Save off the state.
			m_state = state;
		}
	}
	
	/**
	 * Flip the view in normal order (on track to off track).
	 */
	private void doFlip()
	{
		doFlip(false);
	}
	
	/**
	 * Flip the view in reverse order (off track back to on track).
	 */
	private void doFlipInReverse()
	{
		doFlip(true);
	}
	
	/**
	 * Execute the animation.
	 * 
	 * @param reverse If true, play the animation in reverse.
	 */
	private void doFlip(boolean reverse)
	{		
		// Execute the flip animation
		FlipHorizontalAnimation rotation = new FlipHorizontalAnimation(
		        m_onTrackContainer, m_offTrackContainer);
		if (reverse)
		{
			rotation.reverse();
		}
		// The animation runs on the root container and swaps the two child containers.
		m_rootContainer.startAnimation(rotation);    							
	}
	
	@Override 
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Retrieve all the views.
		m_rootContainer = findViewById(R.id.rootContainer);
		m_goalMetText = (TextView)findViewById(R.id.goalMetText);
		m_onTrackText = (TextView)findViewById(R.id.onTrackText);
		m_offTrackText = (TextView)findViewById(R.id.offTrackText);
		m_onTrackContainer = findViewById(R.id.onTrackContainer);
		m_offTrackContainer = findViewById(R.id.offTrackContainer);
				
		// If there is an activity context, load the DIN font.
		Context context = getContext();		
		// With other contexts, the texts keep the layout's typeface. The goal-met text never gets
		// this font.
		if (context instanceof Activity)
		{			
			m_onTrackText.setTypeface(FontUtils.getDinFontMedium(context));
			m_offTrackText.setTypeface(FontUtils.getDinFontMedium(context));
		}
		
		// Default state to On Track.
		setViewState(State.ON_TRACK, false);
	}
	
	public static enum State
	{
		ON_TRACK,
		OFF_TRACK,
		GOAL_MET
	}
}
