/*
 * A ScrollView wraps a LinearLayout list of PendingActivityView rows, and its methods add, remove,
 * count, find and fetch rows by child index. The list reference is resolved in onFinishInflate, so
 * the view must come from inflation, such as getInstance.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvidor.app.R;

public class PendingActivitiesActivityView extends ScrollView
{
    public static PendingActivitiesActivityView getInstance(Context context)
    {
        return (PendingActivitiesActivityView) View.inflate(context, R.layout.activity_pending_activities, null);
    }

    private LinearLayout m_pendingList;

    private Context m_context;

    public PendingActivitiesActivityView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        m_context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        m_pendingList = (LinearLayout) findViewById(R.id.pendingActivityList);
    }

    public void addPendingActivity(PendingActivityView pendingView)
    {
        m_pendingList.addView(pendingView);
    }

    /**
     * The index must be within 0 to getNumPending() - 1; a removal shifts every later row down by
     * one.
     */
    public void removePendingActivity(int index)
    {
        m_pendingList.removeViewAt(index);
    }

    /**
     * Returns -1 when the view is not in the list.
     */
    public int indexOfPendingActivity(PendingActivityView pendingView)
    {
        return m_pendingList.indexOfChild(pendingView);
    }

    public int getNumPending()
    {
        return m_pendingList.getChildCount();
    }

    /**
     * The cast holds for rows added through addPendingActivity.
     */
    public PendingActivityView getPendingActivity(int i)
    {
        return (PendingActivityView) m_pendingList.getChildAt(i);
    }

}
