package com.pelvidor.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * <p>The AccountManager class is the central object for scheduling API tasks and retrieving account information.</p>
 *
 * <p>Call {@code setPersistentFileSystem()} before the first call to {@code getInstance()}.</p>
 */
public class AccountManager {
    /**
     * Built on first getInstance(). The constructor reads m_persistentFileSystem at that moment.
     */
    private static AccountManager INSTANCE;
    private final AccountManagerStateStore m_stateStore;
    private final ProgressBadgeImageStore m_progressBadgeImageStore;
    private final ProgressBadgeDatabase m_progressBadgeDatabase;
    private final AccountData m_accountData;
    private final AccountTaskExecutor m_taskExecutor;
    /**
     * Static so it can be set before any instance exists. Changing it after the instance is built
     * does not reach the stores already created.
     */
    private static PersistentFileSystem m_persistentFileSystem;

    /**
     * <p>Get the single AccountManager instance.</p>
     *
     * @return AccountManager
     */
    public static AccountManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AccountManager();
        }
        return INSTANCE;
    }

    /**
     * <p>Get the current exerciser.</p>
     *
     * @return Exerciser for the currently authenticated account or null if there is none.
     */
    public Exerciser getExerciser() {
        return m_accountData.getExerciser();
    }

    /**
     * <p>Convience method for getting the measurement system of the current exerciser.</p>
     *
     * @return MeasurementSystem.US if there is no exerciser, otherwise the exerciser's measurement system.
     */
    public MeasurementSystem getMeasurementSystem() {
        // US is the fallback when nobody is signed in.
        MeasurementSystem measurementSystem = MeasurementSystem.US;

        final Exerciser exerciser = m_accountData.getExerciser();
        if (exerciser != null)
            measurementSystem = exerciser.getMeasurementSystem();

        return measurementSystem;
    }

    /**
     * <p>Get the current weekly fitness goal.</p>
     *
     * @return WeeklyFitnessGoal or null if there is none.
     */
    public WeeklyFitnessGoal getWeeklyFitnessGoal() {
        return m_accountData.getWeeklyFitnessGoal();
    }

    /**
     * <p>Get the current weekly fitness progress.</p>
     *
     * @return WeeklyFitnessProgress or null if there is none.
     */
    public WeeklyFitnessProgress getWeeklyFitnessProgress() {
        return m_accountData.getWeeklyFitnessProgress();
    }

    /**
     * <p>Get the current lifetime summary totals.</p>
     *
     * @return LifetimeTotals or null if there is none.
     */
    public LifetimeTotals getLifetimeTotals() {
        return m_accountData.getLifetimeTotals();
    }

    /**
     * <p>Get all workouts that were performed between {@code startDate} and {@code endDate}, inclusively.</p>
     *
     * @return a list of PerformedWorkout objects.
     */
    public List<PerformedWorkout> getPerformedWorkouts(final DateTime startDate, final DateTime endDate) {
        final List<PerformedWorkout> performedWorkouts = new ArrayList<>();

        final TreeSet<PerformedWorkout> allPerformedWorkouts = m_accountData.getPerformedWorkouts();
        // Null means workouts were never loaded, and the result is an empty list.
        if (allPerformedWorkouts != null) {
            final Iterator<PerformedWorkout> iterator = allPerformedWorkouts.iterator();
            while (iterator.hasNext()) {
                final PerformedWorkout performedWorkout = iterator.next();
                final DateTime dateTime = performedWorkout.getTimestamp();
                // Both ends are inclusive, compared to the instant. With endDate at 18:00, a
                // workout at exactly 18:00 is included and one at 18:00:01 is not. A startDate
                // later than endDate yields an empty list. Results follow the set's order.
                if (dateTime.compareTo(startDate) >= 0 && dateTime.compareTo(endDate) <= 0)
                    performedWorkouts.add(performedWorkout);
            }
        }

        return performedWorkouts;
    }

    /**
     * <p>Get all workouts that were performed between {@code startLocalDate} and {@code endLocalDate}, inclusively,
     * comparing by the local date of each workout.</p>
     *
     * @return a list of PerformedWorkout objects.
     */
    public List<PerformedWorkout> getPerformedWorkouts(final LocalDate startLocalDate, final LocalDate endLocalDate) {
        final List<PerformedWorkout> performedWorkouts = new ArrayList<>();

        final TreeSet<PerformedWorkout> allPerformedWorkouts = m_accountData.getPerformedWorkouts();
        if (allPerformedWorkouts != null) {
            final Iterator<PerformedWorkout> iterator = allPerformedWorkouts.iterator();
            while (iterator.hasNext()) {
                final PerformedWorkout performedWorkout = iterator.next();
                // Compares calendar dates only, so any workout on endLocalDate is included
                // whatever its time of day.
                final LocalDate localDate = performedWorkout.getLocalDate();
                if (localDate.compareTo(startLocalDate) >= 0 && localDate.compareTo(endLocalDate) <= 0)
                    performedWorkouts.add(performedWorkout);
            }
        }

        return performedWorkouts;
    }

    /**
     * <p>Get a PerformedWorkout from the link in a PointAward object.</p>
     *
     * @return PerformedWorkout or null if there is none.
     */
    public PerformedWorkout getPerformedWorkout(final PointAward pointAward) {
        PerformedWorkout performedWorkout = null;

        final TreeSet<PerformedWorkout> allPerformedWorkouts = m_accountData.getPerformedWorkouts();
        if (allPerformedWorkouts != null) {
            // A null link never matches, because equalsIgnoreCase(null) is false, so the result is
            // null.
            final String workoutLink = pointAward.getWorkoutLink();
            for (final PerformedWorkout workout : allPerformedWorkouts) {
                // Case-insensitive match. The first matching workout in set order wins.
                if (workout.getSelfLink().equalsIgnoreCase(workoutLink)) {
                    performedWorkout = workout;
                    break;
                }
            }
        }

        return performedWorkout;
    }

    /**
     * <p>Get the weekly fitness goal that was effective on or before the {@code localDate}.</p>
     *
     * @param localDate The local date of the fitness goal to retrieve.
     * @return WeeklyFitnessGoal or null if there is none.
     */
    public WeeklyFitnessGoal getGoalOnLocalDate(final LocalDate localDate) {
        WeeklyFitnessGoal weeklyFitnessGoal = null;

        final List<WeeklyFitnessGoal> weeklyFitnessGoals = m_accountData.getWeeklyFitnessGoals();
        // Goals are sorted by timestamp but compared here by local date. The backward scan assumes
        // both give the same order. With goals on days 1, 8 and 15, a query for day 10 returns the
        // day-8 goal and a query for day 0 returns null.
        if (weeklyFitnessGoals != null) {
            // Goals are sorted by timestamp, so search from the latest one backwards.
            for (int i = weeklyFitnessGoals.size() - 1; i >= 0; --i) {
                final WeeklyFitnessGoal goal = weeklyFitnessGoals.get(i);
                if (goal.getLocalDate().compareTo(localDate) <= 0) {
                    weeklyFitnessGoal = goal;
                    break;
                }
            }
        }

        return weeklyFitnessGoal;
    }

    /**
     * <p>Get all point awards during or between the given dates, inclusive.</p>
     *
     * @return A list of point awards.
     */
    public List<PointAward> getPointAwards(final LocalDate startDate, final LocalDate endDate) {
        final List<PointAward> pointAwards = new ArrayList<PointAward>();

        final List<PointAward> allPointAwards = m_accountData.getPointAwards();
        if (allPointAwards != null) {
            // This list is not sorted by this class, so every award is checked.
            for (int i = 0; i < allPointAwards.size(); ++i) {
                final PointAward pointAward = allPointAwards.get(i);
                final LocalDate date = pointAward.getDate();
                if (date.compareTo(startDate) >= 0 && date.compareTo(endDate) <= 0)
                    pointAwards.add(pointAward);
            }
        }

        return pointAwards;
    }

    /**
     * <p>Get the subset of point awards during or between the given dates, inclusive, that match the given type.</p>
     *
     * @return A list of point awards.
     */
    public List<PointAward> getPointAwards(final PointAwardType type, final LocalDate startDate, final LocalDate endDate) {
        final List<PointAward> pointAwards = new ArrayList<PointAward>();

        // Narrows the date-filtered list. Dates and null handling follow the two-argument
        // overload.
        final List<PointAward> allPointAwards = getPointAwards(startDate, endDate);
        for (int i = 0; i < allPointAwards.size(); ++i) {
            final PointAward pointAward = allPointAwards.get(i);
            if (pointAward.getType() == type)
                pointAwards.add(pointAward);
        }

        return pointAwards;
    }

    /**
     * <p>Get all progress badge awards during or between the given dates, inclusive.</p>
     *
     * @param startLocalDate The first date to retrieve awards, inclusive or null.
     * @param endLocalDate The last date to retrieve awards, inclusive or null.
     *
     * @return A list of progress badge awards.
     */
    public List<ProgressBadgeAward> getProgressBadgeAwards(final LocalDate startLocalDate, final LocalDate endLocalDate) {
        final List<ProgressBadgeAward> progressBadgeAwards = new ArrayList<>();

        final List<ProgressBadgeAward> allBadgeAwards = m_accountData.getProgressBadgeAwards();
        if (allBadgeAwards != null) {
            for (int i = 0; i < allBadgeAwards.size(); ++i) {
                final ProgressBadgeAward progressBadgeAward = allBadgeAwards.get(i);
                // The award timestamp is reduced to a date before comparing, so the time of day is
                // ignored.
                final LocalDate localDate = progressBadgeAward.getTimeStamp().toLocalDate();
                // Unlike the other range queries, a null bound leaves that side open. Both null
                // returns every award.
                if ((startLocalDate == null || localDate.compareTo(startLocalDate) >= 0) && (endLocalDate == null || localDate.compareTo(endLocalDate) <= 0))
                    progressBadgeAwards.add(progressBadgeAward);
            }
        }

        return progressBadgeAwards;
    }

    /**
     * <p>Retrieve a ProgressBadge object from the badge database.</p>
     *
     * @param selfLink The self link of a ProgressBadge that may be in the database.
     *
     * @return The badge.
     */
    public ProgressBadge getProgressBadge(final String selfLink) {
        // Lookup is delegated to the badge database built from the persistent file system.
        return m_progressBadgeDatabase.getBadge(selfLink);
    }

    /**
     * <p>Determine what the next badge will be for the given progress value.</p>
     *
     * @param progressValue The progress value that will be assumed in the updated progress.
     * @param badgeMetric The metric used for awards.
     *
     * @return The next badge from the badge database.
     */
    public ProgressBadge getNextBadge(final double progressValue, final BadgeMetric badgeMetric) {
        return m_progressBadgeDatabase.getNextBadge(progressValue, badgeMetric);
    }

    /**
     * <p>Determine what the next distance badge will be for the given distance.</p>
     *
     * @param distance The total distance in the units given.
     * @param measurementSystem The units of the distance.
     *
     * @return The next distance badge from the badge database.
     */
    public ProgressBadge getNextDistanceBadge(final double distance, final MeasurementSystem measurementSystem) {
        return m_progressBadgeDatabase.getNextDistanceBadge(distance, measurementSystem);
    }

    /**
     * <p>Determine if the signed account has an exerciser that has been retrieved.</p>
     *
     * @return true if signed in; otherwise false.
     */
    public boolean isSignedIn() {
        // True once an Exerciser is cached, which may come from persisted data at startup, not
        // only from a sign-in in this session.
        return m_accountData.getExerciser() != null;
    }

    /**
     * <p>Register an AccountEventListener that will be notified with account events.</p>
     *
     * @param accountEventListener The listener that will be notified of account events.
     */
    public void addListener(final AccountEventListener accountEventListener) {
        // Listeners are held by the executor, which creates the events.
        m_taskExecutor.addListener(accountEventListener);
    }

    /**
     * <p>Prevents the {@code accountEventListener} from being notified of account events.</p>
     *
     * @param accountEventListener The listener to remove.
     * @return true if the {@code accountEventListener} has been removed; otherwise false.
     */
    public boolean removeListener(final AccountEventListener accountEventListener) {
        return m_taskExecutor.removeListener(accountEventListener);
    }

    /**
     * <p>Retrieve the state of a task.</p>
     *
     * @param taskId The unique task id for a previously executed task.
     * @return A TaskState object representing the state of the task.
     */
    public TaskState getTaskState(final UUID taskId) {
        return m_taskExecutor.getTaskState(taskId);
    }

    /**
     * <p>Determine if there is a task of the given type that is pending or active.</p>
     *
     * @param taskType The type of task to check.
     * @return True if there is a pending or active task; otherwise false.
     */
    public boolean containsPendingOrActiveTask(final TaskType taskType) {
        return m_taskExecutor.containsPendingOrActiveTask(taskType);
    }

    /**
     * <p>Retrieve the AccountEvent objects that were generated by the task associated with the {@code taskId}.</p>
     *
     * @param taskId The unique task id for a previously executed task.
     * @return A list of account events.
     */
    public List<AccountEvent> getGeneratedEvents(final UUID taskId) {
        return m_taskExecutor.getGeneratedEvents(taskId);
    }

    /**
     * <p>Create a new account with the given exerciser and password.</p>
     *
     * @param exerciser The Exerciser to associate with the new account.
     * @param password The password of the new account.
     * @return A unique id to track the state of this execution.
     */
    public UUID createAccount(final Exerciser exerciser, final String password) {
        return m_taskExecutor.createAccount(exerciser, password);
    }

    /**
     * <p>Create a sign-in task.</p>
     *
     * @param username The user name of the account to sign in.
     * @param password The password of the account to sign in.
     * @return A unique id to track the state of this execution.
     */
    public UUID signIn(final String username, final String password) {
        return m_taskExecutor.signIn(username, password);
    }

    /**
     * <p>Create a sign-out task.</p>
     *
     * @return A unique id to track the state of this execution.
     */
    public UUID signOut() {
        return m_taskExecutor.signOut();
    }

    /**
     * <p>Create a password reset request for the specified account.</p>
     *
     * @param emailAddress The email address of the account for which to reset the password.
     * @param locale The current locale of the exerciser.
     *
     * @return A unique id to track the state of this execution.
     */
    public UUID createPasswordResetRequest(final String emailAddress, final String locale) {
        return m_taskExecutor.createPasswordResetRequest(emailAddress, locale);
    }

    /**
     * <p>Create a weekly fitness goal.</p>
     *
     * @param weeklyFitnessGoal The new fitness goal for the exerciser.
     * @return A unique id to track the state of create.
     */
    public UUID createWeeklyFitnessGoal(final WeeklyFitnessGoal weeklyFitnessGoal) {
        return m_taskExecutor.createWeeklyFitnessGoal(weeklyFitnessGoal);
    }

    /**
     * <p>Retrieve the fitness progress.</p>
     *
     * @return A unique id to track the retrieval.
     */
    public UUID retrieveFitnessProgress() {
        return m_taskExecutor.retrieveFitnessProgress();
    }

    /**
     * <p>Create a cardio workout and add it to the account on the server.</p>
     *
     * @param cardioWorkout The CardioWorkout to post to the account.
     * @return A unique id to track the creation.
     */
    public UUID createPerformedCardioWorkout(final PerformedCardioWorkout cardioWorkout) {
        return m_taskExecutor.createPerformedCardioWorkout(cardioWorkout);
    }

    /**
     * <p>Create a strength workout and add it to the account on the server.</p>
     *
     * @param strengthWorkout The StrengthWorkout to post to the account.
     * @return A unique id to track the creation.
     */
    public UUID createPerformedStrengthWorkout(final PerformedStrengthWorkout strengthWorkout) {
        return m_taskExecutor.createPerformedStrengthWorkout(strengthWorkout);
    }

    /**
     * <p>Retrieve the performed workouts for the exerciser.</p>
     *
     * @return A unique id to track the retrieval.
     */
    public UUID retrievePerformedWorkouts() {
        return m_taskExecutor.retrievePerformedWorkouts();
    }

    /**
     * <p>Retrieve the weekly fitness goals.</p>
     *
     * @return A unique id to track the retrieval.
     */
    public UUID retrieveWeeklyFitnessGoals() {
        return m_taskExecutor.retrieveWeeklyFitnessGoals();
    }

    /**
     * <p>Retrieve the point awards.</p>
     *
     * @return A unique id to track the retrieval.
     */
    public UUID retrievePointAwards() {
        return m_taskExecutor.retrievePointAwards();
    }

    /**
     * <p>Retrieve the badges.</p>
     *
     * @return A unique id to track the retrieval.
     */
    public UUID retrieveBadges() {
        return m_taskExecutor.retrieveBadges();
    }

    /**
     * <p>Retrieve the badge awards.</p>
     *
     * @return A unique id to track the retrieval.
     */
    public UUID retrieveBadgeAwards() {
        return m_taskExecutor.retrieveBadgeAwards();
    }

    /**
     * <p>Replace the currently signed-in exerciser with the one specified.  This method can be used to update any of the exerciser's
     * properties.</p>
     *
     * @param newExerciser The new value for the currently signed-in exerciser including any changes that may have been made.
     *
     * @return A unique id to track the retrieval.
     */
    public UUID replaceExerciserAccount(final Exerciser newExerciser) {
        return m_taskExecutor.replaceExerciserAccount(newExerciser);
    }

    /**
     * <p>Set the persistent file system used by the AccountManager.</p>
     */
    public static void setPersistentFileSystem(final PersistentFileSystem fileSystem) {
        m_persistentFileSystem = fileSystem;
    }

    private AccountData retrieveAccountData() {
        AccountData accountData = m_stateStore.retrieveAccountData();
        // Null from the store gives a fresh AccountData with every field null.
        return accountData == null ? new AccountData() : accountData;
    }

    /**
     * Order matters. The image store must exist before the badge database that takes it, and
     * account data must be loaded before the executor. The executor receives this same AccountData
     * instance, so changes it makes show up in the getters here.
     */
    private AccountManager() {
        m_stateStore = new AccountManagerStateStore(m_persistentFileSystem);
        m_progressBadgeImageStore = new ProgressBadgeImageStore(m_persistentFileSystem);
        m_progressBadgeDatabase = new ProgressBadgeDatabase(m_persistentFileSystem, m_progressBadgeImageStore);
        m_accountData = retrieveAccountData();
        m_taskExecutor = new AccountTaskExecutor(m_accountData, m_stateStore, m_progressBadgeDatabase);
    }
}
