/*
 * Covers each item of the profile card's menu on the status screen: edit profile, alert
 * preferences, About with its web pages, FAQ and the music player. Each test taps an item, then
 * builds the next screen from the intent the status screen started, so that screen sees the same
 * extras as on a real launch. Edit-profile tests check unit conversion, validation messages and
 * server failures, with the server and account helpers from the base class. Some tests change the
 * default locale to check locale-dependent text and URLs; restoreLocale puts it back after every
 * test.
 */
package com.pelvidor.app;

import static com.pelvidor.app.ProfileSupport.cover;
import static com.pelvidor.app.ProfileSupport.clickDialogButton;
import static com.pelvidor.app.ProfileSupport.dialogMessage;
import static com.pelvidor.app.ProfileSupport.idle;
import static com.pelvidor.app.ProfileSupport.idleUntil;
import static com.pelvidor.app.ProfileSupport.statusOnProfileCard;
import static com.pelvidor.app.ProfileSupport.tap;
import static com.pelvidor.app.ProfileSupport.tapDone;
import static com.pelvidor.app.ProfileSupport.tapProfileMenuItem;
import static com.pelvidor.app.ProfileSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvidor.api.AccountManager;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.StandInTestBase;
import com.pelvidor.app.activities.AboutActivity;
import com.pelvidor.app.activities.AlertSettingsActivity;
import com.pelvidor.app.activities.EditProfileActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.WebviewActivity;
import com.pelvidor.app.utils.AlertSettings;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The profile card popup's jobs: edit profile, alert preferences, FAQ, About and its web pages. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePopupTest extends StandInTestBase {
    /**
     * JUnit makes a new instance for each test, so this is the default locale from before that
     * test changed it.
     */
    private final Locale m_locale = Locale.getDefault();

    @Test
    public void editProfileReplacesAccountAndCardShowsIt() throws Exception {
        signUpWithProgress();
        ActivityController<StatusActivity> status = statusOnProfileCard();
        tapProfileMenuItem(status.get(), R.string.change_account_info);
        Intent next = shadowOf(status.get()).getNextStartedActivity();
        cover(status, true);
        // Built from the started intent so the edit screen sees what the status screen passed to
        // it.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, next).setup().get();
        assertEquals("ann@example.com", text(edit, R.id.editProfileEmailText));

        ((EditText) edit.findViewById(R.id.editProfileDisplayNameText)).setText("Annie");
        ((Spinner) edit.findViewById(R.id.editProfileGenderSpinner)).setSelection(1);
        tap(edit.findViewById(R.id.editProfileBirthdateEditText));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, Calendar.MAY, 20);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The chosen date appears in short numeric month/day/two-digit-year form.
        assertEquals("5/20/90", text(edit, R.id.editProfileBirthdateEditText));
        ((EditText) edit.findViewById(R.id.editProfileHeightValueFeetText)).setText("5");
        ((EditText) edit.findViewById(R.id.editProfileHeightValueInchText)).setText("10");
        ((EditText) edit.findViewById(R.id.editProfileWeightValueText)).setText("154");
        ((Spinner) edit.findViewById(R.id.editProfileUnitsSpinner)).setSelection(1);
        idle();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.editProfileMetricHeightRow).getVisibility());
        assertEquals("177.8", text(edit, R.id.editProfileHeightValueCmText));
        assertEquals("70", text(edit, R.id.editProfileWeightValueText));
        assertEquals("kg", text(edit, R.id.editProfileWeightUnitsText));

        tapDone(edit);
        idleUntil(edit::isFinishing);
        // The card text below is read after the edit screen has finished and the account was
        // replaced.
        cover(status, false);
        assertEquals("Annie", text(status.get(), R.id.profileAccountNameText));
        assertEquals("Female", text(status.get(), R.id.genderValueText));
        assertEquals("70 kg", text(status.get(), R.id.weightValueWithUnitsText));
        // The card's age follows the new birthdate in whole years, so the check holds on any day.
        assertEquals(String.valueOf(Years.yearsBetween(new LocalDate(1990, 5, 20), LocalDate.now()).getYears()), text(status.get(), R.id.ageValueText));
        assertEquals(MeasurementSystem.METRIC, AccountManager.getInstance().getExerciser().getMeasurementSystem());
        assertEquals(70, AccountManager.getInstance().getExerciser().getHeight(), 0.05);
    }

    /**
     * Checks the messages for a too-tall height, an email taken by another account and a failed
     * update, and where focus and the screen end up after each one.
     */
    @Test
    public void editProfileMistakesShowTheirMessages() throws Exception {
        // A second account is created first so that its email is already taken.
        await(AccountManager.getInstance().createAccount(exerciser("bob@example.com", "Bob"), PASSWORD));
        signUp("ann@example.com");
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        EditText email = (EditText) edit.findViewById(R.id.editProfileEmailText);
        EditText cm = (EditText) edit.findViewById(R.id.editProfileHeightValueCmText);

        ((Spinner) edit.findViewById(R.id.editProfileUnitsSpinner)).setSelection(1);
        idle();
        // 300 cm is over the limit stated in the message, so Done is refused before any request is
        // made.
        cm.setText("300");
        tapDone(edit);
        assertEquals("Please enter a height less than 242 cm.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After OK the focus returns to the field that was refused.
        assertTrue(cm.isFocused());

        // A blank height is not refused, so the next Done reaches the server and meets the
        // duplicate email.
        cm.setText("");
        email.setText("bob@example.com");
        tapDone(edit);
        idleUntil(() -> dialogMessage().startsWith("This email"));
        assertEquals("This email address is already in use.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(email.isFocused());
        // A duplicate email keeps the screen open so the address can be changed.
        assertFalse(edit.isFinishing());

        // With the server stopped the update request fails; after OK this screen finishes, unlike
        // the duplicate-email case.
        m_server.stop();
        email.setText("ann@example.com");
        tapDone(edit);
        idleUntil(() -> dialogMessage().startsWith("There was"));
        assertEquals("There was an error updating the account.", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }

    /**
     * Under a German locale the comma is the decimal mark: 154.5 lbs ≈ 70.08 kg, shown as 70.
     */
    @Test
    public void commaDecimalWeightConvertsToMetric() throws Exception {
        signUp("ann@example.com");
        Locale.setDefault(Locale.GERMANY);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.editProfileWeightValueText)).setText("154,5");
        ((Spinner) edit.findViewById(R.id.editProfileUnitsSpinner)).setSelection(1);
        idle();
        assertEquals("70", text(edit, R.id.editProfileWeightValueText));
    }

    @Test
    public void birthdatePickerKeepsItsDateWhenRecreated() throws Exception {
        signUp("ann@example.com");
        ActivityController<EditProfileActivity> edit = Robolectric.buildActivity(EditProfileActivity.class).setup();
        tap(edit.get().findViewById(R.id.editProfileBirthdateEditText));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(1990, Calendar.MAY, 20);
        // Recreating the activity, as on a configuration change, must keep the open picker and the
        // date chosen in it, so OK still applies that date.
        edit.recreate();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("5/20/90", text(edit.get(), R.id.editProfileBirthdateEditText));
    }

    @Test
    public void alertPreferencesAreSavedAtOnceAndReadBack() throws Exception {
        signUpWithProgress();
        StatusActivity status = statusOnProfileCard().get();
        tapProfileMenuItem(status, R.string.alert_preferences);
        AlertSettingsActivity settings = Robolectric.buildActivity(AlertSettingsActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
        CheckBox newBadge = (CheckBox) settings.findViewById(R.id.newBadgeAlertCheckbox);
        assertTrue(newBadge.isChecked());
        // Unticks the new-badge alert, and the next click unticks the goal reminder; both are
        // saved at once, before Done, as the checks straight after show.
        newBadge.performClick();
        settings.findViewById(R.id.goalReminderAlertCheckbox).performClick();
        assertFalse(AlertSettings.newBadgeAlertEnabled(settings));
        assertTrue(AlertSettings.weeklyGoalSummaryAlertEnabled(settings));
        assertFalse(AlertSettings.saturdayGoalReminderAlertEnabled(settings));
        tapDone(settings);
        assertTrue(settings.isFinishing());

        // A new screen started with no extras reads the saved values back into its checkboxes.
        settings = Robolectric.buildActivity(AlertSettingsActivity.class).setup().get();
        assertFalse(((CheckBox) settings.findViewById(R.id.newBadgeAlertCheckbox)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.weeklyGoalSummaryAlertCheckbox)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.goalReminderAlertCheckbox)).isChecked());
    }

    /**
     * Checks the version line, that the privacy page opens in the in-app web view, and the URL,
     * language header and title that the terms page loads.
     */
    @Test
    public void aboutShowsVersionAndOpensPagesInWebView() throws Exception {
        signUpWithProgress();
        StatusActivity status = statusOnProfileCard().get();
        tapProfileMenuItem(status, R.string.About);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(status).getNextStartedActivity()).setup().get();
        assertEquals("Version 1.0(1) \u00a9 2026 Pelvidor All rights reserved.", text(about, R.id.softwareVersionInfoText));

        about.findViewById(R.id.aboutPrivacyPolicyButton).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://portal.example/privacyPolicy/index", privacy.getDataString());
        about.findViewById(R.id.aboutTermsOfUseButton).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        // The locale is changed after the intent is made but before the web screen is built, so
        // the header below is derived when the page loads.
        Locale.setDefault(new Locale("es", "MX"));
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, terms).setup().get();
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.webview));
        assertEquals("https://portal.example/termsOfUse/index", webView.getLastLoadedUrl());
        // With es-MX as the default locale, the page is asked for in es-ES.
        assertEquals(Collections.singletonMap("Accept-Language", "es-ES"), webView.getLastAdditionalHttpHeaders());
        assertEquals("Terms of Use", web.getSupportActionBar().getTitle());
    }

    /**
     * With pt-BR as the default, the FAQ opens in an outside browser at a pt-pt page.
     */
    @Test
    public void faqOpensBrowserOnLocalePage() throws Exception {
        signUpWithProgress();
        Locale.setDefault(new Locale("pt", "BR"));
        StatusActivity status = statusOnProfileCard().get();
        tapProfileMenuItem(status, R.string.FAQ);
        Intent browser = shadowOf(status).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vendor.example/pt-pt/exercisers/mobile/faq", browser.getDataString());
    }

    /**
     * The music player item is in the options menu, so it is clicked through the shadow and is not
     * on the profile card.
     */
    @Test
    public void musicPlayerItemSendsItsIntent() throws Exception {
        signUpWithProgress();
        StatusActivity status = Robolectric.buildActivity(StatusActivity.class).setup().get();
        shadowOf(status).clickMenuItem(R.id.music_player_menu_item);
        assertEquals("android.intent.action.MUSIC_PLAYER", shadowOf(status).getNextStartedActivity().getAction());
    }

    /** A user signed in with the data the status screen shows, as after the sign-in screen's fetch. */
    private static void signUpWithProgress() throws InterruptedException {
        // The progress fetch is awaited so the status screen opens with data to show.
        signUp("ann@example.com");
        await(AccountManager.getInstance().retrieveFitnessProgress());
    }

    /**
     * Runs after every test, even a failing one, so a changed locale cannot leak into later tests.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(m_locale);
    }
}
