/*
 * Hosts a ViewPager of status cards and tells cards when they become active or inactive: switching
 * pages deactivates the old card and activates the new one, and the window hiding or showing does
 * the same for the current card. getInstance inflates the layout and then hands in the
 * FragmentManager that the pager adapter needs, so the view must be built that way before any
 * other method is called. The navigation methods move the pager and report whether the page
 * changed.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvidor.app.R;
import com.pelvidor.app.activities.StatusPagerAdapter;
import com.pelvidor.app.fragments.StatusCardFragment;

public class StatusView extends LinearLayout
{
    private ViewPager m_viewPager = null;
    private StatusPagerAdapter m_pagerAdapter = null;

    /**
     * Setup runs here rather than in onFinishInflate because it needs the FragmentManager, which
     * inflation cannot supply.
     */
    public static StatusView getInstance(Context context, FragmentManager fm)
    {
        StatusView view = (StatusView) View.inflate(context, R.layout.activity_status, null);
        view.initialize(fm);
        return view;
    }

    public StatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Navigate left in the ViewPager.
     * @return True if it was possible to navigate left, or false otherwise.
     */
    public boolean navigateLeft()
    {
        boolean navigated = false;
        int currentCard = m_viewPager.getCurrentItem();
        if (currentCard > 0)
        {
            m_viewPager.setCurrentItem(currentCard - 1);
            navigated = true;
        }
        return navigated;
    }

    /**
     * The active card's popup menu is hidden even when already on the first card; in that case it
     * returns false because the page stays put.
     */
    public boolean navigateToFirstCard()
    {
        StatusCardFragment activeCard = getActiveCard();
        activeCard.hidePopupMenu();

        boolean navigated = false;
        int currentCard = m_viewPager.getCurrentItem();
        if (currentCard > 0)
        {
            m_viewPager.setCurrentItem(0);
            navigated = true;
        }
        return navigated;
    }

    public void toggleActiveCardPopupMenu()
    {
        StatusCardFragment activeCard = getActiveCard();
        activeCard.togglePopupMenu();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
    }

    private void initialize(FragmentManager fm)
    {
        m_viewPager = (ViewPager)findViewById(R.id.status_viewpager);
        m_pagerAdapter = new StatusPagerAdapter(fm, getContext());
        m_viewPager.setAdapter(m_pagerAdapter);

        PagerTabStrip tabStrip = (PagerTabStrip)findViewById(R.id.status_pagertabstrip);
        tabStrip.setTabIndicatorColor(getResources().getColor(R.color.pager_tab_strip_background));

        m_viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            // Starts at 0, matching the pager's first page, so the first switch deactivates the
            // card shown initially.
            private int m_previousPosition = 0;

            @Override
            public void onPageSelected(int position)
            {
                StatusCardFragment previousCard = getCardAt(m_previousPosition);
                previousCard.onDeactivate();

                StatusCardFragment currentCard = getCardAt(position);
                currentCard.onActivate();

                m_previousPosition = position;
            }
        });
    }

    /**
     * Showing or hiding the window activates or deactivates only the current card; the other cards
     * get no call.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        StatusCardFragment activeCard = getActiveCard();
        if (visibility == View.VISIBLE)
            activeCard.onActivate();
        else
            activeCard.onDeactivate();
    }

    /**
     * Cards are fetched from the pager adapter by position, the same way getCardAt fetches them.
     */
    private StatusCardFragment getActiveCard()
    {
        int currentPage = m_viewPager.getCurrentItem();
        return (StatusCardFragment)m_pagerAdapter.getItem(currentPage);
    }

    private StatusCardFragment getCardAt(int position)
    {
        return (StatusCardFragment)m_pagerAdapter.getItem(position);
    }
}
