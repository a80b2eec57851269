/*
 * A scrolling form for logging a strength activity, holding a list of SetView rows plus buttons to
 * add a set and to show a video tip. Both button clicks are passed to the
 * EnterStrengthViewListener without a null check, so setListener must be called before the user
 * can tap them. Sets live only as children of the set list, so the count and the indexes come
 * straight from that layout.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.R;

/**
 * View for entering a strength activity.
 */
public class EnterStrengthActivityView extends ScrollView 
{
    private EnterStrengthViewListener m_listener;
    private Button m_videoTipButton;
	private LinearLayout m_setList;
	private Button m_addSetButton;
	private Context m_context;
	
	/**
	 * The cast works only if the root of the inflated layout is this class.
	 */
	public static EnterStrengthActivityView getInstance(Context context) 
	{
	    View view = View.inflate(context, R.layout.activity_enter_strength_activity, null);
		return (EnterStrengthActivityView)view;
	}
	
	public EnterStrengthActivityView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        m_context = context;
	}
	
    public void setActivity(FitnessActivity activity)
    {
        TextView activityNameText = (TextView) findViewById(R.id.activityNameText);
        activityNameText.setText(m_context.getString(activity.getId()));
    }
    
	/**
	 * GONE hides the button and also frees its space in the layout.
	 */
	public void showVideoTipButton(boolean show)
	{
		m_videoTipButton.setVisibility(show ? VISIBLE : GONE);
	}
	
    public void setListener(EnterStrengthViewListener listener)
    {
        m_listener = listener;
    }

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		m_setList = (LinearLayout)findViewById(R.id.setList);
		m_addSetButton = (Button)findViewById(R.id.addSetButton);
		m_addSetButton.setOnClickListener(new OnClickListener()
		{
            @Override
            public void onClick(View v)
            {
                m_listener.addSetRequested();
            }
		});
		
		m_videoTipButton = (Button)findViewById(R.id.videoTipButton);
		m_videoTipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_listener.videoTipRequested();
            }
        });
	}

    /**
     * Inserting at index 0 puts the newest set at the top, so getSet(0) returns the set added most
     * recently.
     */
    public void addSet(SetView setView)
    {
        m_setList.addView(setView, 0);
    }

    public void removeSet(SetView setView)
    {
    	m_setList.removeView(setView);
    }
    
    public int getNumSets()
    {
    	return m_setList.getChildCount();
    }
    
    /**
     * The cast assumes that only SetView rows are ever added to the set list.
     */
    public SetView getSet(int index)
    {
    	return (SetView)m_setList.getChildAt(index);
    }
    
    public interface EnterStrengthViewListener
    {
    	void videoTipRequested();
    	void addSetRequested();
    }
}
