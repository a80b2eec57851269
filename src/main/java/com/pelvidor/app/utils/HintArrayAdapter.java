/*
 * Array adapter that gives the last stored item its own layout and view type. It can also leave
 * that item out of the listed count while still rendering it when asked for its position.
 * getCount, getView and getItemViewType all find that item through lastItemPosition.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HintArrayAdapter<T> extends ArrayAdapter<T> {

    Context m_context;

    /**
     * When true, getCount reports one fewer item than is stored. That leaves the final stored item
     * outside the listed positions.
     */
    boolean m_hidden;

    int m_lastViewResource;

    /**
     * Id of the TextView inside the last-item layout. A value of 0 means the inflated layout is
     * itself the TextView.
     */
    int m_lastTextViewResource;

    public HintArrayAdapter(Context context,
                            boolean hidden,
                            int viewResource,
                            int textViewResource,
                            int lastViewResource,
                            int lastTextViewResource) {
        super(context, viewResource, textViewResource);
        m_context = context;
        m_hidden = hidden;
        m_lastViewResource = lastViewResource;
        m_lastTextViewResource = lastTextViewResource;
    }

    @Override
    public int getCount() {
        if (m_hidden) {
            if (super.getCount() == 0) {
                return 0;
            }
            return super.getCount() - 1;
        }
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // Reusing convertView works because getItemViewType gives the last item its own type 1. A
        // recycled view passed here therefore comes from the last-item layout.
        if (position == lastItemPosition()) {
            if (convertView != null) {
                v = convertView;
            } else {
                LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(m_lastViewResource, parent, false);
            }

            TextView tv;
            try {
                if (m_lastTextViewResource == 0) {
                    tv = (TextView) v;
                } else {
                    tv = (TextView) v.findViewById(m_lastTextViewResource);
                }
            } catch (ClassCastException e) {
                throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
            }
            tv.setText(getItem(position).toString());
        } else {
            v = super.getView(position, convertView, parent);
        }

        return v;
    }

    @Override
    public int getItemViewType(int position) {
        return position == lastItemPosition() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private int lastItemPosition() {
        // When hidden, getCount() equals the final stored index; for example, 4 stored items give
        // count 3 and last position 3. Otherwise this is the final index, or 0 for an empty list.
        return m_hidden ? getCount() : super.getCount() == 0 ? 0 : super.getCount() - 1;
    }
};
