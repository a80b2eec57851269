/*
 * Shows two-level string data in an expandable list whose group rows can be hidden. Each group is
 * a list of strings, and its first string is the key that looks up that group's child rows in the
 * map. Every child row is itself a list of strings. The group and child view methods put those
 * strings, in order, into the text views named by the id arrays. Child counts and child ids are
 * also found through the group key.
 */
package com.pelvidor.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class HideableGroupMultiTextViewExpListAdapter extends BaseExpandableListAdapter {
    private Context m_context;

    private List<List<String>> m_groupData;
    /**
     * Keyed by the first string of each group list; each value holds that group's rows, and each
     * row has one string per child text view id.
     */
    private Map<String, List<List<String>>> m_childData;

    int m_groupViewId;
    int m_childViewId;
    /**
     * The i-th id receives the i-th string of the row, so every row needs at least as many strings
     * as its id array has entries, or get(count) throws IndexOutOfBoundsException.
     */
    int[] m_groupTextViewIds;
    int[] m_childTextViewIds;

    /**
     * When false, each group row is an empty LinearLayout and no group text is bound.
     */
    boolean m_groupsVisible;

    public HideableGroupMultiTextViewExpListAdapter(Context context,
                                                    List<List<String>> groupData,
                                                    Map<String, List<List<String>>> childData,
                                                    int groupViewId,
                                                    int childViewId,
                                                    int[] groupTextViewIds,
                                                    int[] childTextViewIds,
                                                    boolean groupsVisible) {
        super();
        m_context = context;
        m_groupData = groupData;
        m_childData = childData;
        m_groupViewId = groupViewId;
        m_childViewId = childViewId;
        m_groupTextViewIds = groupTextViewIds;
        m_childTextViewIds = childTextViewIds;
        m_groupsVisible = groupsVisible;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Finds the group's key, which is its first string, then the child row under it; a key
        // missing from the map gives null here and a NullPointerException.
        return m_childData.get(m_groupData.get(groupPosition).get(0)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids run across all groups: with groups of sizes 3 and 2, child 1 of group 1 gets 3
        // + 1 = 4. The loop makes the cost grow with groupPosition.
        int sumOfChildrenOfPrecedingGroups = 0;
        for (int count = 0; count < groupPosition; count++) {
            sumOfChildrenOfPrecedingGroups += m_childData.get(m_groupData.get(count).get(0)).size();
        }
        return sumOfChildrenOfPrecedingGroups + childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        List<String> childTexts = (List<String>)getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout parameters are not resolved against
            // the list.
            convertView = inflater.inflate(m_childViewId, null);
        }

        for (int count = 0; count < m_childTextViewIds.length;count++) {
            TextView txtListChild = (TextView)convertView.findViewById(m_childTextViewIds[count]);
            txtListChild.setText(childTexts.get(count));
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return m_childData.get(m_groupData.get(groupPosition).get(0)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return m_groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return m_groupData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        List<String> groupStrings = (List<String>)getGroup(groupPosition);
        if (convertView == null) {
            if (m_groupsVisible) {
                LayoutInflater inflater =
                        (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(m_groupViewId, null);
            } else {
                // A bare LinearLayout with no children stands in for the group row while groups
                // are hidden.
                convertView = new LinearLayout(m_context);
            }
        }

        // Binding is skipped when hidden because the placeholder holds none of the text view ids,
        // so findViewById would return null. A recycled convertView is reused as-is, so it must be
        // the kind that matches m_groupsVisible.
        if (m_groupsVisible) {
            for (int count = 0; count < m_groupTextViewIds.length;count++) {
                TextView lblListGroup =
                        (TextView) convertView.findViewById(m_groupTextViewIds[count]);
                lblListGroup.setText(groupStrings.get(count));
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions and group sizes, so they shift whenever the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
