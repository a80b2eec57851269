/*
 * Supplies three status cards (weekly goal, achievements and profile) to the pager, with titles
 * read from string resources at construction. Fragments and titles are kept in two parallel lists,
 * so a card added to one list needs its title at the same index in the other.
 */
package com.pelvidor.app.activities;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelvidor.app.R;
import com.pelvidor.app.fragments.AchievementsFragment;
import com.pelvidor.app.fragments.ProfileFragment;
import com.pelvidor.app.fragments.WeeklyGoalFragment;

import java.util.ArrayList;
import java.util.List;

public class StatusPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Fragments are created once in the constructor, so getItem returns the same instance for a
     * position every time it is called.
     */
    private final List<Fragment> m_fragments = new ArrayList<Fragment>();
    private final List<String> m_titles ;

    public StatusPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        m_fragments.add(new WeeklyGoalFragment());
        m_fragments.add(new AchievementsFragment());
        m_fragments.add(new ProfileFragment());

        m_titles = new ArrayList<String>();
        m_titles.add(context.getString(R.string.weekly_goal_card_title));
        m_titles.add(context.getString(R.string.achievements_card_title));
        m_titles.add(context.getString(R.string.profile_card_title));
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 throw IndexOutOfBoundsException from the list.
        return m_fragments.get(position);
    }

    @Override
    public int getCount() {
        return m_fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return m_titles.get(position);
    }
}
