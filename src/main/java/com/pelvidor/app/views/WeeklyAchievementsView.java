/*
 * Shows one week of achievements as seven day panels plus a spinner that picks which week to show.
 * onFinishInflate wires a click listener to each day panel, builds the spinner from the Filter
 * enum and hides every panel. Callers then fill panels with setDayValues and setDayBitmap and
 * reveal them with setDayVisibility. Day clicks and spinner choices go to the ViewListener.
 * Spinner positions equal Filter ordinals throughout, which lets a shared set of disabled
 * positions grey out entries in the drop-down.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class WeeklyAchievementsView extends RelativeLayout {

    /**
     * Last filter reported through onItemSelected; getCurrentFilter reads the spinner instead of
     * this field.
     */
    private Filter m_filter = Filter.THIS_WEEK;
    private Spinner m_filterSpinner;
    private FilterItemAdapter m_adapter;
    private ViewListener m_viewListener = null;
    /**
     * Holds Filter ordinals, which are also spinner positions, of drop-down entries that cannot be
     * picked.
     */
    private Set<Integer> m_disabledFilterItems = new HashSet<>();

    /**
     * The cast requires the root element of weekly_achievements_layout to be this class; inflation
     * then runs onFinishInflate, which sets up the panels and spinner.
     */
    public static WeeklyAchievementsView getInstance(Context context) {
        WeeklyAchievementsView view =
                (WeeklyAchievementsView) View.inflate(context,
                                                      R.layout.weekly_achievements_layout,
                                                      null);
        return view;
    }

    public WeeklyAchievementsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener listener) {
        m_viewListener = listener;
    }

    /**
     * Needs m_adapter, so call only after onFinishInflate. notifyDataSetChanged makes the
     * drop-down rebuild its rows so the greyed styling shows. Adding the same filter twice has no
     * further effect because the set ignores duplicates.
     */
    public void disableFilterItem(Filter filter) {
        int position = filter.ordinal();
        m_disabledFilterItems.add(position);
        m_adapter.notifyDataSetChanged();
    }

    public void enableAllFilterItems() {
        m_disabledFilterItems.clear();
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Works because the spinner items were built in Filter.values() order. For example, position 2
     * maps to TWO_WEEKS_AGO.
     */
    public Filter getCurrentFilter() {
        int position = m_filterSpinner.getSelectedItemPosition();
        return Filter.values()[position];
    }

    /**
     * The change reaches the ViewListener through the spinner's onItemSelected callback, not
     * directly from this method.
     */
    public void setFilter(Filter filter) {
        m_filterSpinner.setSelection(filter.ordinal());
    }

    /**
     * Every day container has children with the same ids, so each lookup is scoped to that day's
     * container. The plural form is picked from points. In English, for example, 1 selects the
     * singular form and 5 selects the plural.
     */
    public void setDayValues(Day day,
                             int points,
                             String leftHeaderText,
                             String rightHeaderText,
                             String duration,
                             String distance,
                             String calories) {
        View view = findViewById(day.getContainerResourceId());
        String pointsLabel = getResources().getQuantityString(R.plurals
                                                                      .points_plurals,
                                                              points);

        ((TextView) view.findViewById(R.id.leftHeaderText)).setText(leftHeaderText);
        ((TextView) view.findViewById(R.id.rightHeaderText)).setText(rightHeaderText);
        ((TextView) view.findViewById(R.id.pointsText)).setText(Integer.toString
                                                                        (points));
        ((TextView) view.findViewById(R.id.pointsLabel)).setText(pointsLabel);
        ((TextView) view.findViewById(R.id.durationText)).setText(duration);
        ((TextView) view.findViewById(R.id.distanceText)).setText(distance);
        ((TextView) view.findViewById(R.id.caloriesText)).setText(calories);
    }

    /**
     * badgeImage is looked up inside the day's container for the same reason as in setDayValues.
     */
    public void setDayBitmap(Day day, Bitmap bitmap) {
        View container = findViewById(day.getContainerResourceId());
        ImageView imageView = (ImageView) container.findViewById(R.id.badgeImage);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * GONE also removes the panels from layout, so hidden days take no space.
     */
    public void hideAllDays() {
        findViewById(Day.MONDAY.getContainerResourceId()).setVisibility(GONE);
        findViewById(Day.TUESDAY.getContainerResourceId()).setVisibility(GONE);
        findViewById(Day.WEDNESDAY.getContainerResourceId()).setVisibility(GONE);
        findViewById(Day.THURSDAY.getContainerResourceId()).setVisibility(GONE);
        findViewById(Day.FRIDAY.getContainerResourceId()).setVisibility(GONE);
        findViewById(Day.SATURDAY.getContainerResourceId()).setVisibility(GONE);
        findViewById(Day.SUNDAY.getContainerResourceId()).setVisibility(GONE);
    }

    public void setDayVisibility(Day day, boolean visible) {
        int visibility = visible ? VISIBLE : GONE;
        findViewById(day.getContainerResourceId()).setVisibility(visibility);
    }

    /**
     * Each click listener reads m_viewListener when the click happens, so setViewListener may be
     * called after inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(Day.MONDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.MONDAY);
                        }
                    }
                }
        );

        findViewById(Day.TUESDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.TUESDAY);
                        }
                    }
                }
        );

        findViewById(Day.WEDNESDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.WEDNESDAY);
                        }
                    }
                }
        );

        findViewById(Day.THURSDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.THURSDAY);
                        }
                    }
                }
        );

        findViewById(Day.FRIDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.FRIDAY);
                        }
                    }
                }
        );

        findViewById(Day.SATURDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.SATURDAY);
                        }
                    }
                }
        );

        findViewById(Day.SUNDAY.getContainerResourceId()).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (m_viewListener != null) {
                            m_viewListener.onDaySelected(Day.SUNDAY);
                        }
                    }
                }
        );

        // Hiding all days last means nothing shows until a caller makes chosen days visible with
        // setDayVisibility.
        initializeFilterSpinner();
        hideAllDays();
    }

    /**
     * Labels are added in Filter.values() order. That keeps spinner position equal to Filter
     * ordinal, which disableFilterItem, getCurrentFilter, setFilter and onItemSelected all depend
     * on.
     */
    private void initializeFilterSpinner() {
        // Build a list of strings
        Filter[] filters = Filter.values();
        ArrayList<String> list = new ArrayList<>();

        for (Filter filter : filters) {
            int stringResourceId = filter.getStringId();
            String name = getContext().getString(stringResourceId);
            list.add(name);
        }

        String[] items = new String[list.size()];
        items = list.toArray(items);

        // Add the list of strings to the spinner.
        m_adapter = new FilterItemAdapter(getContext(),
                                          R.layout.weekly_achievements_filter_item_selected,
                                          items);
        m_adapter.setDropDownViewResource(R.layout.weekly_achievements_filter_item);

        m_filterSpinner = (Spinner) findViewById(R.id.filterSpinner);
        m_filterSpinner.setAdapter(m_adapter);

        m_filterSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view,
                                               int position,
                                               long id) {
                        // While no listener is set, a selection is neither stored in m_filter nor
                        // reported.
                        if (m_viewListener != null) {
                            m_filter = Filter.values()[position];
                            m_viewListener.onFilterItemSelected(m_filter);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
    }

    /**
     * Receives taps on a day panel and changes of the week filter.
     */
    public interface ViewListener {

        void onDaySelected(Day day);
        void onFilterItemSelected(Filter filter);
    }

    /**
     * The order of these constants sets spinner positions. Reordering them changes which row maps
     * to which week and which entries disableFilterItem greys out.
     */
    public enum Filter {

        THIS_WEEK(R.string.This_Week),
        LAST_WEEK(R.string.Last_Week),
        TWO_WEEKS_AGO(R.string.two_weeks_ago),
        THREE_WEEKS_AGO(R.string.three_weeks_ago),
        FOUR_WEEKS_AGO(R.string.four_weeks_ago),
        FIVE_WEEKS_AGO(R.string.five_weeks_ago);

        private int m_stringId;

        private Filter(int stringId) {
            m_stringId = stringId;
        }

        public int getStringId() {
            return m_stringId;
        }
    }

    /**
     * Only the container ids are used, never the ordinals, so the Sunday-first order has no effect
     * on behaviour.
     */
    public enum Day {

        SUNDAY(R.id.sundayContainer),
        SATURDAY(R.id.saturdayContainer),
        FRIDAY(R.id.fridayContainer),
        THURSDAY(R.id.thursdayContainer),
        WEDNESDAY(R.id.wednesdayContainer),
        TUESDAY(R.id.tuesdayContainer),
        MONDAY(R.id.mondayContainer);

        private int m_containerResourceId;

        private Day(int containerResourceId) {
            m_containerResourceId = containerResourceId;
        }

        public int getContainerResourceId() {
            return m_containerResourceId;
        }
    }

    /**
     * Reads the outer view's m_disabledFilterItems, so enabled state follows disableFilterItem and
     * enableAllFilterItems once notifyDataSetChanged runs.
     */
    private class FilterItemAdapter extends ArrayAdapter<String> {

        public FilterItemAdapter(Context context, int resource, String[] strings) {
            super(context, resource, strings);
        }

        /**
         * Returning false makes the list check isEnabled for each row instead of treating every
         * row as selectable.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !m_disabledFilterItems.contains(position);
        }

        /**
         * Both branches set text and background colours, so a recycled row never keeps the colours
         * of its earlier position.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            TextView textView = (TextView) view;

            if (m_disabledFilterItems.contains(position)) {
                textView.setTextColor(0xFF777777);
                view.setBackgroundColor(0x33000000);
            }
            else {
                textView.setTextColor(0xFF222222);
                view.setBackgroundColor(0xFFEFEFEF);
            }

            return view;
        }
    }
}
