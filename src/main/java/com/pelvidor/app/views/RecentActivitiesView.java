/*
 * Shows a list of dated fitness activities that can be filtered by body part through a spinner,
 * and reports a tapped activity to a listener. initialize takes the activities and any saved
 * state, and fills the spinner with the sub types present. A spinner selection rebuilds the list
 * through showFilteredActivities, createAdapter and openAllGroups. Spinner entries, list rows and
 * taps are matched back to sub types and activities by their localized display strings. saveState
 * writes the filter and scroll position into a Bundle, and initialize reads them back so the next
 * list rebuild restores the scroll.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.HideableGroupMultiTextViewExpListAdapter;
import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RecentActivitiesView extends LinearLayout
{
    /**
     * Bundle keys shared by saveState and initialize; renaming one stops state saved under the old
     * key from being restored.
     */
    private final String BUNDLE_SUBTYPE_ORDINAL = "subTypeOrdinal";
    private final String BUNDLE_INDEX = "index";
    private final String BUNDLE_OFFSET = "offset";

    public interface ViewListener
    {
        void onActivitySelected(FitnessActivity fa);
    }

    /**
     * Pairs an activity with the date printed beside it in its list row.
     */
    public static class DatedFitnessActivity
    {
        public FitnessActivity m_fa;
        public DateTime m_date;

        public DatedFitnessActivity(FitnessActivity fa, DateTime date)
        {
            m_fa = fa;
            m_date = date;
        }
    }

    private ExpandableListView m_recentActivityListView;
    private Spinner m_spinner;
    private ViewListener m_viewListener;
    /**
     * Full unfiltered list given to initialize; every filter starts from this array, so it must be
     * set before the spinner is filled or a tap is handled.
     */
    private DatedFitnessActivity[] m_datedActivities;
    private ArrayAdapter<String> m_listAdapter;
    private Context m_context;
    private TextView m_noneText;
    /**
     * Scroll position waiting to be applied: the first visible row and its top offset in pixels.
     * Both stay null unless restored from state, and they are cleared once used.
     */
    private Integer m_index;
    private Integer m_offset;

    public static RecentActivitiesView getInstance(Context context)
    {
        RecentActivitiesView view = (RecentActivitiesView)
                View.inflate(context, R.layout.activity_recent_activities, null);
        return view;
    }

    public RecentActivitiesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_context = context;

        // One adapter serves the spinner for the life of the view; initializeBodyPartSpinner
        // clears and refills it with display strings.
        m_listAdapter = new ArrayAdapter<String>(getContext(), R.layout.selected_body_part_spinner_item);
        m_listAdapter.setDropDownViewResource(R.layout.body_part_spinner_item);
    }

    public void setViewListener(ViewListener listener)
    {
        m_viewListener = listener;
    }

    public void initialize(DatedFitnessActivity[] datedActivities, Bundle savedState)
    {
        m_datedActivities = datedActivities;
        // The sub type is rebuilt from its saved ordinal, so restoring relies on the enum's order
        // being unchanged; index and offset wait for the next list rebuild.
        if (savedState != null)
        {
            FitnessActivity.SubType st =
                    FitnessActivity.SubType.values()[savedState.getInt(BUNDLE_SUBTYPE_ORDINAL)];
            initializeBodyPartSpinner(st);
            m_index = savedState.getInt(BUNDLE_INDEX);
            m_offset = savedState.getInt(BUNDLE_OFFSET);
        }
        else
        {
            initializeBodyPartSpinner(FitnessActivity.SubType.ALL);
        }
    }

    /**
     * No selection yields ALL, so saveState always has a sub type to store.
     */
    private FitnessActivity.SubType getCurrentSubType()
    {
        String subTypeStr = (String)m_spinner.getSelectedItem();
        return (subTypeStr == null) ? FitnessActivity.SubType.ALL : getSubType(subTypeStr);
    }

    public void saveState(Bundle saveState)
    {
        // The offset is the first visible child's top edge within the list, so restoring puts that
        // row back at the same pixel position; with no visible children it is 0.
        int index = m_recentActivityListView.getFirstVisiblePosition();
        View v = m_recentActivityListView.getChildAt(0);
        int offset = (v == null) ? 0 : (v.getTop());

        saveState.putInt(BUNDLE_INDEX, index);
        saveState.putInt(BUNDLE_OFFSET, offset);
        saveState.putInt(BUNDLE_SUBTYPE_ORDINAL, getCurrentSubType().ordinal());
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_recentActivityListView =
                (ExpandableListView)findViewById(R.id.recentActivityListView);

        m_recentActivityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id)
            {
                boolean consumed = false;
                // Each child item is the string list built in createAdapter, whose first entry is
                // the activity's display name; that name is looked up in the full list to find the
                // activity.
                ExpandableListAdapter adapter = m_recentActivityListView.getExpandableListAdapter();

                @SuppressWarnings("unchecked")
                List<String> strings = (List<String>)adapter.getChild(groupPosition, childPosition);
                FitnessActivity fa = getFitnessActivity(strings.get(0));
                if (fa != null)
                {
                    if (m_viewListener != null)
                    {
                        m_viewListener.onActivitySelected(fa);
                        // The click counts as consumed only when a listener received it; otherwise
                        // the list handles it itself.
                        consumed = true;
                    }
                }
                return consumed;
            }
        });

        m_spinner = (Spinner)findViewById(R.id.bodyPartSpinner);
        // Every spinner selection, including one made by initializeBodyPartSpinner, rebuilds the
        // list for the chosen sub type.
        m_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
                                       int position, long id)
            {
                handleBodyPartSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });

        m_noneText = (TextView)findViewById(R.id.recentActNoneText);
    }

    /**
     * Builds the spinner entries from ALL plus each sub type occurring in the activities, without
     * duplicates, then selects initSubType if it is among them.
     */
    private void initializeBodyPartSpinner(FitnessActivity.SubType initSubType)
    {
        // Add all the possible body parts, without repetition.
        List<FitnessActivity.SubType> occurringSubTypes = new ArrayList<>();
        occurringSubTypes.add(FitnessActivity.SubType.ALL);
        for (int i = 0; i < m_datedActivities.length; i++)
        {
            FitnessActivity.SubType st = m_datedActivities[i].m_fa.getSubType();
            if (!occurringSubTypes.contains(st))
                occurringSubTypes.add(st);
        }
        // Enums sort by declaration order, so the entries follow the enum's order regardless of
        // which activity came first.
        Collections.sort(occurringSubTypes);

        m_listAdapter.clear();
        for (FitnessActivity.SubType subType : occurringSubTypes)
            m_listAdapter.add(m_context.getString(subType.getId()));
          m_spinner.setAdapter(m_listAdapter);

          // Set the selected item to the most recently selected one specified
          // by savedInstanceState, if it exists.
          String str = m_context.getString(initSubType.getId());
          // If the requested sub type no longer occurs among the activities, its string is absent
          // and the spinner keeps its default selection.
          if (m_listAdapter.getPosition(str) != -1)
          {
              int index = m_listAdapter.getPosition(str);
              m_spinner.setSelection(index);
          }
    }

    /**
     * Maps the spinner position back to a sub type through its display string.
     */
    private void handleBodyPartSelected(int selectedIndex)
    {
        String selectedItem = m_listAdapter.getItem(selectedIndex);
        showFilteredActivities(getSubType(selectedItem));
   }

    /**
     * Builds an expandable-list adapter with one group holding every given activity as a child
     * made of two strings: the activity name, then the date.
     */
    private ExpandableListAdapter createAdapter(DatedFitnessActivity[] acts)
    {
        List<List<String>> groupData = new ArrayList<>();
        Map<String, List<List<String>>> childStrings = new HashMap<>();

        // Generate group data.  All all the data into a single fake group.
        String groupStr = "dummy header";
        List<String> hiddenGroupStrings = new ArrayList<>();
        hiddenGroupStrings.add(groupStr);
        groupData.add(hiddenGroupStrings);

        // Generate child data.
        List<List<String>> subStrings = new ArrayList<>();
        // The children map is keyed by the group's string, so this key must equal the string
        // stored in groupData.
        childStrings.put(groupStr, subStrings);

        // Prints the abbreviated month name followed by the day of the month without padding, e.g.
        // day 5 shows as the short month name and 5.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM d");

        for (int i = 0; i < acts.length; i++)
        {
            String dateStr = fmt.print(acts[i].m_date);
            String activityStr = m_context.getString(acts[i].m_fa.getId());

            List<String> childStringList = new ArrayList<>();
            childStringList.add(activityStr);
            childStringList.add(dateStr);
            subStrings.add(childStringList);
        }

        // No group views are bound, and the child strings map in order onto the activity and date
        // text views, so index 0 stays the activity name that onChildClick reads.
        int[] groupIds = {};
        int[] childIds =
                {
                    R.id.recentActivitiesChildActivityTextView,
                    R.id.recentActivitiesChildDateTextView
                };

        return new HideableGroupMultiTextViewExpListAdapter(m_context, groupData,
                childStrings, 0, R.layout.activity_recent_activity_list_child,
                groupIds, childIds, false);
    }

    /**
     * ALL matches every activity; any other sub type keeps only activities with exactly that sub
     * type, in their original order.
     */
    private void showFilteredActivities(FitnessActivity.SubType desiredSubType)
    {
        List<DatedFitnessActivity> filteredActivities = new ArrayList<>();
        for (int i = 0; i < m_datedActivities.length; i++)
        {
            if ( (m_datedActivities[i].m_fa.getSubType() == desiredSubType) ||
                 (desiredSubType == FitnessActivity.SubType.ALL))
            {
                filteredActivities.add(m_datedActivities[i]);
            }
        }

        DatedFitnessActivity[] a = filteredActivities.toArray(
                new DatedFitnessActivity[filteredActivities.size()]);
        m_recentActivityListView.setAdapter(createAdapter(a));
        // Children show only under an expanded group, so the group is expanded after each rebuild.
        openAllGroups();

        // The restored position is applied to the first list built after it was restored and then
        // dropped, so later filter changes do not reuse it.
        if ((m_index != null) && (m_offset != null))
        {
            m_recentActivityListView.setSelectionFromTop(m_index, m_offset);
            m_index = null;
            m_offset = null;
        }

        // The empty-state text shows only when no activity matches the filter.
        m_noneText.setVisibility((filteredActivities.size() == 0) ? View.VISIBLE : View.GONE);
    }

    private void openAllGroups()
    {
        ExpandableListAdapter adapter = m_recentActivityListView.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            m_recentActivityListView.expandGroup(i);
    }

    /**
     * Returns the first activity whose localized name equals the given string, or null if none
     * does; activities sharing a name resolve to the first one.
     */
    private FitnessActivity getFitnessActivity(String activityStr)
    {
        for(int i = 0; i < m_datedActivities.length; i++)
        {
            if (m_context.getString(m_datedActivities[i].m_fa.getId()).equals(activityStr))
            {
                return m_datedActivities[i].m_fa;
            }
        }
        return null;
    }

    /**
     * Scans every sub type for one whose localized name equals the string, returning null when
     * none matches.
     */
    private FitnessActivity.SubType getSubType(String subTypeStr)
    {
        FitnessActivity.SubType subType;
        for(int i = 0; i < FitnessActivity.SubType.values().length; i++)
        {
            subType = FitnessActivity.SubType.values()[i];
            String str = m_context.getString(subType.getId());
            if (subTypeStr.equals(str))
                return subType;
        }
        return null;
    }
}
