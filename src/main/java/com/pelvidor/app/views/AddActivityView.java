/*
 * Shows one button for each way to add activities, plus a tappable pending-activities area with a
 * count, and forwards each tap to its own ViewListener method. onFinishInflate attaches every
 * click handler, and each handler does nothing while no listener is set. setNumPendingActivities
 * needs the views bound there, so it must follow inflation through getInstance.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

/**
 Shows all the ways user can add activities.
 */
public class AddActivityView extends LinearLayout
{
    /**
     * One callback per tappable control, each called from that control's click handler on the UI
     * thread.
     */
    public interface ViewListener
    {
        void recentActivitiesRequested();
        void cardioActivitiesRequested();
        void sportsActivitiesRequested();
        void strengthActivitiesRequested();
        void bodyWeightActivitiesRequested();
        void scanQrCodeRequested();
        void pendingActivitiesRequested();
    }

    public static AddActivityView getInstance(Context context)
    {
        // The cast requires the layout's root element to be this class, and the view is returned
        // without a parent.
        AddActivityView view = (AddActivityView)View.inflate(context, R.layout.activity_add_activity, null);
        return view;
    }

    public AddActivityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener)
    {
        m_viewListener = listener;
    }

    /**
     * A count of zero or less removes the pending area with GONE, so it takes no space and cannot
     * be tapped. Any positive count shows it with the number, so 3 shows "3".
     */
    public void setNumPendingActivities(int numPending)
    {
        m_numPendingText.setText(String.valueOf(numPending));
        int visiblity = ( numPending > 0 ) ? VISIBLE : GONE;
        m_pendingActivityStuff.setVisibility(visiblity);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Each handler reads m_viewListener at click time, so the listener can be set before or
        // after inflation and replaced later.
        findViewById(R.id.recentActivitiesButton)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_viewListener != null)
                    {
                        m_viewListener.recentActivitiesRequested();
                    }
                }
            });

        findViewById(R.id.cardioActivitiesButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m_viewListener != null)
                        {
                            m_viewListener.cardioActivitiesRequested();
                        }
                    }
                });

        findViewById(R.id.sportsActivitiesButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m_viewListener != null)
                        {
                            m_viewListener.sportsActivitiesRequested();
                        }
                    }
                });

        findViewById(R.id.strengthActivitiesButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m_viewListener != null)
                        {
                            m_viewListener.strengthActivitiesRequested();
                        }
                    }
                });

        findViewById(R.id.bodyWeightActivitiesButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (m_viewListener != null)
                        {
                            m_viewListener.bodyWeightActivitiesRequested();
                        }
                    }
                });

        findViewById(R.id.scanQrCodeButton)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (m_viewListener != null)
                    {
                        m_viewListener.scanQrCodeRequested();
                    }
                }
            });

        m_numPendingText = (TextView)findViewById(R.id.numPendingText);
        m_pendingActivityStuff = (RelativeLayout)findViewById(R.id.pendingActivityStuff);
        // The whole pending container takes the click, not a separate button inside it.
        m_pendingActivityStuff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (m_viewListener != null)
                {
                    m_viewListener.pendingActivitiesRequested();
                }
            }
        });
    }

    /**
     * Null until setViewListener is called, and each click handler checks it.
     */
    private ViewListener m_viewListener;
    /**
     * Bound in onFinishInflate and updated by setNumPendingActivities.
     */
    private TextView m_numPendingText;
    private RelativeLayout m_pendingActivityStuff;
}
