/*
 * A menu item showing an add icon with a pending-count badge whose shape widens with the number of
 * digits, and forwarding button clicks to an optional listener. getInstance inflates the layout
 * and onFinishInflate binds the child views, so setNumPending only works after inflation.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

/**
 * Activity menu item intended for use in Activity menus.
 */
public class AddActivityMenuItemView extends RelativeLayout
{
    public static AddActivityMenuItemView getInstance(Context context)
    {
        // Assumes the layout's root element is this class, and the result has no parent.
        return (AddActivityMenuItemView)View.inflate(context, R.layout.add_activity_menu_item, null);
    }

    public interface AddActivityMenuItemListener
    {
        void addActivityRequested();
    }

    public AddActivityMenuItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_context = context;
    }

    public void setListener(AddActivityMenuItemListener listener)
    {
        m_listener = listener;
    }

    /**
     * Picks the badge by count: below 1 the plain icon with the badge hidden, 1 to 9 a circle, 10
     * to 99 an oval, 100 and above a wide oval. For example, 42 shows the badged icon with the
     * oval. The number text is set in every case, even when the badge is hidden.
     */
    public void setNumPending(int numPending)
    {
        m_numPendingText.setText(String.valueOf(numPending));

        if (numPending < 1)
        {
            m_plusIcon.setImageResource(R.drawable.icon_content_new);
            // INVISIBLE rather than GONE keeps the badge's space, so the item's layout does not
            // shift when a count appears again.
            m_numPendingIndicator.setVisibility(View.INVISIBLE);
        }
        else if (numPending < 10)
        {
            m_plusIcon.setImageResource(R.drawable.icon_content_new_badge);
            m_numPendingIndicator.setVisibility(View.VISIBLE);
            m_redCircle.setImageResource(R.drawable.pending_activity_red_circle);
        }
        else if (numPending < 100)
        {
            m_plusIcon.setImageResource(R.drawable.icon_content_new_badge);
            m_numPendingIndicator.setVisibility(View.VISIBLE);
            m_redCircle.setImageResource(R.drawable.pending_activity_red_oval);
        }
        else
        {
            m_plusIcon.setImageResource(R.drawable.icon_content_new_badge);
            m_numPendingIndicator.setVisibility(View.VISIBLE);
            m_redCircle.setImageResource(R.drawable.pending_activity_red_wide_oval);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_numPendingIndicator = (RelativeLayout)findViewById(R.id.numPendingIndicator);
        m_redCircle = (ImageView)findViewById(R.id.numPendingRedCircle);
        m_numPendingText = (TextView)findViewById(R.id.numPendingIndicatorText);
        m_plusIcon = (ImageView)findViewById(R.id.addActivityMenuIcon);
        m_button = (Button)findViewById(R.id.addActivityMenuButton);
        m_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setListener are ignored.
                if (m_listener != null)
                {
                    m_listener.addActivityRequested();
                }
            }
        });
    }

    private Context m_context;
    AddActivityMenuItemListener m_listener;
    TextView m_numPendingText;
    RelativeLayout m_numPendingIndicator;
    ImageView m_plusIcon, m_redCircle;
    Button m_button;
}
