/*
 * Shows the signed-in exerciser's profile in an editable view and, when the done action is tapped,
 * builds a new Exerciser from the fields and validates it locally. If it is valid, the fragment
 * asks the AccountManager to replace the account. The returned task id is kept in
 * m_pendingRequestId, and account events carrying that id end the request with either success or
 * an ErrorCode routed through showErrorMessage. The hosting activity must implement
 * EditProfileFragmentListener; it is told when a request starts and ends, it shows errors, and it
 * reports their dismissal back through errorAcknowledged. The pending id and last error code
 * survive recreation through the saved Bundle, and events that arrive while paused are replayed on
 * resume.
 */
package com.pelvidor.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;
import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.api.TaskState;
import com.pelvidor.api.validators.ReplaceExerciserAccountValidator;
import com.pelvidor.app.R;
import com.pelvidor.app.views.EditProfileFragmentView;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

public class EditProfileFragment extends SherlockFragment implements AccountEventListener
{
    /**
     * Callbacks the hosting activity must provide; onAttach casts the activity to this type, so a
     * host without it fails as soon as the fragment attaches.
     */
    public static interface EditProfileFragmentListener 
    {
        /**
         * Receives the view's current birthdate so a picker can open on it; the chosen date is
         * handed back through birthdatePickerResult.
         */
        public void editProfileRequestsBirthdatePicker(GregorianCalendar birthdate);
        /**
         * Initiated and Completed bracket one platform request: Initiated is sent after
         * replaceAccount submits, and Completed when a matching replaced or failed event is
         * processed.
         */
        public void editProfilePlatformRequestInitiated();
        public void editProfilePlatformRequestCompleted();
        /**
         * Receives a localized message plus the ErrorCode name as debug text; errorAcknowledged is
         * how the fragment learns the message was dismissed.
         */
        public void editProfileErrorOccured(String errorMessage, String debugInfo);
        public void editProfileFinishedSuccess();
        public void editProfileFinishedFailed();
    }
    
    private static final String BUNDLE_PENDING_REQUEST = "PendingRequest";
    private static final String BUNDLE_CURRENT_ERROR = "CurrentErrorCode";
    
    /**
     * Used in this class only to fill the %1 placeholder of the out-of-range messages in
     * showErrorMessage, for example "8" for feet or "242" for centimetres.
     */
    private final int MAX_HEIGHT_FT = 8;
    private final int MAX_HEIGHT_CM = 242;
    private final int MAX_WEIGHT_LB = 1000;
    private final int MAX_WEIGHT_KG = 454;
    private final int MAX_BMI = 100;
    
    private EditProfileFragmentListener m_listener;
    private EditProfileFragmentView m_view;

    /**
     * Task id of the replace request in flight, or null when none; processAccountEvent uses it to
     * ignore events belonging to other tasks.
     */
    private UUID m_pendingRequestId;
    /**
     * Last error passed to the listener, kept until errorAcknowledged so that method can choose
     * between focusing a field and failing the edit.
     */
    private ErrorCode m_errorCode;
   
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Required for the framework to call onCreateOptionsMenu, which adds the done action.
        setHasOptionsMenu(true);
        
        m_view = EditProfileFragmentView.getInstance(getSherlockActivity());
        
        // Register to be told about interactions with the view.
        m_view.setListener(new EditProfileFragmentView.ViewListener()
        {
            public void birthdatePickerRequested() 
            {
                // m_listener is assigned in onAttach, which runs before onCreateView, so it is set
                // by the time the view can fire this.
                m_listener.editProfileRequestsBirthdatePicker(m_view.getBirthdate());
            }    
        });   
        
        // Set the state of everything from the previous Bundle, or initialize correctly.
        if (savedInstanceState != null)
        {
            // On recreation the view restores its own field values from the bundle, so the profile
            // is not reloaded from the AccountManager and unsaved edits are kept.
            restoreState(savedInstanceState);
        }
        else
        {
            // A fresh start fills the fields from the AccountManager's current exerciser.
            initializeView();            
        }
        
        return m_view;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
    {
        // The text here is not important.  This will override the action view below.
        final MenuItem menuItem = menu.add(Menu.NONE, 2, Menu.NONE, "EMPTY"); //$NON-NLS-1$
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The custom action view replaces the plain item, and taps on an action view do not reach
        // onOptionsItemSelected, so the click listener is attached to the view itself.
        menuItem.setActionView(R.layout.done_option_item);
        
        View view = menuItem.getActionView();
        
        view.setOnClickListener(new View.OnClickListener() 
        {
			public void onClick(View v) 
            {
                replaceAccount();
            }
        });
    }
    
    @Override 
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes the request and error state and the view's fields into the same bundle that
        // onCreateView later passes to restoreState.
        saveState(outState);
    }
        
    private void saveState(Bundle bundle)
    {
        // Written only when set; restoreState checks containsKey, so an absent key leaves the
        // field null.
        if (m_pendingRequestId != null)
        {
            bundle.putString(BUNDLE_PENDING_REQUEST, m_pendingRequestId.toString());
        }
        
        if (m_errorCode != null)
        {
            // Stored by ordinal, so restoring depends on the ErrorCode constant order being the
            // same; a saved 3 is read back as ErrorCode.values()[3].
            bundle.putInt(BUNDLE_CURRENT_ERROR, m_errorCode.ordinal());
        }	
        
        m_view.saveState(bundle);
    }
    
    private void restoreState(Bundle bundle)
    {
        // The view reads its own keys first, then the fragment reads its two keys from the same
        // bundle.
        m_view.restoreState(bundle);
        
        if (bundle.containsKey(BUNDLE_PENDING_REQUEST))
        {
            m_pendingRequestId = UUID.fromString(bundle.getString(BUNDLE_PENDING_REQUEST, ""));            
        }
        
        if (bundle.containsKey(BUNDLE_CURRENT_ERROR))
        {
            m_errorCode = ErrorCode.values()[bundle.getInt(BUNDLE_CURRENT_ERROR, 0)];
        }
    }

    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);
        
        try 
        {
            m_listener = (EditProfileFragmentListener) activity;
        } 
        catch (ClassCastException e) 
        {
            String message = activity.toString() + " must implement EditProfileFragmentListener"; // $codepro.audit.disable stringLiterals
            // Rethrown with a message naming the activity so the missing interface is obvious in
            // the stack trace.
            throw new ClassCastException(message);
        }
    }
    
    @Override
    public void onDetach()
    {
        super.onDetach();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        AccountManager accountManager = AccountManager.getInstance();
        // While paused no live events arrive, so a completion for the pending task has to be
        // picked up by processMissedAccountEvents on resume.
        accountManager.removeListener(this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        AccountManager accountManager = AccountManager.getInstance();
        // The listener is added before the replay, so an event that completes after the replay's
        // state check is still delivered live.
        accountManager.addListener(this);
        
        processMissedAccountEvents();
    }
    
    // Methods related to initializing the view.
    public void initializeView()
    {
        Exerciser exerciser = AccountManager.getInstance().getExerciser();
        
        // Any measurement system other than METRIC is shown as US.
        switch (exerciser.getMeasurementSystem())
        {
            case METRIC:
                m_view.setMeasurementSystem(EditProfileFragmentView.MeasurementSystem.METRIC);
                break;
            default:
                m_view.setMeasurementSystem(EditProfileFragmentView.MeasurementSystem.US);
                break;
        }
        
        m_view.setEmailAddress(exerciser.getEmail());
        m_view.setDisplayName(exerciser.getDisplayName());
        m_view.setBirthdate(exerciser.getBirthdate());
        
        // Gender is stored as the codes "M" and "F"; an unset gender or any other code shows as
        // UNDEFINED, and createExerciserObject writes the same two codes back.
        if (exerciser.isGenderSet() == false)
        {
            m_view.setGender(EditProfileFragmentView.Gender.UNDEFINED);
        }
        else if (exerciser.getGender().equals("M"))
        {
        	m_view.setGender(EditProfileFragmentView.Gender.MALE);
        }
        else if (exerciser.getGender().equals("F"))
        {
        	m_view.setGender(EditProfileFragmentView.Gender.FEMALE);
        }
        else
        {
            m_view.setGender(EditProfileFragmentView.Gender.UNDEFINED);
        }
        
        m_view.setUserHeight(exerciser.getHeight());
        m_view.setWeight(exerciser.getWeight());
        m_view.setBmi(exerciser.getBmi());
    }
    
    // Methods related to account manager events.
    public void processAccountEvent(AccountEvent event)
    {
        // When no request is pending the id is null, and equals(null) is false, so every event is
        // ignored while idle.
        if (event.getTaskId().equals(m_pendingRequestId) == true)
        {
            // Other event types for the same task fall through both branches and are ignored.
            AccountEvent.Type eventType = event.getType();
            
            if (eventType == AccountEvent.Type.EXERCISER_ACCOUNT_REPLACED)
            {
                // The id is cleared before notifying, so a later event for the same task, live or
                // replayed, no longer matches.
                m_pendingRequestId = null;
                m_listener.editProfilePlatformRequestCompleted();
                m_listener.editProfileFinishedSuccess();
            }
            else if (eventType == AccountEvent.Type.EXERCISER_ACCOUNT_REPLACEMENT_FAILED)
            {
                m_pendingRequestId = null;
                m_listener.editProfilePlatformRequestCompleted();
                // Platform failures go through the same message path as local validation errors;
                // codes outside the validation set end the edit as failed once acknowledged.
                showErrorMessage(event.getErrorCode());
            }
        }
    }
    
    // If the activity left the foreground while a request was pending, then events can occur
    // off screen.  These get saved up so we can handle them when we're back.
    private void processMissedAccountEvents()
    {
        if (m_pendingRequestId != null)
        {
            AccountManager accountManager = AccountManager.getInstance();
            
            TaskState state = accountManager.getTaskState(m_pendingRequestId);

            // Only a completed task is replayed; for any other state the result is left to arrive
            // live through the listener registered in onResume.
            if (state == TaskState.COMPLETED)
            {
                List<AccountEvent> events = accountManager.getGeneratedEvents(m_pendingRequestId);
                
                for (AccountEvent event : events)
                {
                    // Replaying through processAccountEvent keeps result handling the same as for
                    // live events; after the first terminal event clears the id, the rest are
                    // ignored.
                    processAccountEvent(event);
                }
            }
        }    	
    }
    
    // Methods related to performing the edit profile action.    
    private Exerciser createExerciserObject()
    {
        // Built only from the view's fields; any field skipped below keeps whatever default a new
        // Exerciser has.
        Exerciser exerciser = new Exerciser();
        exerciser.setEmail(m_view.getEmailAddress());
        exerciser.setDisplayName(m_view.getDisplayName());
        exerciser.setBirthdate(m_view.getBirthdate());
        
        // UNDEFINED leaves the gender unset rather than writing a code.
        switch (m_view.getGender())
        {
        	case MALE:
                exerciser.setGender("M");
        		break;
        	case FEMALE:
                exerciser.setGender("F");
        		break;
	        default:
	            break;
        }
        
        // -1 is the view's value for an empty field; in that case height is not set on the new
        // Exerciser.
        if (m_view.getUserHeight() != -1d)
        {
            exerciser.setHeight(m_view.getUserHeight());   
        }
        
        if (m_view.getWeight() != -1d)
        {
            exerciser.setWeight(m_view.getWeight());
        }
        
        // A weight taken from the form is marked as not approximate.
        if (m_view.getWeight() != -1d)
        {
            exerciser.setWeightIsApproximate(false);
        }
        
        if (m_view.getBmi() != -1d)
        {
            exerciser.setBmi(m_view.getBmi());
        }
        
        // The view's own measurement enum is translated to the API's enum of the same names.
        switch (m_view.getMeasurementSystem())
        {
            case US:
                exerciser.setMeasurementSystem(MeasurementSystem.US);
                break;
            case METRIC:
                exerciser.setMeasurementSystem(MeasurementSystem.METRIC);
                break;
            default:
                break;
        }
        
        // Edit profile does not change the exerciser's locale.  Take the current locale value.
        exerciser.setLocale(AccountManager.getInstance().getExerciser().getLocale());
        
        return exerciser;
    }
    
    private void replaceAccount()
    {
        Exerciser exerciser = createExerciserObject();
        // Validation runs locally, so an invalid profile never produces a platform request.
        ErrorCode validationResult = validate(exerciser);
       
        // Make the request to the platform if everything validated successfully.
        if (validationResult == ErrorCode.SUCCESS)
        {
            // The returned task id becomes the key that matches later account events to this
            // request.
            m_pendingRequestId = AccountManager.getInstance().replaceExerciserAccount(exerciser);
            m_listener.editProfilePlatformRequestInitiated();
        }
        else
        {
            // On a validation failure m_pendingRequestId is left untouched and the listener hears
            // no request start.
            showErrorMessage(validationResult);
        }
    }
    
    private ErrorCode validate(Exerciser exerciser)
    { 
        ReplaceExerciserAccountValidator validator = new ReplaceExerciserAccountValidator();
   		validator.setExerciser(exerciser);
   		validator.validate();
    		
   		return validator.getErrorCode();
    }
    
    private void showErrorMessage(ErrorCode errorCode)
    { 
        m_errorCode = errorCode;
        String msg = ""; //$NON-NLS-1$
        
        // For example, EXERCISER_HEIGHT_OUT_OF_RANGE in US units loads please_enter_less_height_ft
        // and replaces "%1" with "8"; an unknown measurement system leaves msg empty.
        switch(errorCode)
        {
            case EMAIL_ALREADY_EXISTS:
                msg = getString(R.string.This_email_address_is_already_in_use);
                break;
            case EMAIL_CANNOT_BE_EMPTY:
                msg = getString(R.string.Please_enter_a_valid_email_address);
                break;
            case EMAIL_FORMAT_INVALID:
                msg = getString(R.string.Please_enter_a_valid_email_address);
                break;
            case DISPLAY_NAME_CANNOT_BE_EMPTY:
                msg = getString(R.string.Please_enter_a_display_name_between_1_and_10_characters_in_length);
                break;
            case DISPLAY_NAME_LENGTH_INVALID:
                msg = getString(R.string.Please_enter_a_display_name_between_1_and_10_characters_in_length);
                break;
            case EXERCISER_TOO_YOUNG:
                msg = getString(R.string.You_must_be_at_least_13_years_old_to_have_an_account);
                break;
            case EXERCISER_HEIGHT_OUT_OF_RANGE:
            	String height_out_of_range_please_form = ""; //$NON-NLS-1$
            	
            	switch (m_view.getMeasurementSystem())
                {
	                case US:
	                    height_out_of_range_please_form = getString(R.string.please_enter_less_height_ft);
	                    // A plain text replace of the literal "%1" is used rather than
	                    // String.format placeholders.
	                    msg = height_out_of_range_please_form.replace("%1", String.valueOf(MAX_HEIGHT_FT)); //$NON-NLS-1$
	                    break;
	                case METRIC:
	                    height_out_of_range_please_form = getString(R.string.please_enter_less_height_cm);
	                    msg = height_out_of_range_please_form.replace("%1", String.valueOf(MAX_HEIGHT_CM)); //$NON-NLS-1$
	                    break;
	                default:
	                    break;
                }
                break;
            case EXERCISER_WEIGHT_OUT_OF_RANGE:

            	String weight_out_of_range_please_form = ""; //$NON-NLS-1$
            	
            	switch (m_view.getMeasurementSystem())
                {
	                case US:
	                	weight_out_of_range_please_form = getString(R.string.please_enter_less_weight_lb);
	                	msg = weight_out_of_range_please_form.replace("%1", String.valueOf(MAX_WEIGHT_LB)); //$NON-NLS-1$
	                    break;
	                case METRIC:
	                	weight_out_of_range_please_form = getString(R.string.please_enter_less_weight_kg);
	                	msg = weight_out_of_range_please_form.replace("%1", String.valueOf(MAX_WEIGHT_KG)); //$NON-NLS-1$
	                    break;
	                default:
	                    break;
                }
                break;
            case EXERCISER_BMI_OUT_OF_RANGE:
                String bmi_out_of_range_please_form = getString(R.string.please_enter_less_bmi);
                msg = bmi_out_of_range_please_form.replace("%1", String.valueOf(MAX_BMI)); //$NON-NLS-1$
                break;
            default:
                // Every code not listed, including platform-side failures, gets the generic
                // update-failed text.
                msg = getString(R.string.There_was_an_error_updating_the_account);
                break;
        }
        
        // toString on the enum gives its constant name, which is passed as the debug info.
        m_listener.editProfileErrorOccured(msg, m_errorCode.toString());
    }
    
    /**
     * Maps each field-validation code to the view field that holds the bad value; other codes
     * leave focus unchanged.
     */
    private void setFocus(ErrorCode errorCode)
    {
        switch(errorCode)
        {
	        case EMAIL_ALREADY_EXISTS:
	        case EMAIL_CANNOT_BE_EMPTY:
	        case EMAIL_FORMAT_INVALID:
                m_view.setFocus(EditProfileFragmentView.FocusTarget.EMAIL);	        	
	            break;
            case DISPLAY_NAME_CANNOT_BE_EMPTY:
            case DISPLAY_NAME_LENGTH_INVALID:
                m_view.setFocus(EditProfileFragmentView.FocusTarget.DISPLAY_NAME);
                break;
            case EXERCISER_TOO_YOUNG:
                m_view.setFocus(EditProfileFragmentView.FocusTarget.BIRTHDATE);
                break;
            case EXERCISER_HEIGHT_OUT_OF_RANGE:
                m_view.setFocus(EditProfileFragmentView.FocusTarget.HEIGHT);
                break;
            case EXERCISER_WEIGHT_OUT_OF_RANGE:
                m_view.setFocus(EditProfileFragmentView.FocusTarget.WEIGHT);
                break;
            case EXERCISER_BMI_OUT_OF_RANGE:
                m_view.setFocus(EditProfileFragmentView.FocusTarget.BMI);
                break;
            default:
        		break;
        }
    }
    
    // Error message handlers.
    public void errorAcknowledged()
    {
        // If the error pertains to field validation then focus the field
        // instead of notifying the listener.
        if (m_errorCode == ErrorCode.EMAIL_ALREADY_EXISTS ||
            m_errorCode == ErrorCode.EMAIL_CANNOT_BE_EMPTY ||
            m_errorCode == ErrorCode.EMAIL_FORMAT_INVALID ||
            m_errorCode == ErrorCode.DISPLAY_NAME_CANNOT_BE_EMPTY ||
            m_errorCode == ErrorCode.DISPLAY_NAME_LENGTH_INVALID ||
            m_errorCode == ErrorCode.EXERCISER_TOO_YOUNG ||
            m_errorCode == ErrorCode.EXERCISER_HEIGHT_OUT_OF_RANGE ||
            m_errorCode == ErrorCode.EXERCISER_WEIGHT_OUT_OF_RANGE ||
            m_errorCode == ErrorCode.EXERCISER_BMI_OUT_OF_RANGE)
        {
            // The field is focused so the user can correct it, and the error is cleared so the
            // edit stays open.
            setFocus(m_errorCode);
            m_errorCode = null;
        }
        else
        {
            // Any other error, including null when nothing is pending, clears the code and tells
            // the host the edit has failed.
            m_errorCode = null;
            m_listener.editProfileFinishedFailed();
        }
    }
    
    // Date picker handler.
    public void birthdatePickerResult(GregorianCalendar birthdate)
    {
        // Called by the host with the date chosen in the picker that was requested through
        // editProfileRequestsBirthdatePicker.
        m_view.setBirthdate(birthdate);
    }
}
