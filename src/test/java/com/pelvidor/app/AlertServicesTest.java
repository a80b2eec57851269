/*
 * Exercises the two alert services. AccountEventListenerService, once started, turns a refused
 * sign-in into a message screen and new badge awards into a two-button message.
 * WeeklyReminderService runs clock checks on the main looper that post the Saturday goal reminder
 * and start the Monday weekly summary. Each test sets up an account, fixes Joda's clock, starts a
 * service through Robolectric, then idles the looper so the checks run. Alerts are read as intents
 * the application started, which nextStarted consumes, or as notifications. Message screens are
 * built from those intents to press their positive button, and the clock is reset after each test.
 */
package com.pelvidor.app;

import static com.pelvidor.app.ProfileSupport.appInFront;
import static com.pelvidor.app.ProfileSupport.clickDialogButton;
import static com.pelvidor.app.ProfileSupport.dialogMessage;
import static com.pelvidor.app.ProfileSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.StandInTestBase;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.tasks.AccountTask;
import com.pelvidor.app.activities.BadgeDetailsActivity;
import com.pelvidor.app.activities.BadgeGalleryActivity;
import com.pelvidor.app.activities.GoalSummaryActivity;
import com.pelvidor.app.activities.MessageActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.TitleActivity;
import com.pelvidor.app.activities.TwoButtonMessageActivity;
import com.pelvidor.app.services.AccountEventListenerService;
import com.pelvidor.app.services.WeeklyReminderService;
import com.pelvidor.app.utils.AlertSettings;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The two services' alerts: sign-in expired, new badges, the Saturday goal reminder and the weekly summary. */
@RunWith(RobolectricTestRunner.class)
public class AlertServicesTest extends StandInTestBase {
    /**
     * This week's Monday, computed from the real clock when the class loads; setClock and the goal
     * dates count from it.
     */
    private static final LocalDate MONDAY = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);

    @Test
    public void signInExpiredInFrontSignsOutAndLeadsToTitle() throws Exception {
        signUp("ann@example.com");
        // Alerts from the event service start only while the app is in front, as a later test
        // checks.
        appInFront(true);
        Robolectric.buildService(AccountEventListenerService.class).create().startCommand(0, 1);
        // A sign-in the server no longer knows: its token and refresh token are both refused.
        AccountTask.restorePasswordToken(new AccessToken("revoked", "revoked", 3600));
        // The server refuses the fetch, and the service responds by signing out.
        await(AccountManager.getInstance().retrieveFitnessProgress());
        // The sign-out happens after the awaited task, so the looper is idled until it shows.
        idleUntil(() -> !AccountManager.getInstance().isSignedIn());

        // Builds the message screen from the intent the service started.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, nextStarted()).setup().get();
        assertEquals("Sign In Expired", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        assertEquals("To continue, please sign in.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent title = shadowOf(message).getNextStartedActivity();
        assertEquals(TitleActivity.class.getName(), title.getComponent().getClassName());
        // CLEAR_TOP is the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, title.getFlags());
    }

    @Test
    public void newBadgesLeadToDetailsForOneAndGalleryForSeveral() throws Exception {
        signUp("ann@example.com");
        appInFront(true);
        Robolectric.buildService(AccountEventListenerService.class).create().startCommand(0, 1);
        AccountManager accountManager = AccountManager.getInstance();
        // Reads the badge list first; the award fetch below then reports the new award against it.
        await(accountManager.retrieveBadges());
        // 600 seconds on the treadmill earns the first-workout badge.
        await(accountManager.createPerformedCardioWorkout(new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 600, 0, 0)));
        await(accountManager.retrieveBadgeAwards());

        TwoButtonMessageActivity one = Robolectric.buildActivity(TwoButtonMessageActivity.class, nextStarted()).setup().get();
        assertEquals("Congratulations! You earned a badge.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent details = shadowOf(one).getNextStartedActivity();
        assertEquals(BadgeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the badge's link in a bundle extra.
        assertTrue(details.getBundleExtra("BadgeDetailData").getString("BadgeSelfLink").endsWith("/progress-badges/workout-1"));

        // 3600 seconds and 500 calories earn more than one badge, so the gallery is offered
        // instead of details.
        await(accountManager.createPerformedCardioWorkout(new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 3600, 0, 500)));
        await(accountManager.retrieveBadgeAwards());
        TwoButtonMessageActivity several = Robolectric.buildActivity(TwoButtonMessageActivity.class, nextStarted()).setup().get();
        assertEquals("Congratulations! You earned new badges. View them in your badge gallery.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(BadgeGalleryActivity.class.getName(), shadowOf(several).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saturdayReminderLeadsToFirstStatusCard() throws Exception {
        signUp("ann@example.com");
        await(AccountManager.getInstance().retrieveFitnessProgress());
        // Saturday at 13:00, past the noon start that a later test checks.
        setClock(DateTimeConstants.SATURDAY, 13);
        Robolectric.buildService(WeeklyReminderService.class).create().startCommand(0, 1);
        // Idling 60 seconds of looper time runs the service's delayed check.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);

        Notification notification = notifications().getNotification(0);
        assertEquals("Goal Reminder", shadowOf(notification).getContentTitle());
        // The notification's PendingIntent holds the intent the message screen is built from.
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        assertEquals("Sunday is the last day of your goal week. Are you on track?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // A status screen opened on the profile card; the new intent moves it back to card 0.
        ActivityController<StatusActivity> status = ProfileSupport.statusOnProfileCard();
        status.newIntent(shadowOf(message).getNextStartedActivity());
        assertEquals(0, ((ViewPager) status.get().findViewById(R.id.status_viewpager)).getCurrentItem());
    }

    @Test
    public void destroyedReminderServiceAlertsNoMore() throws Exception {
        signUp("ann@example.com");
        setClock(DateTimeConstants.SATURDAY, 13);
        // Destroyed right after it starts, so no later check posts anything.
        Robolectric.buildService(WeeklyReminderService.class).create().startCommand(0, 1).destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, notifications().size());
    }

    @Test
    public void weeklySummaryFromMondayLeadsToLastWeeksGoalSummary() throws Exception {
        signUp("ann@example.com");
        // A goal set last Wednesday gives last week something to summarise.
        createGoal(MONDAY.minusWeeks(1).withDayOfWeek(DateTimeConstants.WEDNESDAY));
        appInFront(true);
        // Monday at 05:00, the earliest hour at which a later test shows the summary.
        setClock(DateTimeConstants.MONDAY, 5);
        Robolectric.buildService(WeeklyReminderService.class).create().startCommand(0, 1);

        TwoButtonMessageActivity message = Robolectric.buildActivity(TwoButtonMessageActivity.class, summaryShown()).setup().get();
        assertEquals("Your weekly goal summary is ready. How did you do last week?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent summary = shadowOf(message).getNextStartedActivity();
        assertEquals(GoalSummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The summary covers the week that ends on Sunday, the day before this Monday.
        assertEquals(MONDAY.minusDays(1).toString(), summary.getStringExtra("date"));
    }

    @Test
    public void signInExpiredOnlyInFrontAndOnceInTwoMinutes() throws Exception {
        signUp("ann@example.com");
        // With the app not in front, the refusal neither alerts nor signs out.
        Robolectric.buildService(AccountEventListenerService.class).create().startCommand(0, 1);
        AccountTask.restorePasswordToken(new AccessToken("revoked", "revoked", 3600));
        await(AccountManager.getInstance().retrieveFitnessProgress());
        assertTrue(AccountManager.getInstance().isSignedIn());
        assertNull(nextStarted());

        // Once the app is in front, the same refusal signs out and starts the message screen.
        appInFront(true);
        await(AccountManager.getInstance().retrieveFitnessProgress());
        idleUntil(() -> !AccountManager.getInstance().isSignedIn());
        assertEquals(MessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Signs in again straight away; the second refusal below comes right after the first
        // alert, and it neither signs out nor alerts.
        await(AccountManager.getInstance().signIn("ann@example.com", PASSWORD));
        AccountTask.restorePasswordToken(new AccessToken("revoked", "revoked", 3600));
        await(AccountManager.getInstance().retrieveFitnessProgress());
        assertTrue(AccountManager.getInstance().isSignedIn());
        assertNull(nextStarted());
    }

    @Test
    public void badgeAlertCountsNewAwardsOnlyInFrontAndOnce() throws Exception {
        signUp("ann@example.com");
        // The app is not in front: the award is fetched but no alert starts.
        Robolectric.buildService(AccountEventListenerService.class).create().startCommand(0, 1);
        AccountManager accountManager = AccountManager.getInstance();
        await(accountManager.retrieveBadges());
        await(accountManager.createPerformedCardioWorkout(new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 600, 0, 0)));
        await(accountManager.retrieveBadgeAwards());
        assertNull(nextStarted());

        appInFront(true);
        // Once the app is in front, reading the badges alerts the award earned while it was in the
        // back.
        await(accountManager.retrieveBadges());
        assertEquals(TwoButtonMessageActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The same award is not alerted twice.
        await(accountManager.retrieveBadgeAwards());
        assertNull(nextStarted());

        // With the alert off the new badge is counted unseen, so it is not alerted when it is on again.
        AlertSettings.enableNewBadgeAlert(RuntimeEnvironment.getApplication(), false);
        await(accountManager.createPerformedCardioWorkout(new PerformedCardioWorkout(PerformedWorkoutType.TREADMILL, 3600, 0, 0)));
        await(accountManager.retrieveBadgeAwards());
        assertNull(nextStarted());
        AlertSettings.enableNewBadgeAlert(RuntimeEnvironment.getApplication(), true);
        await(accountManager.retrieveBadgeAwards());
        assertNull(nextStarted());
    }

    @Test
    public void goalReminderFromSaturdayNoonWhenOnOncePerWeek() throws Exception {
        signUp("ann@example.com");
        // 11:00 on Saturday is before the reminder's hour.
        setClock(DateTimeConstants.SATURDAY, 11);
        Robolectric.buildService(WeeklyReminderService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, notifications().size());
        // At noon, but with the reminder switched off.
        AlertSettings.enableSaturdayGoalReminderAlert(RuntimeEnvironment.getApplication(), false);
        setClock(DateTimeConstants.SATURDAY, 12);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, notifications().size());

        AlertSettings.enableSaturdayGoalReminderAlert(RuntimeEnvironment.getApplication(), true);
        // Switched on again during the same noon, which gives one notification.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, notifications().size());
        // Cleared, so a second post would be counted.
        notificationManager().cancelAll();
        // Sunday evening of the same week brings no second reminder.
        setClock(DateTimeConstants.SUNDAY, 20);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(0, notifications().size());
        // Six days later is next Saturday at 20:00, a new week, so the reminder returns.
        DateTimeUtils.setCurrentMillisFixed(DateTimeUtils.currentTimeMillis() + TimeUnit.DAYS.toMillis(6));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(1, notifications().size());
    }

    @Test
    public void weeklySummaryFromMondayFiveInFrontWithGoalWhenOnOncePerWeek() throws Exception {
        signUp("ann@example.com");
        createGoal(MONDAY.minusWeeks(1).withDayOfWeek(DateTimeConstants.WEDNESDAY));
        appInFront(true);
        // Monday of last week at 06:00, two days before the goal was set, so there is no goal week
        // yet to summarise.
        DateTimeUtils.setCurrentMillisFixed(MONDAY.minusWeeks(1).toDateTime(new LocalTime(6, 0)).getMillis());
        Robolectric.buildService(WeeklyReminderService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(nextStarted());
        // This Monday at 04:00, an hour before 05:00.
        setClock(DateTimeConstants.MONDAY, 4);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(nextStarted());
        setClock(DateTimeConstants.MONDAY, 5);
        // At 05:00, but with the app in the back, nothing starts.
        appInFront(false);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        appInFront(true);
        // The app is in front, but the summary is switched off.
        AlertSettings.enableWeeklyGoalSummaryAlert(RuntimeEnvironment.getApplication(), false);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(nextStarted());

        AlertSettings.enableWeeklyGoalSummaryAlert(RuntimeEnvironment.getApplication(), true);
        // Switched on, the summary appears.
        assertEquals(TwoButtonMessageActivity.class.getName(), summaryShown().getComponent().getClassName());
        // Later in the same week, it is not shown again.
        setClock(DateTimeConstants.SATURDAY, 23);
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertNull(nextStarted());
        // Next Monday at 05:00 brings the next summary.
        DateTimeUtils.setCurrentMillisFixed(MONDAY.plusWeeks(1).toDateTime(new LocalTime(5, 0)).getMillis());
        assertEquals(TwoButtonMessageActivity.class.getName(), summaryShown().getComponent().getClassName());
    }

    @After
    public void restoreClock() {
        // Returns Joda to the system clock, so a fixed time does not carry into other tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** Sets Joda's clock, which the reminder service reads, to this week's day at the hour. */
    private static void setClock(int dayOfWeek, int hour) {
        DateTimeUtils.setCurrentMillisFixed(MONDAY.withDayOfWeek(dayOfWeek).toDateTime(new LocalTime(hour, 0)).getMillis());
    }

    /** Sets a goal as the user does on that date (the request stamps it with Joda's clock). */
    private static void createGoal(LocalDate date) throws InterruptedException {
        // The clock stays fixed at 09:00 on that date until the caller sets it again.
        DateTimeUtils.setCurrentMillisFixed(date.toDateTime(new LocalTime(9, 0)).getMillis());
        WeeklyFitnessGoal goal = new WeeklyFitnessGoal();
        goal.setGoalType(WeeklyFitnessGoal.GoalType.DURATION);
        goal.setNumberOfWorkouts(3);
        goal.setWorkoutTarget(1800);
        await(AccountManager.getInstance().createWeeklyFitnessGoal(goal));
    }

    /** Runs the summary check every 30 seconds until it starts its message, which it returns. */
    private static Intent summaryShown() throws Exception {
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
            // Peeks, so the intent stays for nextStarted to consume and return.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return nextStarted();
    }

    private static Intent nextStarted() {
        // Consumes the intent, so each start is seen once; the result is null when nothing was
        // started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        // The shadow lists what has been posted.
        return shadowOf(notificationManager());
    }
}
