/*
 * A FrameLayout that lists a day's achievements in three sections: rewards (badges and point
 * awards), goal activities and other activities. Instances come from getInstance, which inflates
 * the layout; onFinishInflate then binds the section titles and containers that every other method
 * uses. Each add method inflates an item layout, fills its texts, puts a separator before it when
 * the section already has items, and shows that section and its title. clearItems empties and
 * hides all sections and drops the badge lookup, while setBadgeImage later swaps a badge's picture
 * by the id given to addBadge.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

import java.util.HashMap;
import java.util.Map;

public class DailyAchievementsView extends FrameLayout {
	
	/**
	 * The cast holds only if the root of daily_achievements_layout is this class; inflating with
	 * no parent leaves the root without parent layout params.
	 */
	public static DailyAchievementsView getInstance(Context context) {
		DailyAchievementsView view = (DailyAchievementsView)inflate(context,R.layout.daily_achievements_layout,null);
		return view;
	}
	
	/**
	 * Layout inflation calls this two-argument constructor for the view declared in XML.
	 */
	public DailyAchievementsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setViewListener(ViewListener viewListener) {
		m_viewListener = viewListener;
	}
	
	/**
	 * Hiding titles and containers returns every section to its empty state; clearing the map
	 * makes setBadgeImage ignore ids from before the clear.
	 */
	public void clearItems() {
	    if (m_rewardsContainer.getChildCount() > 0) {
            m_rewardsContainer.removeAllViews();
        }
        if (m_goalActivityContainer.getChildCount() > 0) {
            m_goalActivityContainer.removeAllViews();
        }
        if (m_otherActivityContainer.getChildCount() > 0) {
            m_otherActivityContainer.removeAllViews();
        }
        m_rewardsTitle.setVisibility(GONE);
        m_goalActivityTitle.setVisibility(GONE);
        m_otherActivityTitle.setVisibility(GONE);
        m_rewardsContainer.setVisibility(GONE);
        m_goalActivityContainer.setVisibility(GONE);
        m_otherActivityContainer.setVisibility(GONE);
        m_badgeImageViews.clear();
	}
	
	/**
	 * The id is the key for both the click callback and setBadgeImage; a repeated id replaces the
	 * map entry, so only the latest badge with that id can be updated, though both stay shown. A
	 * null image keeps whatever the item layout shows by default.
	 */
	public void addBadge(Bitmap image,String title,final Object id) {
	    View itemView = inflate(getContext(),R.layout.daily_achievements_badge_item,null);
	    itemView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after addBadge still receives
                // clicks.
                if (m_viewListener != null) {
                    m_viewListener.onBadgeItemClicked(id);
                }
            }
        });
	    ((TextView)itemView.findViewById(R.id.title)).setText(title);
	    ImageView bdgIv = (ImageView)itemView.findViewById(R.id.badgeImage);
	    if (image != null) {
	        bdgIv.setImageBitmap(image);
	    }
	    m_badgeImageViews.put(id, bdgIv);
	    // Separators go only between items: the first item gets none, the second is preceded by
	    // one, giving item, line, item.
	    if (m_rewardsContainer.getChildCount() > 0) {
	        addSeparator(m_rewardsContainer);
	    }
	    m_rewardsContainer.addView(itemView);
	    m_rewardsContainer.setVisibility(VISIBLE);
	    m_rewardsTitle.setVisibility(VISIBLE);
	}
	
	/**
	 * Lets a badge picture arrive after its item was added; ids not in the map, including ones
	 * removed by clearItems, are ignored.
	 */
	public void setBadgeImage(Object id,Bitmap image) {
	    ImageView bdgIv = m_badgeImageViews.get(id);
	    if (bdgIv != null) {
	        bdgIv.setImageBitmap(image);
	    }
	}
	
	public void addPointAward(int points,String title,String description) {
	    View itemView = inflate(getContext(),R.layout.daily_achievements_point_award_item,null);
	    // The plural form follows the count, so 1 and 5 points can get different labels.
	    String label = getResources().getQuantityString(R.plurals.points_plurals, points);
        ((TextView)itemView.findViewById(R.id.pointsLabel)).setText(label);
        ((TextView)itemView.findViewById(R.id.pointsText)).setText(Integer.toString(points));
        ((TextView)itemView.findViewById(R.id.description)).setText(description);
        ((TextView)itemView.findViewById(R.id.title)).setText(title);
	    if (m_rewardsContainer.getChildCount() > 0) {
	        addSeparator(m_rewardsContainer);
	    }
	    m_rewardsContainer.addView(itemView);
        m_rewardsContainer.setVisibility(VISIBLE);
        m_rewardsTitle.setVisibility(VISIBLE);
	}
	
	public void addCardioActivity(int points,String name,String duration,String distance,String calories,boolean goalActivity) {
	    View itemView = inflate(getContext(),R.layout.daily_achievements_cardio_item,null);
	    String label = getResources().getQuantityString(R.plurals.points_plurals, points);
	    ((TextView)itemView.findViewById(R.id.pointsText)).setText(Integer.toString(points));
	    ((TextView)itemView.findViewById(R.id.pointsLabel)).setText(label);
        ((TextView)itemView.findViewById(R.id.activityName)).setText(name);
        ((TextView)itemView.findViewById(R.id.durationText)).setText(duration);
        ((TextView)itemView.findViewById(R.id.distanceText)).setText(distance);
        ((TextView)itemView.findViewById(R.id.caloriesText)).setText(calories);
        // goalActivity picks the section; strength activities always go to the other-activity
        // section.
        LinearLayout targetContainer = goalActivity ? m_goalActivityContainer : m_otherActivityContainer;
        if (targetContainer.getChildCount() > 0) {
            addSeparator(targetContainer);
        }
        targetContainer.addView(itemView);
        targetContainer.setVisibility(VISIBLE);
        (goalActivity ? m_goalActivityTitle : m_otherActivityTitle).setVisibility(VISIBLE);
	}
	
    public void addStrengthActivity(int points,String name,String sets,String weight,String reps) {
        View itemView = inflate(getContext(),R.layout.daily_achievements_strength_item,null);
        String label = getResources().getQuantityString(R.plurals.points_plurals, points);
        ((TextView)itemView.findViewById(R.id.pointsText)).setText(Integer.toString(points));
        ((TextView)itemView.findViewById(R.id.pointsLabel)).setText(label);
        ((TextView)itemView.findViewById(R.id.activityName)).setText(name);
        ((TextView)itemView.findViewById(R.id.setsText)).setText(sets);
        ((TextView)itemView.findViewById(R.id.weightText)).setText(weight);
        ((TextView)itemView.findViewById(R.id.repsText)).setText(reps);
        if (m_otherActivityContainer.getChildCount() > 0) {
            addSeparator(m_otherActivityContainer);
        }
        m_otherActivityContainer.addView(itemView);
        m_otherActivityContainer.setVisibility(VISIBLE);
        m_otherActivityTitle.setVisibility(VISIBLE);
    }
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	    m_rewardsTitle = findViewById(R.id.rewardsTitle);
	    m_goalActivityTitle = findViewById(R.id.goalActivityTitle);
	    m_otherActivityTitle = findViewById(R.id.otherActivityTitle);
	    m_rewardsContainer = (LinearLayout)findViewById(R.id.rewardsContainer);
	    m_goalActivityContainer = (LinearLayout)findViewById(R.id.goalActivityContainer);
	    m_otherActivityContainer = (LinearLayout)findViewById(R.id.otherActivityContainer);
	}
	
	/**
	 * Adds a one-pixel-high line spanning the list width, colored with m_separatorColor.
	 */
	private void addSeparator(LinearLayout list) {
	    ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 1);
        View line = new View(getContext());
        line.setBackgroundColor(m_separatorColor);
        list.addView(line, lparams);
	}
	
	private LinearLayout m_rewardsContainer;
	private LinearLayout m_goalActivityContainer;
	private LinearLayout m_otherActivityContainer;
	/**
	 * ARGB color given to setBackgroundColor for every separator line.
	 */
	private int m_separatorColor = 0xFFC5C4C4;
	private View m_rewardsTitle;
	private View m_goalActivityTitle;
	private View m_otherActivityTitle;
	private ViewListener m_viewListener = null;
	/**
	 * Maps each badge id to its ImageView so setBadgeImage can reach it; emptied by clearItems.
	 */
	private Map<Object,ImageView> m_badgeImageViews = new HashMap<Object,ImageView>();
	
	/**
	 * Receives the id passed to addBadge when that badge item is clicked.
	 */
	public static interface ViewListener {
	    void onBadgeItemClicked(Object id);
	}
}
