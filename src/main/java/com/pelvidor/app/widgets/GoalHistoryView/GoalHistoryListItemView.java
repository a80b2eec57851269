/*
 * A list row that shows a label, a goal-completion percentage and an icon chosen by metric and by
 * whether the goal was met. The constructor inflates goal_history_list_item into this frame and
 * looks up the three child views once. setParameters then fills all three in a single call.
 * getLabel reads the label back from the view.
 */
package com.pelvidor.app.widgets.GoalHistoryView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.FontUtils;

public class GoalHistoryListItemView extends FrameLayout
{
    /**
     * There are three metrics, each with a completed variant, and every one of the six values maps
     * to its own drawable in setMetricState.
     */
    public enum MetricState
    {
        CALORIES,
        CALORIES_COMPLETED,
        DISTANCE,
        DISTANCE_COMPLETED,
        DURATION,
        DURATION_COMPLETED,
    }

    private TextView m_label;
    private TextView m_value;
    private ImageView m_image;

    public GoalHistoryListItemView(Context context)
    {
        this(context, null);
    }

    public GoalHistoryListItemView(Context context,
                                   AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because attachToRoot is true, the layout's views become children of this FrameLayout and
        // the returned view is this frame, so the lookups below search inside it.
        View view = inflater.inflate(R.layout.goal_history_list_item, this, true);

        m_label = (TextView) view.findViewById(R.id.label);
        m_value = (TextView) view.findViewById(R.id.value);
        m_image = (ImageView) view.findViewById(R.id.image);

        // Only the percentage gets the medium DIN typeface from FontUtils. The label keeps the
        // typeface from the layout.
        m_value.setTypeface(FontUtils.getDinFontMedium(getContext()));
    }

    /**
     * Sets the parameters of this list item.
     *
     * @param label           The label that identifies this ListItemView.
     * @param goalCompletion  The percentage shown as the value of this ListItemView.
     * @param metricState     One of six enum values which determine what image to show on the right side of the listItemView.
     */
    public void setParameters(String label,
                              int goalCompletion,
                              MetricState metricState)
    {
        m_label.setText(label);
        // The value is not clamped. For example, 75 shows "75%", 130 shows "130%" and -5 shows
        // "-5%".
        m_value.setText(Integer.toString(goalCompletion) + "%");

        setMetricState(metricState);
    }


    public String getLabel()
    {
        // The label is read from the TextView rather than from a stored field, so it returns
        // whatever text is currently shown.
        return m_label.getText().toString();
    }

    private void setMetricState(MetricState metricState)
    {
        // Every one of the six cases assigns a drawable, so this initial value only satisfies
        // Java's definite-assignment rule.
        int imageResourceId = R.drawable.compass_metric_calories;

        // metricState must be non-null, because a switch on a null enum throws
        // NullPointerException.
        switch (metricState)
        {
            case CALORIES:
                imageResourceId = R.drawable.compass_metric_calories;
                break;
            case DISTANCE:
                imageResourceId = R.drawable.compass_metric_distance;
                break;
            case DURATION:
                imageResourceId = R.drawable.compass_metric_duration;
                break;
            case CALORIES_COMPLETED:
                imageResourceId = R.drawable.compass_metric_calories_complete;
                break;
            case DISTANCE_COMPLETED:
                imageResourceId = R.drawable.compass_metric_distance_complete;
                break;
            case DURATION_COMPLETED:
                imageResourceId = R.drawable.compass_metric_duration_complete;
                break;
        }

        m_image.setImageResource(imageResourceId);
    }
}
