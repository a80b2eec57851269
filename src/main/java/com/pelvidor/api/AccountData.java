/*
 * Caches the signed-in account's data: the exerciser, lifetime totals, current weekly goal and
 * progress, performed workouts, goal history, point awards and badge awards. Every field starts
 * null and reset puts them back to null, so readers such as AccountManager must null-check each
 * one. Getters and setters hand the same object references in and out. setWeeklyFitnessGoals is
 * the only setter that reorders what it receives. The class is Serializable so
 * AccountManagerStateStore can persist it under its account data key.
 */
package com.pelvidor.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import org.joda.time.DateTime;

public class AccountData implements Serializable {
    private Exerciser m_exerciser;
    private LifetimeTotals m_lifetimeTotals;
    private WeeklyFitnessGoal m_weeklyFitnessGoal;
    private WeeklyFitnessProgress m_weeklyFitnessProgress;
    private TreeSet<PerformedWorkout> m_performedWorkouts;
    /**
     * setWeeklyFitnessGoals sorts this list by timestamp, oldest first.
     * AccountManager.getGoalOnLocalDate scans it from the end and depends on that order.
     */
    private List<WeeklyFitnessGoal> m_goals;
    private List<PointAward> m_pointAwards;
    private List<ProgressBadgeAward> m_progressBadgeAwards;

    public AccountData() {
        reset();
    }

    public Exerciser getExerciser() {
        return m_exerciser;
    }

    public void setExerciser(final Exerciser exerciser) {
        m_exerciser = exerciser;
    }

    public LifetimeTotals getLifetimeTotals() {
        return m_lifetimeTotals;
    }

    public void setLifetimeTotals(final LifetimeTotals lifetimeTotals) {
        m_lifetimeTotals = lifetimeTotals;
    }

    public WeeklyFitnessGoal getWeeklyFitnessGoal() {
        return m_weeklyFitnessGoal;
    }

    public void setWeeklyFitnessGoal(final WeeklyFitnessGoal weeklyFitnessGoal) {
        m_weeklyFitnessGoal = weeklyFitnessGoal;
    }

    public WeeklyFitnessProgress getWeeklyFitnessProgress() {
        return m_weeklyFitnessProgress;
    }

    public void setWeeklyFitnessProgress(final WeeklyFitnessProgress weeklyFitnessProgress) {
        m_weeklyFitnessProgress = weeklyFitnessProgress;
    }

    public TreeSet<PerformedWorkout> getPerformedWorkouts() {
        return m_performedWorkouts;
    }

    public void setPerformedWorkouts(final TreeSet<PerformedWorkout> performedWorkouts) {
        m_performedWorkouts = performedWorkouts;
    }

    public List<WeeklyFitnessGoal> getWeeklyFitnessGoals() {
        return m_goals;
    }

    /**
     * The list is sorted in place, so the caller's own list is reordered too. It must be non-null,
     * or the sort throws.
     */
    public void setWeeklyFitnessGoals(final List<WeeklyFitnessGoal> goals) {
        m_goals = goals;
        sortGoals();
    }

    public List<PointAward> getPointAwards() {
        return m_pointAwards;
    }

    public void setPointAwards(final List<PointAward> pointAwards) {
        m_pointAwards = pointAwards;
    }

    public List<ProgressBadgeAward> getProgressBadgeAwards() {
        return m_progressBadgeAwards;
    }

    public void setProgressBadgeAwards(final List<ProgressBadgeAward> progressBadgeAwards) {
        m_progressBadgeAwards = progressBadgeAwards;
    }

    /**
     * This is also the constructor's starting state. It drops the references without emptying the
     * collections they point to.
     */
    public void reset() {
        m_exerciser = null;
        m_lifetimeTotals = null;
        m_weeklyFitnessGoal = null;
        m_weeklyFitnessProgress = null;
        m_performedWorkouts = null;
        m_goals = null;
        m_pointAwards = null;
        m_progressBadgeAwards = null;
    }

    /**
     * Orders goals by ascending timestamp: goals stamped T2 then T1, where T1 is earlier, become
     * T1, T2. Collections.sort is stable, so goals with equal timestamps keep their relative
     * order.
     */
    private void sortGoals() {
        Collections.sort(m_goals, new Comparator<WeeklyFitnessGoal>() {
            public int compare(WeeklyFitnessGoal lhs, WeeklyFitnessGoal rhs) {
                final DateTime lhsTimestamp = lhs.getTimestamp();
                final DateTime rhsTimestamp = rhs.getTimestamp();
                return lhsTimestamp.compareTo(rhsTimestamp);
            }
        });
    }
}
