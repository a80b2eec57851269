package com.pelvidor.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom spinner view that allows the user to pick a unit system for the application.
 *
 */
public class UnitSystemSpinner extends Spinner {

    /**
     * System of measurement units.
     */
    public enum UnitSystem {
        US,
        METRIC
    }

    /**
     * An interface used to callback to when an item is selected in the spinner.
     */
    public interface OnItemSelectedListener {

        /**
         * Called when an item is selected in the spinner.
         * @param item The unit system selected in the spinner.
         */
        public void onItemSelected(UnitSystem item);
    }

    private ArrayAdapter<String> m_adapter;

    /**
     * Spinner positions index this list directly, so its order must match the order strings are
     * added to the adapter.
     */
    private List<UnitSystem> m_systems;

    private OnItemSelectedListener m_onItemSelectedListener;

    /**
     * Constructs and initializes a new instance of a UnitSystemSpinner with the
     * specified context and attributes.
     * @param context The context.
     * @param attrs The attributes set in XML.
     */
    public UnitSystemSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.m_systems = new ArrayList<UnitSystem>();
        m_systems.add(UnitSystem.US);
        m_systems.add(UnitSystem.METRIC);

        this.m_onItemSelectedListener = null;

        // Set up the spinner's selected listener to notify the callback.
        this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                UnitSystem item = null;

                // Selections made while no listener is set are ignored, not queued.
                if (m_onItemSelectedListener != null) {
                    item = m_systems.get(position);
                    m_onItemSelectedListener.onItemSelected(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sets the callback to call back to when an item is selected in the spinner.
     * @param listener The listener to call when an item is selected.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.m_onItemSelectedListener = listener;
    }

    /**
     * Sets the spinner selection to the specified system of units.
     * @param system The system of units to select.
     */
    public void setUnitSystem(UnitSystem system) {
        // The system must be one of the values in m_systems. A null system gives index -1.
        int index = m_systems.indexOf(system);
        setSelection(index);
    }

    /**
     * Gets the currently selected system of units.
     * @return The system of units currently selected.
     */
    public UnitSystem getUnitSystem() {
        // Requires an adapter with a selection. Otherwise the position is -1 and get throws.
        int pos = getSelectedItemPosition();
        return m_systems.get(pos);
    }

    /**
     * Sets the layout resource for the views in the spinner.
     * @param layoutResource The layout to use for the controls in the spinner.
     */
    public void setResource(int layoutResource) {
        // -1 means no separate drop-down layout, so ArrayAdapter uses layoutResource for the
        // drop-down rows as well.
        setAdapter(layoutResource, -1);
    }

    /**
     * Sets the layout resource for the views in the spinner's menu and in the spinner drop down menu.
     * @param layoutResource The layout to use for the controls in the spinner.
     * @param dropdownResource The layout to use for the controls in the spinner's drop down menu.
     */
    public void setResources(int layoutResource, int dropdownResource) {
        setAdapter(layoutResource, dropdownResource);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set up the adapter.
        setAdapter(R.layout.edit_profile_spinner_item, -1);
    }

    private void setAdapter(int layout, int dropDown) {
        m_adapter = new ArrayAdapter<String>(getContext(), layout);

        // A negative dropDown keeps the adapter's default drop-down layout.
        if (dropDown >= 0) {
            m_adapter.setDropDownViewResource(dropDown);
        }

        for (UnitSystem system : m_systems) {
            String systemString = getSystemString(system);
            m_adapter.add(systemString);
        }

        setAdapter(m_adapter);
    }

    private String getSystemString(UnitSystem system) {
        // Falls back to an empty label for a system with no string resource.
        String retval = "";

        if (system == UnitSystem.US) {
            retval = getContext().getString(R.string.US_Standard);
        } else if (system == UnitSystem.METRIC) {
            retval = getContext().getString(R.string.Metric);
        }

        return retval;
    }
}
