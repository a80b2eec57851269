/*
 * Drives the create-account and login screens into their refusals and checks the dialog each
 * refusal shows, and which field gets focus once that dialog is dismissed. Every test first signs
 * an account up and then signs it out, so the address exists on the server while no one is signed
 * in. Each check follows the same path: type or fill the form, tap, read the dialog found under
 * its fragment tag, then press the dialog's positive button before the next attempt.
 */
package com.pelvidor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.pelvidor.api.AccountManager;
import com.pelvidor.app.activities.CreateAccountActivity;
import com.pelvidor.app.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths the account screens rest on: form checks, server refusals, password reset. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensRulesTest extends AccountScreensSupport {

    @Test
    public void createAccountMistakesShowTheirMessageAndFocusTheirField() throws Exception {
        // Registers the address, so the last attempt in this test meets an address already in use.
        signUp("ann@example.com");
        await(AccountManager.getInstance().signOut());
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(create, R.id.email, "ann@example.com");
        type(create, R.id.displayName, "Ann");
        type(create, R.id.password, PASSWORD);
        type(create, R.id.confirmPassword, PASSWORD);
        // No birthdate has been picked on this fresh form, so with the other fields valid the age
        // message is the one expected.
        tap(create, R.id.create_account_button);
        assertEquals(create.getString(R.string.You_must_be_at_least_13_years_old_to_create_an_account), message(dialog(create, "errorMessage")));

        // From here on fillAccountForm also picks a 1980 birthdate, so the age rule passes and
        // each attempt tests one other field.
        fillAccountForm(create, "ann.example.com", "Ann", PASSWORD, PASSWORD);
        tap(create, R.id.create_account_button);
        AlertDialog error = dialog(create, "errorMessage");
        assertEquals(create.getString(R.string.Please_enter_a_valid_email_address), message(error));
        ok(error);
        // Dismissing the email error gives focus back to the email field.
        assertTrue(create.findViewById(R.id.email).isFocused());

        // This password is 33 characters long, which is outside the range the expected message
        // names.
        String tooLong = "Quiet-river-evening-lamp7-and-sky";
        fillAccountForm(create, "ann@example.com", "Ann", tooLong, tooLong);
        tap(create, R.id.create_account_button);
        error = dialog(create, "errorMessage");
        assertEquals(create.getString(R.string.Please_enter_a_password_between_8_and_32_characters_in_length), message(error));
        ok(error);

        // The confirmation differs from PASSWORD, so only the match rule can fail.
        fillAccountForm(create, "ann@example.com", "Ann", PASSWORD, "secret13");
        tap(create, R.id.create_account_button);
        error = dialog(create, "errorMessage");
        assertEquals(create.getString(R.string.passwords_do_not_match_reenter_password), message(error));
        ok(error);
        // A mismatch puts focus on the password field, not on the confirmation.
        assertTrue(create.findViewById(R.id.password).isFocused());

        // The address is taken on the server: the form comes back with its message.
        fillAccountForm(create, "ann@example.com", "Ann", PASSWORD, PASSWORD);
        tap(create, R.id.create_account_button);
        // The create tap only shows the terms; accepting them is what sends the request.
        tap(create, R.id.accept_terms_of_use_button);
        // Waits for the server's answer before the form state is read.
        awaitTasks();
        assertTrue(visible(create, R.id.create_account_form));
        error = dialog(create, "errorMessage");
        assertEquals(create.getString(R.string.This_email_address_is_already_in_use), message(error));
        ok(error);
        assertTrue(create.findViewById(R.id.email).isFocused());
    }

    @Test
    public void wrongPasswordShowsItsErrorAndTheFormAgain() throws Exception {
        signUp("ann@example.com");
        await(AccountManager.getInstance().signOut());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "wrong-password");
        tap(login, R.id.sign_in_button);
        // The sign-in request runs as a task; awaitTasks lets it finish before the checks.
        awaitTasks();

        assertTrue(visible(login, R.id.login_form));
        assertEquals(login.getString(R.string.email_address_and_password_not_recognized_try_again), message(dialog(login, "errorMessage")));
        // No screen was started, so the login screen stays in front.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AccountManager.getInstance().isSignedIn());
    }

    @Test
    public void forgotPasswordAnswersAKnownAnUnknownAndAMalformedAddress() throws Exception {
        signUp("ann@example.com");
        await(AccountManager.getInstance().signOut());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A known address gets the plain message under the simpleMessage tag; the other two
        // answers come under errorMessage.
        requestReset(login, "ann@example.com");
        assertEquals(login.getString(R.string.Please_check_your_email_for_instructions), message(dialog(login, "simpleMessage")));
        requestReset(login, "bob@example.com");
        // The unknown address is formatted into its message.
        assertEquals(login.getString(R.string.email_address_was_not_recognized_by_preva, "bob@example.com"), message(dialog(login, "errorMessage")));
        // This error is dismissed first, so the errorMessage lookup below cannot return the older
        // dialog.
        ok(dialog(login, "errorMessage"));
        requestReset(login, "bob.example.com");
        assertEquals(login.getString(R.string.Please_enter_a_valid_email_address), message(dialog(login, "errorMessage")));
    }

    /**
     * Opens the forgot-password dialog from the login screen, types the address into its field,
     * confirms it and waits for any request that the confirmation starts.
     */
    private static void requestReset(LoginActivity login, String email) throws InterruptedException {
        tap(login, R.id.forgot_password_text);
        AlertDialog reset = dialog(login, "forgotPassword");
        ((EditText) reset.findViewById(R.id.emailEditText)).setText(email);
        ok(reset);
        awaitTasks();
    }
}
