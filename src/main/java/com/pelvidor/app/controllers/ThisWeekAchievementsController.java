/*
 * Drives a status card that shows the current Monday-to-Sunday week's activity duration, distance,
 * calories, points and badge count, using data cached by the shared AccountManager. The view is
 * created lazily by getView and filled with zeros. It must exist before onActivate, because
 * updateViewState uses it without creating it. While active, the controller listens for account
 * events and starts any of the three data retrievals that is not already running. Each relevant
 * update event then refreshes the whole card from the manager's cached data.
 */
package com.pelvidor.app.controllers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.PointAward;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.api.TaskType;
import com.pelvidor.api.WeeklyFitnessProgress;
import com.pelvidor.app.activities.WeeklyAchievementsActivity;
import com.pelvidor.app.fragments.StatusCardFragment;
import com.pelvidor.app.views.ThisWeekAchievementsView;

import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;

public class ThisWeekAchievementsController extends StatusCardController implements AccountEventListener
{
  ////////// Constructors //////////

  public ThisWeekAchievementsController(StatusCardFragment parent)
  {
    super(parent);
  }

  ////////// Methods //////////

  /**
   * Returns the {@code ThisWeekAchievementsView} embedded within this controller.
   *
   * @return
   *  The current view of this controller.
   */
  public View getView()
  {
    // The view is created only on first request, and the same instance is returned on later calls.
    if (m_thisWeekAchievementsView == null)
      initializeView();
    
    return m_thisWeekAchievementsView;
  }
  
  /**
   * Should be called automatically by the framework. Applications must not call this method
   * directly.
   */
  public void onActivate(Bundle savedInstanceState)
  {
    super.onActivate(savedInstanceState);
    // Shows whatever data is already cached before any new retrieval finishes.
    updateViewState();
    
    final AccountManager accountManager = AccountManager.getInstance();
    // Registering before starting retrievals ensures that their completion events reach
    // processAccountEvent.
    accountManager.addListener(this);
    // Each retrieval starts only if no task of its type is pending or active, so repeated
    // activations do not queue duplicate requests.
    if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_FITNESS_PROGRESS))
      accountManager.retrieveFitnessProgress();
    
    if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_POINT_AWARDS))
      accountManager.retrievePointAwards();
    
    if (!accountManager.containsPendingOrActiveTask(TaskType.RETRIEVE_PROGRESS_BADGE_AWARDS))
      accountManager.retrieveBadgeAwards();
  }

  /**
   * Should be called automatically by the framework. Applications must not call this method
   * directly.
   */
  public void onDeactivate(Bundle savedInstanceState)
  {
    super.onDeactivate(savedInstanceState);
    
    final AccountManager accountManager = AccountManager.getInstance();
    // Without this the manager would keep calling processAccountEvent on an inactive controller.
    accountManager.removeListener(this);
  }

  /** {@inheritDoc} */
  public void processAccountEvent(AccountEvent accountEvent)
  {
    final AccountEvent.Type type = accountEvent.getType();
    // Any of these three updates triggers a full refresh, because each refresh reads all values
    // again.
    if (type == AccountEvent.Type.WEEKLY_FITNESS_PROGRESS_UPDATED ||
        type == AccountEvent.Type.POINT_AWARDS_UPDATED ||
        type == AccountEvent.Type.BADGE_AWARDS_UPDATED)
    {
      updateViewState();
    }
  }
    
  /**
   * Initializes the view of the controller.
   */
  private void initializeView()
  {
    m_thisWeekAchievementsView = ThisWeekAchievementsView.getInstance(getContext());
    m_thisWeekAchievementsView.setViewListener(new ThisWeekAchievementsView.ViewListener()
    {
      public void onViewDetailsRequested()
      {
        // Tapping for details opens the full weekly achievements screen.
        final Intent intent = new Intent(getContext(), WeeklyAchievementsActivity.class);
        startActivity(intent);
      }
    });
    // Zeros are placeholders until updateViewState supplies cached values.
    m_thisWeekAchievementsView.setDuration(0);
    m_thisWeekAchievementsView.setMeasurementSystem(AccountManager.getInstance().getMeasurementSystem());
    m_thisWeekAchievementsView.setDistance(0.0);
    m_thisWeekAchievementsView.setCalories(0);
    m_thisWeekAchievementsView.setPointsAndBadges(0, 0);
  }
  
  /**
   * Updates the state of the view.
   */
  private void updateViewState()
  {
    m_thisWeekAchievementsView.setMeasurementSystem(AccountManager.getInstance().getMeasurementSystem());
    
    final WeeklyFitnessProgress weeklyFitnessProgress = AccountManager.getInstance().getWeeklyFitnessProgress();
    // With no progress data, duration, distance and calories keep their previous values (zeros
    // after initializeView), while points and badges are still updated below.
    if (weeklyFitnessProgress != null)
    {
      // Completed and in-progress amounts are added so unfinished activity counts too. For
      // example, (5430 + 300) / 60.0 = 95.5, which the int cast on the display truncates to 95.
      final double durationInMinutes = (weeklyFitnessProgress.getCompletedDuration() + weeklyFitnessProgress.getDurationInProgress()) / 60.0;
      final double distanceInMeters = weeklyFitnessProgress.getCompletedDistance() + weeklyFitnessProgress.getDistanceInProgress();
      final double energyInKcal = weeklyFitnessProgress.getCompletedCalories() + weeklyFitnessProgress.getEnergyInProgress();

      m_thisWeekAchievementsView.setDuration((int)durationInMinutes);
      m_thisWeekAchievementsView.setDistance(distanceInMeters);
      m_thisWeekAchievementsView.setCalories((int)energyInKcal);
    }
        
    final int numPointsEarned = getNumPointsEarnedThisWeek();
    final int numBadgesAwarded = getNumBadgesAwardedThisWeek();
    m_thisWeekAchievementsView.setPointsAndBadges(numPointsEarned, numBadgesAwarded);
  }

  /**
   * Returns the total number of points earned this week.
   * 
   * @return 
   *  The total number of points earned this week.
   */
  private int getNumPointsEarnedThisWeek()
  {
    int points = 0;
    // Joda weeks start on Monday, so this is the Sunday that ends the current week. A Wednesday
    // moves forward to the following Sunday, and a Sunday stays unchanged.
    final LocalDate thisWeekEndDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
    // This is the Monday of that same week, six days before the end date.
    final LocalDate thisWeekStartDate = thisWeekEndDate.withDayOfWeek(DateTimeConstants.MONDAY);
    final List<PointAward> pointAwards = AccountManager.getInstance().getPointAwards(thisWeekStartDate, thisWeekEndDate);
    // An empty award list leaves the total at 0.
    for (PointAward pointAward : pointAwards)
      points += pointAward.getPoints();
    
    return points;
  }

  /**
   * Returns the total number of badges awarded this week.
   * 
   * @return 
   *  The total number of badges awarded this week.
   */
  private int getNumBadgesAwardedThisWeek()
  {
    // The week bounds are worked out the same way as in getNumPointsEarnedThisWeek.
    final LocalDate thisWeekEndDate = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY);
    final LocalDate thisWeekStartDate = thisWeekEndDate.withDayOfWeek(DateTimeConstants.MONDAY);
    
    final List<ProgressBadgeAward> progressBadgeAwards = AccountManager.getInstance().getProgressBadgeAwards(thisWeekStartDate, thisWeekEndDate);

    // Counts award entries, so a badge awarded twice in the week counts twice.
    return progressBadgeAwards.size();
  }
  
  ////////// Member Variables //////////

  /** The weekly achievements view that will be displayed as a status card. */
  private ThisWeekAchievementsView m_thisWeekAchievementsView = null;
  
}
