/*
 * One exercise set row with a number label, weight value and units, reps value and units, a delete
 * control and four step buttons. Each control only forwards a request to the listener with this
 * row as argument; the row never changes its own weight or reps, so the listener must work out the
 * new value and call setWeight or setReps. Child views are looked up in onFinishInflate, so the
 * row must be built through getInstance before any setter or getter is called.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

public class SetView extends LinearLayout
{
    /**
     * Each callback passes the row, so a single listener can serve many rows.
     */
    public interface SetViewListener
    {
        void deleteSetRequested(SetView setView);
        void increaseWeightRequested(SetView setView);
        void decreaseWeightRequested(SetView setView);
        void increaseRepsRequested(SetView setView);
        void decreaseRepsRequested(SetView setView);
    }

    private SetViewListener m_listener;
    private Context m_context;
    /**
     * Set number kept as an int, so getSetNumber does not have to parse the label text.
     */
    private int m_setNum;

    /**
     * Lets the anonymous click handlers pass the row, not themselves, to the listener.
     */
    private SetView m_this;
    private TextView m_setNumber;
    private TextView m_weightText;
    private TextView m_weightUnitText;
    private TextView m_weightValueText;
    private TextView m_repsUnitText;
    private TextView m_repsValueText;
    private TextView m_deleteButton;
    private Button m_weightIncreaseButton;
    private Button m_weightDecreaseButton;
    private Button m_repsIncreaseButton;
    private Button m_repsDecreaseButton;

    public static SetView getInstance(Context context)
    {
        SetView view = (SetView)View.inflate(context, R.layout.set_item, null);
        return view;
    }

    public SetView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_context = context;
        m_this = this;
    }

    public void setListener(SetViewListener listener)
    {
        m_listener = listener;
    }

    /**
     * Fills the numeric placeholder of the localized label, e.g. set 3 turns each "%i" into "3";
     * the label is rebuilt from the resource on each call, so renumbering works repeatedly.
     */
    public void setSetNumber(int setNum)
    {
        m_setNum = setNum;
        String textStr = m_context.getString(R.string.set_number);
        textStr = textStr.replace("%i", String.valueOf(setNum));
        m_setNumber.setText(textStr);
    }

    public int getSetNumber()
    {
        return m_setNum;
    }

    public void setWeightText(String s)
    {
        m_weightText.setText(s);
    }

    public String getWeightText()
    {
        return m_weightText.getText().toString();
    }

    public void setWeightUnitText(String s)
    {
        m_weightUnitText.setText(s);
    }

    public String getWeightUnitText()
    {
        return m_weightUnitText.getText().toString();
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the control keeps its space and rows stay
     * aligned; isDeletable reads the same visibility back.
     */
    public void setDeletable(boolean b)
    {
        m_deleteButton.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isDeletable()
    {
        return m_deleteButton.getVisibility() == View.VISIBLE;
    }

    public void setReps(String s)
    {
        m_repsValueText.setText(s);
    }

    public String getReps()
    {
        return m_repsValueText.getText().toString();
    }

    /**
     * Values are plain strings; parsing and formatting are left to the caller.
     */
    public void setWeight(String str)
    {
        m_weightValueText.setText(str);
    }

    public String getWeight()
    {
        return m_weightValueText.getText().toString();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_setNumber = (TextView)findViewById(R.id.setNumber);
        m_weightText = (TextView)findViewById(R.id.weightText);
        m_weightUnitText = (TextView)findViewById(R.id.weightUnits);
        m_weightValueText = (TextView)findViewById(R.id.weightValue);
        m_repsUnitText = (TextView)findViewById(R.id.repsUnits);
        m_repsValueText = (TextView)findViewById(R.id.repsValue);
        // The delete control is looked up as a TextView, while the four step controls are Buttons.
        m_deleteButton = (TextView)findViewById(R.id.deleteButton);

        m_deleteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A click with no listener set is ignored; the same holds for all five controls.
                if (m_listener != null)
                    m_listener.deleteSetRequested(m_this);
            }
        });

        m_weightIncreaseButton = (Button)findViewById(R.id.weightIncreaseButton);
        m_weightIncreaseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_listener != null)
                    m_listener.increaseWeightRequested(m_this);
            }
        });

        m_weightDecreaseButton = (Button)findViewById(R.id.weightDecreaseButton);
        m_weightDecreaseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_listener != null)
                    m_listener.decreaseWeightRequested(m_this);
            }
        });

        m_repsIncreaseButton = (Button)findViewById(R.id.repsIncreaseButton);
        m_repsIncreaseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_listener != null)
                    m_listener.increaseRepsRequested(m_this);
            }
        });

        m_repsDecreaseButton = (Button)findViewById(R.id.repsDecreaseButton);
        m_repsDecreaseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (m_listener != null)
                    m_listener.decreaseRepsRequested(m_this);
            }
        });
    }
}
