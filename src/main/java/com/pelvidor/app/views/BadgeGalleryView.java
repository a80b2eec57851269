/*
 * Shows a grid of badges or, in its other state, a placeholder panel, above a filter spinner whose
 * entries can be enabled one by one. onFinishInflate looks up the child views and builds the
 * spinner adapter, so every method that touches the containers, the spinner or m_adapter needs a
 * view created by layout inflation, as getInstance does. A spinner selection updates m_filter and
 * reaches the listener, and a grid click forwards its position. The set of enabled filter ordinals
 * is shared by the public enable and disable methods and by the adapter that draws and gates the
 * drop-down rows.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.app.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BadgeGalleryView extends FrameLayout
{
  /**
   * Listener that the user of this view implements to receive events
   * when the user interacts with the {@link BadgeGalleryView}.
   *
   */
  public interface ViewListener
  {
    /**
     * The user changed the selection in the Filter Spinner
     * @param _filter
     */
    void onFilterItemSelected(Filter _filter);

    /**
     * User clicked a item in the gallery
     *
     * @param _position
     */
    void onItemClicked(int _position);
  }

  /**
   * Declaration order matters: the spinner lists labels in values() order, so each constant's
   * ordinal is both its spinner position and the key kept in m_enabledFilterItems.
   */
  public enum Filter
  {
    EARNED(R.string.Earned),
    DURATION(R.string.Duration),
    DISTANCE(R.string.Distance),
    CALORIES(R.string.Calories),
    WORKOUTS(R.string.Workouts);

    Filter(int stringId)
    {
      m_stringId = stringId;
    }

    public int getStringId()
    {
      return m_stringId;
    }

    private int m_stringId;
  }

  public enum ViewState
  {
    GALLERY,
    NO_BADGES
  }
  /**
   * The cast holds only if the root of activity_badge_gallery is this class; inflation runs
   * onFinishInflate before the view is returned.
   */
  public static BadgeGalleryView getInstance(Context _context)
  {
    BadgeGalleryView view = (BadgeGalleryView)View.inflate(_context, R.layout.activity_badge_gallery, null);
    return view;
  }
  public BadgeGalleryView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // EARNED has ordinal 0, matching the spinner's first row. m_viewState starts null so that the
    // first setViewState call always applies its visibility.
    m_filter = Filter.EARNED;
    m_viewState = null;
    m_viewListener = null;
    m_enabledFilterItems = new HashSet<Integer>();
  }

  public void setViewListener(ViewListener listener)
  {
    m_viewListener = listener;
  }

  public void setViewState(ViewState viewState)
  {
    // Repeating the current state does nothing, and a null argument matches neither branch.
    if (m_viewState != viewState)
    {
      if (viewState == ViewState.NO_BADGES)
      {
        m_noBadgesContainer.setVisibility(View.VISIBLE);
        m_badgeGalleryContainer.setVisibility(View.GONE);
        m_viewState = viewState;
      }
      else if (viewState == ViewState.GALLERY)
      {
        m_noBadgesContainer.setVisibility(View.GONE);
        m_badgeGalleryContainer.setVisibility(View.VISIBLE);
        m_viewState = viewState;
      }
    }
  }

  public void enableFilterItem(Filter filter)
  {
    int position = filter.ordinal();
    m_enabledFilterItems.add(position);
    // Cause a redraw so all items render in their enabled/disabled state
    m_adapter.notifyDataSetChanged();
  }

  public void disableAllFilterItems()
  {
    // Afterwards no drop-down row can be chosen, as before any enableFilterItem call.
    m_enabledFilterItems.clear();
    // Cause a redraw so all items render in their enabled/disabled state
    m_adapter.notifyDataSetChanged();
  }

  public void setAdapter(BaseAdapter baseAdapter)
  {
    m_gridView.setAdapter(baseAdapter);
  }

  public Filter getFilter()
  {
    return m_filter;
  }

  public void setFilter(Filter filter)
  {
    // Only moves the spinner; m_filter changes once the spinner reports the selection, and only
    // while a listener is set, so getFilter may still return the old value right after this call.
    m_filterSpinner.setSelection(filter.ordinal());
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    m_gridView = (GridView)findViewById(R.id.gridView);
    m_noBadgesContainer = findViewById(R.id.NoBadgesContainer);
    m_badgeGalleryContainer = findViewById(R.id.BadgeGalleryContainer);

    m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
      {
        if(m_viewListener != null)
        {
          m_viewListener.onItemClicked(_position);
        }
      }
    });

    // Initialize the filter spinner
    initializeFilterSpinner();
  }

  /**
   * Builds one localized label per Filter in values() order, so label i belongs to
   * Filter.values()[i]. The closed spinner uses the selected-item layout, the open list the plain
   * item layout.
   */
  private void initializeFilterSpinner()
  {
    Filter[] filters = Filter.values();
    ArrayList<String> items = new ArrayList<String>();
    for(Filter filter: filters)
    {
      int stringResourceId = filter.getStringId();
      String name = getContext().getString(stringResourceId);
      items.add(name);
    }
    String[] strings = new String[items.size()];
    strings = items.toArray(strings);
    m_adapter = new FilterItemAdapter(getContext(), R.layout.badge_filter_spinner_item_selected, strings);
    m_adapter.setDropDownViewResource(R.layout.badge_filter_spinner_item);


    m_filterSpinner = (Spinner)findViewById(R.id.filterSpinner);
    m_filterSpinner.setAdapter(m_adapter);
    m_filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> _parent, View _view, int _position, long _id)
      {
        if(m_viewListener != null)
        {
          // m_filter is updated only while a listener is attached; position 2, for example,
          // becomes DISTANCE.
          m_filter = Filter.values()[_position];
          m_viewListener.onFilterItemSelected(m_filter);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> _parent)
      {

      }
    });
  }

  private class FilterItemAdapter extends ArrayAdapter<String>
  {

    public FilterItemAdapter(Context context, int resource, String[] strings)
    {
      super(context, resource, strings);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
      // Returning false makes the list ask isEnabled for each row; a row whose ordinal is not in
      // the set cannot be chosen.
      return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
      return m_enabledFilterItems.contains(position);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent)
    {
      // The cast assumes the drop-down item layout is a TextView. Enabled rows get dark text on an
      // opaque light background, disabled ones grey text on a translucent black overlay, as ARGB
      // values.
      View view = super.getDropDownView(position, convertView, parent);
      TextView tv = (TextView) view;
      if (m_enabledFilterItems.contains(position))
      {
        tv.setTextColor(0xff222222);
        view.setBackgroundColor(0xffefefef);
      }
      else
      {
        tv.setTextColor(0xff777777);
        view.setBackgroundColor(0x33000000);
      }
      return view;
    }
  }

  private GridView m_gridView;
  private View m_noBadgesContainer;
  private View m_badgeGalleryContainer;
  private Filter m_filter;
  private Spinner m_filterSpinner;
  private FilterItemAdapter m_adapter;
  private ViewState m_viewState;
  private ViewListener m_viewListener;
  private Set<Integer> m_enabledFilterItems;

}
