/*
 * A Spinner that offers a fixed set of genders and reports the user's pick as a Gender value
 * instead of a row position. The constructor fills m_genders and installs a platform selection
 * listener that turns the selected position into the Gender at that index and passes it to the
 * widget's own listener. After inflation, initialize fills an adapter with a localized label for
 * each gender in the same order and selects UNDEFINED. Position in m_genders and row position in
 * the adapter must therefore always match.
 */
package com.pelvidor.app.widgets.EditProfileFragmentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelvidor.app.R;
import com.pelvidor.app.utils.HintArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class GenderSpinner extends Spinner
{
    public enum Gender
    {
        MALE,
        FEMALE,
        UNDEFINED
    }

    public interface OnItemSelectedListener
    {
        void onItemSelected(Gender gender);
    }

    /**
     * The order of this list maps adapter rows to Gender values, so row 0 is MALE, row 1 is FEMALE
     * and row 2 is UNDEFINED. initialize adds its labels in this same order.
     */
    private List<Gender> m_genders = new ArrayList<>();
    private OnItemSelectedListener m_onItemSelectedListener;

    /**
     * Constructs the gender spinner.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    public GenderSpinner(Context context,
                         AttributeSet attrs)
    {
        super(context, attrs);

        m_genders.add(Gender.MALE);
        m_genders.add(Gender.FEMALE);
        m_genders.add(Gender.UNDEFINED);

        // While this is null, selection events are dropped. The overload below fills it in.
        m_onItemSelectedListener = null;

        // The argument is an AdapterView.OnItemSelectedListener, so this goes to the platform
        // overload, not to the one below, which only stores a field.
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id)
            {
                if (m_onItemSelectedListener != null)
                {
                    // The position indexes m_genders directly. This works only because the adapter
                    // rows were added in the m_genders order.
                    Gender gender = m_genders.get(position);

                    m_onItemSelectedListener.onItemSelected(gender);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // no-op
            }
        });
    }

    /**
     * This overload takes the widget's own interface. It replaces only the forwarded callback and
     * leaves the adapter listener installed by the constructor in place.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener)
    {
        m_onItemSelectedListener = onItemSelectedListener;
    }

    public void setGender(Gender gender)
    {
        // For example, FEMALE gives index 1, which is also its adapter row.
        int index = m_genders.indexOf(gender);

        setSelection(index);
    }

    public Gender getGender()
    {
        // The selected row is mapped back through the same list, so row 2 returns UNDEFINED.
        int index = getSelectedItemPosition();

        return m_genders.get(index);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // The adapter and the starting selection are created here, once inflation has finished.
        initialize();
    }

    private void initialize()
    {
        ArrayAdapter<String> adapter;
        adapter = new HintArrayAdapter<>(getContext(),
                                         true,
                                         R.layout.edit_profile_spinner_item,
                                         0,
                                         R.layout.edit_profile_spinner_last_item,
                                         0);

        for (Gender gender : m_genders)
        {
            // UNDEFINED is shown with the R.string.optional text, not with a gender name.
            String text = getGenderString(gender);

            adapter.add(text);
        }

        setAdapter(adapter);

        // Index 2 is selected at start.
        setGender(Gender.UNDEFINED);
    }

    private String getGenderString(Gender gender)
    {
        // Each of the three enum values assigns a label below, so this empty string is returned
        // only for a value none of them match, such as null.
        String value = "";

        if (gender == Gender.MALE)
        {
            value = getContext().getString(R.string.Male);
        }
        else if (gender == Gender.FEMALE)
        {
            value = getContext().getString(R.string.Female);
        }
        else if (gender == Gender.UNDEFINED)
        {
            value = getContext().getString(R.string.optional);
        }

        return value;
    }
}
