package com.pelvidor.app.widgets.ThisWeekView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.FontUtils;

import java.text.NumberFormat;

/**
 * Shows a weekly target number. The text view is bound in onFinishInflate, so this view must be
 * inflated from XML.
 */
public class TargetView extends FrameLayout {
	
	private TextView m_targetText;
	
	/**
	 * Ctor.
	 * 
	 * @param context Context.
	 */
	public TargetView(Context context) {
		this(context, null);
	}
	
	/**
	 * Ctor.
	 * 
	 * @param context Context.
	 * @param attrs Attributes.
	 */
	public TargetView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.this_week_summary_target, this, true);		
	}
	
	/**
	 * Set the target text.
	 * 
	 * @param target The target value.
	 */
	public void setTarget(double target)
	{
		// The default locale sets the decimal separator. Values show up to 2 fraction digits and
		// none are forced: 12.5 becomes "12.5", 3.14159 becomes "3.14", 10.0 becomes "10" and
		// 12345 becomes "12345".
		NumberFormat formatter = NumberFormat.getInstance();			
		formatter.setGroupingUsed(false);
		formatter.setMaximumFractionDigits(2);
		formatter.setMinimumFractionDigits(0);
		String text = formatter.format(target);
		m_targetText.setText(text);
	}		

	@Override 
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Retrieve all the views.
		m_targetText = (TextView)findViewById(R.id.targetText);
		
		// If there is an activity context, load the DIN font.
		Context context = getContext();
		if (context instanceof Activity)
		{			
			m_targetText.setTypeface(FontUtils.getDinFontMedium(context));
		}
	}
	
}
