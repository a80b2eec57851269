/*
 * Checks the screens that report a user's progress: the achievements card on the status screen,
 * the weekly and daily achievements, the badge gallery, and badge details with its share action.
 * Each test signs up in US units, logs workouts through StatusScreensSupport helpers, then reads
 * the text views of the screen or card that is shown. Images and lists fill in asynchronously, so
 * checks that depend on them go through waitFor. settle runs after a filter change or a badge
 * fetch changes what is shown. The expected numbers follow from the workouts each test logs; for
 * example, 1800 seconds reads as 30 min.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.app.activities.BadgeDetailsActivity;
import com.pelvidor.app.activities.BadgeGalleryActivity;
import com.pelvidor.app.activities.DailyAchievementsActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.WeeklyAchievementsActivity;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The achievements card, the weekly and daily achievements, the badge gallery and badge details. */
@RunWith(RobolectricTestRunner.class)
public class AchievementScreensTest extends StatusScreensSupport {
    /**
     * Ordered Monday first, so Joda's day of week (Monday 1 to Sunday 7) minus one picks the day's
     * container: Wednesday is 3, which gives index 2.
     */
    private static final int[] DAY_CONTAINERS = { R.id.mondayContainer, R.id.tuesdayContainer, R.id.wednesdayContainer,
            R.id.thursdayContainer, R.id.fridayContainer, R.id.saturdayContainer, R.id.sundayContainer };

    @Test
    public void achievementsCardThisWeekAndLifetime() throws Exception {
        // US units, so distances read in miles.
        signUp(MeasurementSystem.US);
        // 1800 seconds, 3 miles and 300 calories, which the card shows as 30 min, 3 mi and 300
        // cal.
        cardio(1800, 3f, 300);
        StatusActivity status = status(1);
        View card = card(status, 1);
        assertEquals("30 min", text(card, R.id.durationText));
        assertEquals("3 mi", text(card, R.id.distanceText));
        assertEquals("300 cal", text(card, R.id.caloriesText));
        assertEquals("+180 points", text(card, R.id.pointsText));
        assertEquals("1 badge", text(card, R.id.badgesText));

        // A second workout earns three badges; like the workout screens, only the badge awards are fetched.
        cardio(1800, 3f, 300);
        AccountManager.getInstance().retrieveBadgeAwards();
        settle();
        assertEquals("4 badges", text(card, R.id.badgesText));
        card.findViewById(R.id.viewDetailsButton).performClick();
        // The details button opens the weekly achievements screen.
        assertEquals(WeeklyAchievementsActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());

        // After a refresh, the card's menu switches it to lifetime totals.
        refresh();
        menu(card, status.getString(R.string.view_lifetime));
        final int[] images = { R.id.durationBadgeImage, R.id.distanceBadgeImage, R.id.caloriesBadgeImage, R.id.workoutsBadgeImage };
        // The badge images load asynchronously, so this waits until all four are drawn.
        waitFor(() -> {
            for (int image : images)
                if (((ImageView) card.findViewById(image)).getDrawable() == null)
                    return false;
            return true;
        });
        assertEquals("210", text(card, R.id.pointsValue));
        // Toward the next badge: 1 h of 1-5 h, 6 mi of 5-10 mi, 600 of 500-2000 calories, 2 of 1-10 workouts.
        assertProgress(card, R.id.durationProgressBar, "1 hr", 0);
        assertProgress(card, R.id.distanceProgressBar, "6 mi", 20);
        assertProgress(card, R.id.caloriesProgressBar, "600", 6);
        assertProgress(card, R.id.workoutsProgressBar, "2", 11);
    }

    /**
     * Reads a progress bar whose fill view keeps its width and whose left margin is negative by
     * the unfilled share, so percent = (leftMargin + width) * 100 / width. A fill 200 wide with
     * margin -160 gives 40 * 100 / 200 = 20; margin 0 gives 100, and margin -width gives 0.
     */
    private static void assertProgress(View card, int barId, String total, int percent) {
        View bar = card.findViewById(barId);
        View fill = bar.findViewById(R.id.progressBarFill);
        int width = fill.getMeasuredWidth();
        assertEquals(total, text(bar, R.id.overlayText));
        assertEquals(percent, Math.round((((RelativeLayout.LayoutParams) fill.getLayoutParams()).leftMargin + width) * 100f / width));
    }

    @Test
    public void weeklyAndDailyAchievements() throws Exception {
        signUp(MeasurementSystem.US);
        // Goal: three workouts of 1800 seconds each in a week.
        goal(WeeklyFitnessGoal.GoalType.DURATION, 3, 1800);
        cardio(1800, 3f, 300);
        strength();
        // Moves the account's history seven days back, so the workouts and awards fall in last
        // week.
        m_server.moveHistoryBack(EMAIL, 7);
        refresh();
        WeeklyAchievementsActivity weekly = start(WeeklyAchievementsActivity.class, new Intent(RuntimeEnvironment.getApplication(), WeeklyAchievementsActivity.class));
        View screen = weekly.getWindow().getDecorView();
        Spinner filter = (Spinner) screen.findViewById(R.id.filterSpinner);
        // Filter entry 0, this week, is disabled because after the move it has no points.
        assertFalse("this week has no points", enabled(filter, 0));
        assertTrue(enabled(filter, 1));
        // Selects last week.
        filter.setSelection(1);
        settle();
        LocalDate date = LocalDate.now().minusWeeks(1);
        // Picks the container for the weekday of the date one week ago.
        View day = screen.findViewById(DAY_CONTAINERS[date.getDayOfWeek() - 1]);
        waitFor(() -> ((ImageView) day.findViewById(R.id.badgeImage)).getDrawable() != null);
        assertEquals(View.VISIBLE, day.getVisibility());
        // Header format: the full weekday, the short month and the day.
        assertEquals(date.toString("EEEE, MMM d"), text(day, R.id.leftHeaderText));
        assertEquals(weekly.getString(R.string.Goal_workout_day), text(day, R.id.rightHeaderText));
        assertEquals("240", text(day, R.id.pointsText));
        assertEquals("30 min", text(day, R.id.durationText));
        assertEquals("3 mi", text(day, R.id.distanceText));
        assertEquals("300", text(day, R.id.caloriesText));

        // Tapping the day opens its daily achievements.
        day.performClick();
        DailyAchievementsActivity daily = follow(weekly, DailyAchievementsActivity.class);
        View dailyScreen = daily.getWindow().getDecorView();
        assertEquals(date.toString("EEEE, MMMM d"), daily.getTitle().toString());
        // Bonus points, separators between them, then the day's badge.
        ViewGroup rewards = (ViewGroup) dailyScreen.findViewById(R.id.rewardsContainer);
        // Bonus rows sit at 0, 2 and 4, separators at 1, 3 and 5, and the badge at 6.
        assertEquals(7, rewards.getChildCount());
        assertEquals("100", text(rewards.getChildAt(0), R.id.pointsText));
        assertEquals(daily.getString(R.string.welcome_to_preva_experience_personalized_fitness_in_new_way), text(rewards.getChildAt(0), R.id.description));
        assertEquals(daily.getString(R.string.first_weekly_goal_set_go_for_it), text(rewards.getChildAt(2), R.id.description));
        assertEquals(daily.getString(R.string.first_activity_added_using_preva_mobile_app), text(rewards.getChildAt(4), R.id.description));
        assertEquals("First Workout", text(rewards.getChildAt(6), R.id.title));
        // The treadmill workout counts toward the duration goal and sits in the goal list; the
        // chest press sits in the other list.
        View cardio = ((ViewGroup) dailyScreen.findViewById(R.id.goalActivityContainer)).getChildAt(0);
        assertEquals("Treadmill", text(cardio, R.id.activityName));
        assertEquals("30", text(cardio, R.id.pointsText));
        assertEquals("30 min", text(cardio, R.id.durationText));
        View strength = ((ViewGroup) dailyScreen.findViewById(R.id.otherActivityContainer)).getChildAt(0);
        assertEquals("Chest Press", text(strength, R.id.activityName));
        assertEquals("10", text(strength, R.id.pointsText));
        assertEquals("2", text(strength, R.id.setsText));
        // Two sets, with each set's value joined by ", ".
        assertEquals("42.5, 42.5", text(strength, R.id.weightText));
        assertEquals("10, 8", text(strength, R.id.repsText));

        // Tapping the badge row opens its details.
        rewards.getChildAt(6).performClick();
        BadgeDetailsActivity details = follow(daily, BadgeDetailsActivity.class);
        View detailScreen = details.getWindow().getDecorView();
        // The title uses the short month; the date line below uses the full month.
        assertEquals(date.toString("MMM d, yyyy"), details.getTitle().toString());
        assertEquals("First Workout", text(detailScreen, R.id.badgeName));
        assertEquals("Log your first workout.", text(detailScreen, R.id.description));
        assertEquals(date.toString("MMMM d, yyyy"), text(detailScreen, R.id.date));
    }

    @Test
    public void badgeGalleryDetailsAndShare() throws Exception {
        signUp(MeasurementSystem.US);
        BadgeGalleryActivity gallery = start(BadgeGalleryActivity.class, new Intent(RuntimeEnvironment.getApplication(), BadgeGalleryActivity.class));
        View screen = gallery.getWindow().getDecorView();
        Spinner filter = (Spinner) screen.findViewById(R.id.filterSpinner);
        // Before any workout, the gallery shows its empty container and filter 0 is disabled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.NoBadgesContainer).getVisibility());
        assertFalse(enabled(filter, 0));

        // 30 minutes, 6 miles, 600 calories: badges for distance, calories and the first workout, none for duration.
        cardio(1800, 6f, 600);
        AccountManager.getInstance().retrieveBadgeAwards();
        settle();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        // Waits until the grid holds the three badges.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals(View.GONE, screen.findViewById(R.id.NoBadgesContainer).getVisibility());
        assertTrue(enabled(filter, 0));
        // Filter 1 is disabled because no duration badge exists; filters 2 to 4 each have one.
        assertFalse("no duration badge", enabled(filter, 1));
        assertTrue(enabled(filter, 2) && enabled(filter, 3) && enabled(filter, 4));
        // Filter 2 narrows the grid to one badge, the distance badge checked below.
        filter.setSelection(2);
        settle();
        waitFor(() -> grid.getAdapter().getCount() == 1);

        // Builds the view for position 0 to pass as the clicked child.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Paused (the screen goes off) before its image has come, then resumed: the image still comes.
        BadgeDetailsActivity details = Robolectric.buildActivity(BadgeDetailsActivity.class, shadowOf(gallery).getNextStartedActivity())
                .create().start().postCreate(null).resume().pause().resume().visible().get();
        View detailScreen = details.getWindow().getDecorView();
        // The spinner hides once the badge and its image have loaded.
        waitFor(() -> detailScreen.findViewById(R.id.progressSpinnerContainer).getVisibility() != View.VISIBLE);
        assertEquals("5 Miles", text(detailScreen, R.id.badgeName));
        assertEquals("Cover 5 miles in total.", text(detailScreen, R.id.description));
        assertEquals(LocalDate.now().toString("MMMM d, yyyy"), text(detailScreen, R.id.date));
        assertNotNull(((ImageView) detailScreen.findViewById(R.id.badgeImage)).getDrawable());

        // Taps the share menu item, found by its title.
        tap(details, details.getString(R.string.badge_details_share_menu_title));
        // The started intent is a chooser; the send intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The shared image is written to badge_image.png in the app's files directory.
        File shared = new File(details.getFilesDir(), "badge_image.png");
        // A private file, lent to the receiving app through the app's FileProvider.
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pelvidor.app.fileprovider/shared/badge_image.png", stream.toString());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider reports the PNG type for that URI.
        assertEquals("image/png", details.getContentResolver().getType(stream));
        // Reads the written file back to check its size: 403 by 230 pixels.
        BufferedImage png = ImageIO.read(shared);
        assertEquals(403, png.getWidth());
        assertEquals(230, png.getHeight());
    }
}
