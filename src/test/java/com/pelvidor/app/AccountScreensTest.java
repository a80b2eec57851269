/*
 * Runs the account screens' main flows end to end under Robolectric: the title screen's three
 * buttons, the tour, the language list, creating an account, signing in, keeping state across a
 * rotation and signing out from the profile card. Each step taps a view, then follow checks which
 * screen the app started and builds it from that intent, so a test walks the same chain of screens
 * a user sees. Network work is awaited with awaitTasks before its result is checked.
 * AccountManager's singleton is then read to confirm what the server and the saved files hold. One
 * test changes the default locale, so the locale is saved for each test and put back afterwards.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.app.activities.ChangeLocaleActivity;
import com.pelvidor.app.activities.CreateAccountActivity;
import com.pelvidor.app.activities.LoginActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.TitleActivity;
import com.pelvidor.app.activities.TourActivity;
import com.pelvidor.app.fragments.ProfileFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The account screens' jobs, each driven as a user runs it, on the FitnessServer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends AccountScreensSupport {
    /**
     * Read when JUnit builds the test instance, which it does once per test method, so the
     * language test cannot leak its locale into later tests.
     */
    private final Locale m_locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(m_locale);
    }

    @Test
    public void titleOffersSignInTourAndCreateAccountAndForwardsASignedInUser() throws Exception {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        assertTrue(visible(title, R.id.buttonContainer));
        // While signed out, the title starts nothing on its own and shows its buttons.
        assertNull(shadowOf(title).getNextStartedActivity());
        tap(title, R.id.signInButton);
        // Each follow consumes the intent it checks, so the intent from the next tap is the one
        // read next.
        follow(title, LoginActivity.class);
        tap(title, R.id.takeTourButton);
        follow(title, TourActivity.class);
        tap(title, R.id.createAccountButton);
        follow(title, CreateAccountActivity.class);

        // Still signed in from an earlier run: the account comes back from its files.
        signUp("ann@example.com");
        // A fresh manager has to rebuild the signed-in state from what signUp saved.
        newAccountManager();
        title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // With an account restored, the title goes straight to the status screen.
        follow(title, StatusActivity.class);
        awaitTasks();
        LocalDate today = LocalDate.now();
        // A window from yesterday to tomorrow holds today's award at any hour; its first entry is
        // worth 100 points.
        assertEquals(100, AccountManager.getInstance().getPointAwards(today.minusDays(1), today.plusDays(1)).get(0).getPoints());
    }

    @Test
    public void tourShowsFivePagesAndOpensCreateAccount() throws Exception {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        tap(title, R.id.takeTourButton);
        TourActivity tour = follow(title, TourActivity.class);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.view1);
        // The pager has five pages, with the page indicator shown beneath them.
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(visible(tour, R.id.circlePageIndicator));
        assertEquals(tour.getString(R.string.Get_Focused), ((TextView) tour.findViewById(R.id.tourTopicTitle)).getText().toString());
        assertEquals(tour.getString(R.string.get_focused_description), ((TextView) tour.findViewById(R.id.tourTopicDescription)).getText().toString());

        // Index 4 is the fifth and last page, which holds the create-account button.
        pager.setCurrentItem(4);
        assertEquals(tour.getString(R.string.Get_Recognized), ((TextView) tour.findViewById(R.id.tourTopicTitle)).getText().toString());
        tap(tour, R.id.tour_create_account_button);
        follow(tour, CreateAccountActivity.class);
    }

    @Test
    public void changeLanguageAppliesTheLocaleAndBringsBackTheTitle() throws Exception {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        // The spacer view, not a button, is what opens the language list.
        tap(title, R.id.spacerView);
        ChangeLocaleActivity change = follow(title, ChangeLocaleActivity.class);
        // The title closes itself, so the language screen has to start a new one.
        assertTrue(title.isFinishing());

        // The list is the first child of the content view.
        ListView list = (ListView) ((ViewGroup) change.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(11, list.getCount());
        // Row positions follow the enum's declaration order, so the ordinal of de_DE is its row.
        int german = Locales.de_DE.ordinal();
        assertEquals("Deutsch (Deutschland)", ((TextView) list.getChildAt(german)).getText().toString());
        list.performItemClick(list.getChildAt(german), german, german);
        // Picking a row changes the JVM default locale at once, before any new screen is built;
        // restoreLocale undoes this.
        assertEquals(Locale.GERMANY, Locale.getDefault());
        assertTrue(change.isFinishing());
        title = follow(change, TitleActivity.class);
        // The new title is built with the German configuration.
        assertEquals(Locale.GERMANY, title.getResources().getConfiguration().locale);
        assertTrue(visible(title, R.id.buttonContainer));
    }

    @Test
    public void createAccountAcceptsTheTermsSignsInAndOpensStatus() throws Exception {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        tap(title, R.id.createAccountButton);
        CreateAccountActivity create = follow(title, CreateAccountActivity.class);
        fillAccountForm(create, "ann@example.com", "Ann", PASSWORD, PASSWORD);
        ((Spinner) create.findViewById(R.id.unitSystemSpinner)).setSelection(1);
        tap(create, R.id.create_account_button);
        // The create tap shows the terms container before any request is made.
        assertTrue(visible(create, R.id.terms_of_use_container));
        assertEquals(create.getString(R.string.Terms_of_Use), create.getSupportActionBar().getTitle());

        tap(create, R.id.accept_terms_of_use_button);
        // The progress view shows while the request runs.
        assertTrue(visible(create, R.id.create_account_status));
        awaitTasks();
        follow(create, StatusActivity.class);
        assertTrue(create.isFinishing());
        // Waits again for work queued after the status screen opened, so the exerciser read below
        // is up to date.
        awaitTasks();
        Exerciser exerciser = AccountManager.getInstance().getExerciser();
        assertEquals("Ann", exerciser.getDisplayName());
        assertEquals(MeasurementSystem.METRIC, exerciser.getMeasurementSystem());
        // The year comes from the 1980 birthdate that fillAccountForm picks.
        assertEquals(1980, exerciser.getBirthdate().get(Calendar.YEAR));
    }

    @Test
    public void signInFetchesProgressAndOpensStatus() throws Exception {
        signUp("ann@example.com");
        await(AccountManager.getInstance().signOut());
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        tap(title, R.id.signInButton);
        LoginActivity login = follow(title, LoginActivity.class);
        // Empty fields keep sign-in disabled; the typing below enables it.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.sign_in_button);
        // The tap shows the progress view while the request runs.
        assertTrue(visible(login, R.id.login_status));

        awaitTasks();
        follow(login, StatusActivity.class);
        assertTrue(login.isFinishing());
        awaitTasks();
        // The fetched progress for a new account has no workouts.
        assertEquals(0, AccountManager.getInstance().getWeeklyFitnessProgress().getTotalWorkouts());
    }

    @Test
    public void createAccountAndSignInKeepTheirDialogAndRequestAcrossARotation() throws Exception {
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        tap(title, R.id.createAccountButton);
        // Unlike follow, an ActivityController keeps the handle needed to recreate the screen the
        // way a rotation does.
        ActivityController<CreateAccountActivity> create = Robolectric.buildActivity(CreateAccountActivity.class, shadowOf(title).getNextStartedActivity()).setup();
        fillAccountForm(create.get(), "ann@example.com", "Ann", PASSWORD, "other123");
        tap(create.get(), R.id.create_account_button);
        // Recreated while the mismatch dialog is showing.
        create.recreate();
        // The dialog fragment comes back under its tag and still works; dismissing it focuses the
        // password field as before.
        ok(dialog(create.get(), "errorMessage"));
        assertTrue(create.get().findViewById(R.id.password).isFocused());
        type(create.get(), R.id.confirmPassword, PASSWORD);
        tap(create.get(), R.id.create_account_button);
        tap(create.get(), R.id.accept_terms_of_use_button);
        // Recreated again while the create request is in flight; the new instance shows the
        // progress view and still gets the result that opens status.
        create.recreate();
        assertTrue(visible(create.get(), R.id.create_account_status));
        awaitTasks();
        follow(create.get(), StatusActivity.class);

        // Signs out directly; the title screen built at the start still takes taps.
        await(AccountManager.getInstance().signOut());
        tap(title, R.id.signInButton);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(title).getNextStartedActivity()).setup();
        type(login.get(), R.id.email, "ann@example.com");
        type(login.get(), R.id.password, PASSWORD);
        tap(login.get(), R.id.sign_in_button);
        // The same check for sign-in: a rotation during the request keeps the progress view and
        // the result.
        login.recreate();
        assertTrue(visible(login.get(), R.id.login_status));
        awaitTasks();
        follow(login.get(), StatusActivity.class);
    }

    @Test
    public void signOutFromTheProfileCardReturnsToTheTitleAndForgetsTheAccount() throws Exception {
        signUp("ann@example.com");
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        ((ViewPager) status.findViewById(R.id.status_viewpager)).setCurrentItem(2);
        // Lets the pager attach its fragments before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the profile card's menu button is clicked.
        for (Fragment card : status.getSupportFragmentManager().getFragments())
            if (card instanceof ProfileFragment)
                card.getView().findViewById(R.id.status_card_menu_button).performClick();
        // The card's menu opens as a popup window, which is read from the application shadow.
        PopupWindow menu = shadowOf(status.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        ArrayList<View> rows = new ArrayList<View>();
        // Finds the menu row by its visible text.
        menu.getContentView().findViewsWithText(rows, status.getString(R.string.Sign_out), View.FIND_VIEWS_WITH_TEXT);
        // The row is triggered with a touch-down event rather than a click.
        rows.get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // Peek leaves the intent in place for the follow below.
        Intent intent = shadowOf(status).peekNextStartedActivity();
        // The flags must equal CLEAR_TOP exactly, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
        // The title stays: no status screen follows a sign-out.
        TitleActivity title = follow(status, TitleActivity.class);
        assertNull(shadowOf(title).getNextStartedActivity());
        assertTrue(visible(title, R.id.buttonContainer));
        awaitTasks();
        assertFalse(AccountManager.getInstance().isSignedIn());
        // Signing out deletes the saved account data under m_folder.
        assertFalse(new File(m_folder.getRoot(), "accountManagerState/accountData").exists());
        // A new manager finds no saved account.
        assertFalse(newAccountManager().isSignedIn());
    }
}
