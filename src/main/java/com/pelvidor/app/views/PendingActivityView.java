/*
 * One row of a pending activity list: it shows a date, an activity name and a value with units,
 * and reports taps on its delete control to a listener. getInstance inflates the layout whose root
 * is this class, and onFinishInflate then looks up the child text views and wires the delete
 * click. The text setters and getters work only after that step has run.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

public class PendingActivityView extends LinearLayout
{
    /**
     * Callback for the delete control; the view passes itself so the receiver can tell which row
     * to remove.
     */
    public interface PendingActivityViewListener
    {
        void deletePendingActivityRequested(PendingActivityView view);
    }

    private PendingActivityViewListener m_listener;
    private Context m_context;

    /**
     * Holds this row so the anonymous click handler below can hand the row, not the handler, to
     * the listener.
     */
    private PendingActivityView m_this;
    private TextView m_dateText;
    private TextView m_activityText;
    private TextView m_valueWithUnitsText;
    private TextView m_deleteButton;

    /**
     * Preferred way to build the row: the cast holds only while the layout's root element is this
     * class, and inflation runs onFinishInflate, which fills the child fields.
     */
    public static PendingActivityView getInstance(Context context)
    {
        PendingActivityView view =
                (PendingActivityView)View.inflate(context, R.layout.pending_activity_item, null);
        return view;
    }

    public PendingActivityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_context = context;
        m_this = this;
    }

    public void setListener(PendingActivityViewListener listener)
    {
        m_listener = listener;
    }

    public void setDateText(String s)
    {
        m_dateText.setText(s);
    }

    public String getDateText()
    {
        return m_dateText.getText().toString();
    }

    public void setActivityText(String s)
    {
        m_activityText.setText(s);
    }

    public String getActivityText()
    {
        return m_activityText.getText().toString();
    }

    public void setValueAndUnitsText(String s)
    {
        m_valueWithUnitsText.setText(s);
    }

    public String getValueAndUnitsText()
    {
        return m_valueWithUnitsText.getText().toString();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_dateText = (TextView)findViewById(R.id.paDateText);
        m_activityText = (TextView)findViewById(R.id.paActivityText);
        m_valueWithUnitsText = (TextView)findViewById(R.id.paValueWithUnitsText);
        m_deleteButton = (TextView)findViewById(R.id.paDeleteButton);

        m_deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With no listener set, taps on delete are ignored.
                if (m_listener != null)
                    m_listener.deletePendingActivityRequested(m_this);
            }
        });
    }
}
