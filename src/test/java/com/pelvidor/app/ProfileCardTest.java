/*
 * Checks the status screen's profile card: the account details it shows, the lifetime points, the
 * class badge, the next badge and the progress bar toward it. Each test signs up in US units,
 * changes the server's data by replacing the account or logging cardio, and then lets the open
 * card refresh through helpers in the support base class. assertClass works out the bar's
 * percentage from the fill view's left margin and width.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;

import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile card: the exerciser's details, lifetime points and the class badge they reach. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest extends StatusScreensSupport {

    @Test
    public void profileCard() throws Exception {
        signUp(MeasurementSystem.US);
        // Gender, height, weight and BMI come from the account-info screen's replace request.
        Exerciser exerciser = exerciser(EMAIL, "Ann");
        exerciser.setGender("F");
        exerciser.setHeight(65.5);
        exerciser.setWeight(140);
        exerciser.setBmi(22.94);
        // The replace request must succeed; awaiting its event finishes the request before the
        // card is read.
        assertEquals(AccountEvent.Type.EXERCISER_ACCOUNT_REPLACED, await(AccountManager.getInstance().replaceExerciserAccount(exerciser)).getType());
        View card = card(status(2), 2);
        assertEquals("Ann", text(card, R.id.profileAccountNameText));
        assertEquals("100", text(card, R.id.pointsText));
        assertEquals("points", text(card, R.id.pointsLabel));
        // The account starts at 100 points, and the bar fill must stand at 40 percent.
        assertClass(card, R.drawable.badge_class_purple_1, R.drawable.badge_class_mini_purple_2, 40);
        // Age is whole years from the account's birthdate to today, worked out here the same way,
        // so the check holds on any day.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1980, 3, 7), LocalDate.now()).getYears()), text(card, R.id.ageValueText));
        assertEquals("Female", text(card, R.id.genderValueText));
        // 65.5 inches show as feet and inches: 65.5 = 5 × 12 + 5.5.
        assertEquals("5' 5.5\"", text(card, R.id.heightValueWithUnitsText));
        assertEquals("140 lbs", text(card, R.id.weightValueWithUnitsText));
        assertEquals("22.94", text(card, R.id.bmiValueText));
    }

    @Test
    public void classBadgeLevels() throws Exception {
        signUp(MeasurementSystem.US);
        View card = card(status(2), 2);
        // A minute of cardio is a point, the first cardio workout 50 more; the account gave 100.
        addPoints(100);
        // 100 minutes give 100 points, plus 50 for the first cardio workout and 100 from the
        // account: 250.
        assertEquals("250", text(card, R.id.pointsText));
        assertClass(card, R.drawable.badge_class_purple_2, R.drawable.badge_class_mini_purple_3, 0);
        addPoints(1600);
        // 250 + 1600 = 1850 points.
        assertClass(card, R.drawable.badge_class_red_3, R.drawable.badge_class_mini_orange_1, 20);
        addPoints(3900);
        assertClass(card, R.drawable.badge_class_yellow_1, R.drawable.badge_class_mini_yellow_2, 25);
        addPoints(5500);
        // 250 + 1600 + 3900 + 5500 = 11250 points, the top class.
        assertEquals("11250", text(card, R.id.pointsText));
        assertEquals(R.drawable.badge_class_master, shadowOf(((ImageView) card.findViewById(R.id.classBadgeImage)).getDrawable()).getCreatedFromResId());
        // At the top class there is no next badge; the layout is made invisible, so it keeps its
        // space.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.nextBadgeLayout).getVisibility());
    }

    /** Logs a cardio workout of the minutes and lets the card fetch the new totals. */
    private static void addPoints(int minutes) throws Exception {
        // The minutes go in as seconds, with zero distance and zero calories.
        cardio(minutes * 60, 0f, 0);
        // The fetch is not awaited here; settle lets it and the card's update run.
        AccountManager.getInstance().retrieveFitnessProgress();
        settle();
    }

    /**
     * The fill is slid left by a negative margin, so the visible share is (leftMargin + width) /
     * width; with width 200 and margin -120 that is 80 × 100 / 200 = 40 percent.
     */
    static void assertClass(View card, int badge, int nextBadge, int percent) {
        assertEquals(badge, shadowOf(((ImageView) card.findViewById(R.id.classBadgeImage)).getDrawable()).getCreatedFromResId());
        assertEquals(nextBadge, shadowOf(((ImageView) card.findViewById(R.id.nextClassBadgeImage)).getDrawable()).getCreatedFromResId());
        View fill = card.findViewById(R.id.progressBarFill);
        int width = fill.getMeasuredWidth();
        assertEquals(percent, Math.round((((RelativeLayout.LayoutParams) fill.getLayoutParams()).leftMargin + width) * 100f / width));
    }
}
