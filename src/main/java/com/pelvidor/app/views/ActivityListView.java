/*
 * Displays fitness activities grouped under headers by the first character of their localized
 * names, with a spinner that filters them by category. getInstance inflates the view and binds the
 * list and spinner, then initialize fills the spinner from the activity array and an optional
 * saved Bundle. The spinner's selection callback then builds the filtered list adapter. Saved
 * scroll position and expanded groups wait in m_openGroups, m_index and m_offset until the first
 * rebuild applies and clears them, and saveState writes the same four values back. A tapped child
 * is matched to its activity by localized name and reported to the ViewListener.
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

import com.pelvidor.app.FitnessActivity;
import com.pelvidor.app.HideableGroupMultiTextViewExpListAdapter;
import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ActivityListView extends LinearLayout
{
    public static ActivityListView getInstance(Context context)
    {
        ActivityListView view = (ActivityListView)View.inflate(context, R.layout.activity_activity_list, null);
        return view;
    }

    public ActivityListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        m_context = context;

        // The category adapter is made here so initializeBodyPartSpinner can fill it, while the
        // spinner itself only exists after onFinishInflate.
        m_categoryListAdapter = new ArrayAdapter<String>(getContext(), R.layout.selected_body_part_spinner_item);
        m_categoryListAdapter.setDropDownViewResource(R.layout.body_part_spinner_item);
    }

    public interface ViewListener
    {
        void onActivitySelected(FitnessActivity activity);
    }

    public void setViewListener(ViewListener listener)
    {
        m_viewListener = listener;
    }

    public void initialize(FitnessActivity[] activities, Bundle state)
    {
        m_activities = activities;
        // A saved state restores the category by enum ordinal and keeps the scroll and expansion
        // values for showFilteredActivities to apply. Without a saved state the spinner starts on
        // ALL and every group gets expanded.
        if (state != null)
        {
            // The ordinal only maps back correctly while the Category enum order matches what
            // saveState wrote.
            FitnessActivity.Category defaultCategory = FitnessActivity.Category.values()[state.getInt(BUNDLE_CATEGORY_ORDINAL)];
            initializeBodyPartSpinner(defaultCategory);
            m_openGroups = state.getIntegerArrayList(BUNDLE_OPEN_GROUPS);
            m_index = state.getInt(BUNDLE_INDEX);
            m_offset = state.getInt(BUNDLE_OFFSET);
        }
        else
        {
            FitnessActivity.Category defaultCategory = FitnessActivity.Category.ALL;
            initializeBodyPartSpinner(defaultCategory);
        }
    }

    private FitnessActivity.Category getCurrentCategory()
    {
        // No selection counts as ALL.
        String displayString = (String)m_bodyPartSpinner.getSelectedItem();
        return ( displayString == null ) ? FitnessActivity.Category.ALL : getCategory(displayString);
    }

    public void saveState(Bundle state)
    {
        // Save scroll position
        int index = m_activityListView.getFirstVisiblePosition();
        // The first child's top is its pixel offset from the list top, negative when it is partly
        // scrolled off, and with no children the offset is zero.
        View v = m_activityListView.getChildAt(0);
        int offset = (v == null) ? 0 : v.getTop();
        state.putInt(BUNDLE_INDEX, index);
        state.putInt(BUNDLE_OFFSET, offset);

        // Save open groups.
        ArrayList<Integer> openGroups = getOpenGroups();
        state.putIntegerArrayList(BUNDLE_OPEN_GROUPS, openGroups);

        // Save category.
        FitnessActivity.Category currentCategory = getCurrentCategory();
        // Stored as an ordinal so that initialize can index Category.values() with it.
        state.putInt(BUNDLE_CATEGORY_ORDINAL, currentCategory.ordinal());
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        m_activityListView = (ExpandableListView)findViewById(R.id.activityListView);

        m_activityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                // Returns true only when the child maps to an activity and a listener is set, and
                // false otherwise.
                boolean handled = false;
                ExpandableListAdapter adapter = m_activityListView.getExpandableListAdapter();
                // Each child is a one-element list holding the activity's localized name, as built
                // in createAdapter.
                List<String> strings = (List<String>)adapter.getChild(groupPosition, childPosition);
                FitnessActivity selectedActivity = getFitnessActivity(strings.get(0));
                if (selectedActivity != null)
                {
                    if (m_viewListener != null)
                    {
                        m_viewListener.onActivitySelected(selectedActivity);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        m_bodyPartSpinner = (Spinner)findViewById(R.id.bodyPartSpinner);
        // This callback is the only path to showFilteredActivities, so the list is rebuilt
        // whenever the spinner reports a selection.
        m_bodyPartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                handleBodyPartSelected(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Shouldn't happen, but do nothing if it does.
            }
        });
    }

    /**
     * Fills the spinner with ALL, then the localized name of each distinct category in
     * m_activities except NONE, and selects defaultCategory if it is listed. The LinkedHashSet
     * drops repeated names and keeps first-seen order, so categories A, NONE, A, B give the
     * entries ALL, A, B. m_activities must already be set.
     */
    private void initializeBodyPartSpinner(FitnessActivity.Category defaultCategory)
    {
        // Prepare the list of categories for the spinner control.
        Set<String> supportedCategoryStrings = new LinkedHashSet<String>();
        String allCategoryString = m_context.getString(FitnessActivity.Category.ALL.getId());
        supportedCategoryStrings.add(allCategoryString);
        for (int i=0; i<m_activities.length; i++)
        {
            FitnessActivity.Category category = m_activities[i].getCategory();
            if (category != FitnessActivity.Category.NONE)
            {
                String categoryString = m_context.getString(category.getId());
                supportedCategoryStrings.add(categoryString);
            }
        }

        Iterator<String> i = supportedCategoryStrings.iterator();
        while (i.hasNext())
        {
            String supportedCategoryString = i.next();
            m_categoryListAdapter.add(supportedCategoryString);
        }
        m_bodyPartSpinner.setAdapter(m_categoryListAdapter);

        // If defaultCategory has no activities it is not in the spinner, and the spinner stays on
        // its first entry, ALL.
        String initialCategoryString = m_context.getString(defaultCategory.getId());
        if (supportedCategoryStrings.contains(initialCategoryString))
        {
            int position = m_categoryListAdapter.getPosition(initialCategoryString);
            m_bodyPartSpinner.setSelection(position);
        }

        // If there's only one category, then don't display the spinner.
        if (supportedCategoryStrings.size() <= 1)
        {
            // Zero width and height collapse the spinner without changing its visibility.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
            m_bodyPartSpinner.setLayoutParams(lp);
        }
    }

    private void handleBodyPartSelected(int spinnerPosition)
    {
        // The position indexes the adapter the spinner shows, and the display string maps back to
        // a Category by localized name.
        String displayString = m_categoryListAdapter.getItem(spinnerPosition);
        FitnessActivity.Category selectedCategory = getCategory(displayString);
        showFilteredActivities(selectedCategory);
    }

    /**
     * Builds groups with one-character headers, whose children are the activity names starting
     * with that character. Headers and children are both one-element lists, re-sorted after every
     * insert with String.compareTo, which orders by UTF-16 code unit rather than by locale. For
     * example, Running, Biking and Rowing give headers B and R, and R holds Rowing then Running.
     */
    private ExpandableListAdapter createAdapter(FitnessActivity[] activities)
    {
        // Create the lists for each group.
        List<List<String>> headerStrings = new ArrayList<List<String>>();
        Map<String, List<List<String>>> childStrings = new HashMap<String, List<List<String>>>();
        for (int i = 0; i < activities.length; ++i)
        {
            FitnessActivity activity = activities[i];
            String localizedString = m_context.getString(activity.getId());
            // Each localized name must be non-empty, because substring(0, 1) throws on an empty
            // string.
            String firstChar = localizedString.substring(0, 1);

            // If haven't seen this group yet, then create its list of children.
            List<String> firstCharStrings = new ArrayList<String>();
            firstCharStrings.add(firstChar);
            // List equality compares contents, so a fresh one-element list finds an existing
            // header with the same character.
            if (!headerStrings.contains(firstCharStrings))
            {
                headerStrings.add(firstCharStrings);
                childStrings.put(firstChar, new ArrayList<List<String>>());
                Collections.sort(headerStrings, new FirstStringInListComparator());
            }

            // Add this activity to the child group list.
            List<List<String>> activityList = childStrings.get(firstChar);
            List<String> ss = new ArrayList<String>();
            ss.add(localizedString);
            activityList.add(ss);
            Collections.sort(activityList, new FirstStringInListComparator());
        }

        // Add the activity lists to the adapter.
        String language = Locale.getDefault().getLanguage();
        // Language codes ja, zh and ko set the flag to false, and it is passed to the adapter
        // unchanged.
        boolean isLatinLanguage = !language.equals("ja") && !language.equals("zh") && !language.equals("ko");
        int[] groupViewIds = { R.id.groupTextView };
        int[] childViewIds = { R.id.childTextView };
        return new HideableGroupMultiTextViewExpListAdapter(m_context,
                                                            headerStrings,
                                                            childStrings,
                                                            R.layout.activity_activity_list_group,
                                                            R.layout.activity_activity_list_child,
                                                            groupViewIds,
                                                    childViewIds,
                                                    isLatinLanguage);
    }

    private void showFilteredActivities(FitnessActivity.Category category)
    {
        // Filter activities on this category.  If category is all, then just keep all activities.
        List<FitnessActivity> filteredActivities = new ArrayList<FitnessActivity>();
        for (int i=0; i<m_activities.length; i++)
        {
            // ALL keeps every activity, including those in NONE, which no other filter shows
            // because NONE never becomes a spinner entry.
            if ((m_activities[i].getCategory() == category) ||
                (category == FitnessActivity.Category.ALL))
            {
                filteredActivities.add(m_activities[i]);
            }
        }

        // Display the filtered list of activities.
        m_activityListView.setAdapter(createAdapter(filteredActivities.toArray(new FitnessActivity[filteredActivities.size()])));

        // A pending restore is applied once, on the first rebuild after initialize, and then
        // cleared, so later category changes expand every group instead. The saved group positions
        // refer to the restored category's list, which is the one just built.
        if ((m_openGroups != null) && (m_index != null) && (m_offset != null))
        {
            openGroups(m_openGroups);
            m_activityListView.setSelectionFromTop(m_index, m_offset);
            m_openGroups = null;
            m_index = null;
            m_offset = null;
        }
        else
        {
            openAllGroups();
        }
    }

    /**
     * Needs an adapter already set on the list, so saveState works only after the list has been
     * shown once.
     */
    private ArrayList<Integer> getOpenGroups()
    {
        ArrayList<Integer> openGroupPositions = new ArrayList<Integer>();

        final ExpandableListAdapter adapter = m_activityListView.getExpandableListAdapter();
        for (int i=0; i<adapter.getGroupCount(); i++)
        {
            if (m_activityListView.isGroupExpanded(i))
            {
                openGroupPositions.add(i);
            }
        }

        return openGroupPositions;
    }

    private void openGroups(List<Integer> groupNumbers)
    {
        for (int i=0; i<groupNumbers.size(); i++)
        {
            m_activityListView.expandGroup(groupNumbers.get(i));
        }
    }

    private void openAllGroups()
    {
        final ExpandableListAdapter adapter = m_activityListView.getExpandableListAdapter();
        for (int i=0; i<adapter.getGroupCount(); i++)
        {
            m_activityListView.expandGroup(i);
        }
    }

    /**
     * Returns the first activity whose localized name equals displayString, or null, so when two
     * activities share a name only the first can be picked.
     */
    private FitnessActivity getFitnessActivity(String displayString)
    {
        FitnessActivity fitnessActivity = null;
        for (int i=0; i<m_activities.length; i++)
        {
            int resourceId = m_activities[i].getId();
            String localizedString = m_context.getString(resourceId);
            if (localizedString.equals(displayString))
            {
                fitnessActivity = m_activities[i];
                break;
            }
        }
        return fitnessActivity;
    }

    /**
     * Scans every Category, ALL and NONE included, for a matching localized name, and returns null
     * when none matches.
     */
    private FitnessActivity.Category getCategory(String displayString)
    {
        FitnessActivity.Category category;
        for (int i=0; i<FitnessActivity.Category.values().length; i++)
        {
            category = FitnessActivity.Category.values()[i];
            String categoryString = m_context.getString(category.getId());
            if (displayString.equals(categoryString))
            {
                return category;
            }
        }
        return null;
    }

    /**
     * Orders one-element lists by their first string, the shape used for both headers and
     * children.
     */
    private class FirstStringInListComparator implements Comparator<List<String>>
    {
        @Override
        public int compare(List<String> lhs, List<String> rhs)
        {
            return lhs.get(0).compareTo(rhs.get(0));
        }
    }

    private final String BUNDLE_CATEGORY_ORDINAL = "categoryOrdinal";
    private final String BUNDLE_OPEN_GROUPS = "openGroups";
    private final String BUNDLE_INDEX = "index";
    private final String BUNDLE_OFFSET = "offset";

    private Context m_context;
    private ViewListener m_viewListener;
    private ExpandableListView m_activityListView;
    private Spinner m_bodyPartSpinner;
    private ArrayAdapter<String> m_categoryListAdapter;
    private FitnessActivity[] m_activities;
    /**
     * m_openGroups, m_index and m_offset hold a pending restore from initialize. All three must be
     * non-null for it to apply, and showFilteredActivities resets them to null after using them.
     */
    private ArrayList<Integer> m_openGroups;
    private Integer m_index, m_offset;
}
