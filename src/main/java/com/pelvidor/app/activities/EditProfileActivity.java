/*
 * Hosts the profile editing fragment and carries out what it asks for: error dialogs, a progress
 * dialog, a birthdate picker, and closing the screen. The fragment calls in through
 * EditProfileFragmentListener. The activity answers through errorAcknowledged and
 * birthdatePickerResult on the fragment instance it found in its layout. Success and failure both
 * end with finish.
 */
package com.pelvidor.app.activities;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.fragments.DatePickerDialogFragment;
import com.pelvidor.app.fragments.EditProfileFragment;
import com.pelvidor.app.fragments.ErrorMessageDialogFragment;
import com.pelvidor.app.fragments.ProgressDialogFragment;
import com.pelvidor.app.views.EditProfileView;

import java.util.GregorianCalendar;

/**
 * A Class that implements the user interactions with the EditProfile view.
 */
public class EditProfileActivity extends PrevaFragmentActivity implements ErrorMessageDialogFragment.OnClickListener,
        DatePickerDialog.OnDateSetListener, EditProfileFragment.EditProfileFragmentListener {

    /**
     * Taken from the inflated view in onCreation; the error and date callbacks call into it.
     */
    private EditProfileFragment m_editProfileFragment;
    private EditProfileView m_editProfileView;

    //----------------------------------------------
    //  Lifecycle
    //----------------------------------------------

    @Override
    protected void onCreation(Bundle savedInstanceState) {

        super.onCreation(savedInstanceState);

        m_editProfileView = EditProfileView.getInstance(this);
        this.setContentView(m_editProfileView);

        FragmentManager fm = getSupportFragmentManager();
        // The view's layout must contain a fragment with this id, because later callbacks use the
        // reference without a null check.
        m_editProfileFragment = (EditProfileFragment) fm.findFragmentById(R.id.editProfileFragment);

        ActionBar bar = getSupportActionBar();
        // The home button acts as Up, which onOptionsItemSelected handles by finishing.
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    //-----------------------------
    //  Menu
    //-----------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean consumed = false;

        if (item.getItemId() == android.R.id.home) {
            finish();
            consumed = true;
        }

        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    //----------------------------------------------
    //  EditProfileFragment
    //----------------------------------------------

    @Override
    public void editProfileErrorOccured(String errorMessage, String errorMessageId) {
        showErrorMessage(errorMessage, errorMessageId);
    }

    @Override
    public void editProfilePlatformRequestInitiated() {
        showProgress();
    }

    @Override
    public void editProfilePlatformRequestCompleted() {
        hideProgress();
    }

    @Override
    public void editProfileRequestsBirthdatePicker(GregorianCalendar initialDate) {
        showDateDialog(initialDate);
    }

    /**
     * Success and failure both close the screen the same way, through goBack.
     */
    @Override
    public void editProfileFinishedSuccess() {
        goBack();
    }

    @Override
    public void editProfileFinishedFailed() {
        goBack();
    }

    //----------------------------------------------
    //  Error messages
    //----------------------------------------------

    public void showErrorMessage(String errorMessage, String errorMessageId) {

        FragmentManager fm = getSupportFragmentManager();
        // A dialog is shown only if none with the same id is already up, so a repeated error with
        // one id does not stack dialogs.
        if (!ErrorMessageDialogFragment.isShowing(fm, errorMessageId)) {
            ErrorMessageDialogFragment.show(errorMessage, fm, errorMessageId);
        }
    }

    //----------------------------------------------
    //  ErrorMessageDialogFragment
    //----------------------------------------------

    @Override
    public void onErrorMessageDialogPositiveButtonClicked() {
        // Tells the fragment the user dismissed the error, so it can resume its own flow.
        m_editProfileFragment.errorAcknowledged();
    }

    //----------------------------------------------
    //  Private - ProgressDialogFragment
    //----------------------------------------------

    private void showProgress() {
        FragmentManager fm = getSupportFragmentManager();
        // The showing check keeps overlapping requests from stacking progress dialogs;
        // hideProgress closes it unconditionally.
        if (!ProgressDialogFragment.isShowing(fm)) {
            ProgressDialogFragment.showProgress(fm);
        }
    }

    private void hideProgress() {
        FragmentManager fm = getSupportFragmentManager();
        ProgressDialogFragment.hideProgress(fm);
    }

    //----------------------------------------------
    //  Birthdate DatePickerDialog
    //----------------------------------------------

    private void showDateDialog(GregorianCalendar initialDate) {

        DatePickerDialogFragment datePickerFragment = new DatePickerDialogFragment();

        String title = getString(R.string.Date_of_Birth);
        // The dialog title comes from a string resource, and the fragment's initial date becomes
        // the preselected day.
        datePickerFragment.setArguments(title, initialDate);

        datePickerFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, like GregorianCalendar's, so monthOfYear is passed
        // unchanged; 0 means January.
        GregorianCalendar selectedDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        m_editProfileFragment.birthdatePickerResult(selectedDate);
    }

    //----------------------------------------------
    //  Private
    //----------------------------------------------

    private void goBack() {
        finish();
    }
}
