/*
 * Runs the account sign-up screen: a terms panel, a form and a progress panel, of which each
 * applied view state shows one and hides the other two. onFinishInflate resolves every child view
 * and wires the accept button, the create button and the birthdate field to the listener, so
 * instances must come from layout inflation, as getInstance does. The host reads and fills the
 * form through the getters and setters, answers a birthdate request by calling setBirthdate, and
 * maps between MeasurementSystem and the unit spinner's own enum. No input is checked here.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.api.MeasurementSystem;
import com.pelvidor.app.R;
import com.pelvidor.app.widgets.UnitSystemSpinner;

import java.text.DateFormat;
import java.util.GregorianCalendar;

/**
 * The view for creating an account.
 *
 */
public class CreateAccountView extends FrameLayout
{
  /**
   * Listener that the user of this view implements to receive events
   * when the user interacts with the {@link CreateAccountView}.
   *
   */
  public interface ViewListener
  {
    /**
     * The user has accepted the Terms of Use.
     */
    void onTermsOfUseAccepted();

    /**
     * The user has elected to create an account.
     */
    void onCreateAccountRequested();

    /**
     * The user has selected the date field and activated the date picker.
     */
    void onBirthdatePickerRequested();
  }

  /**
   * This enumerated type describes the various state that a
   * {@link CreateAccountView} can be in.
   *
   */
  public enum ViewState
  {
    FORM,
    TERMS,
    PROGRESS
  }

  public enum FocusTarget
  {
    EMAIL,
    DISPLAY_NAME,
    PASSWORD
  }

  public static CreateAccountView getInstance(Context _context)
  {
    // The cast holds only if the root of activity_create_account is this class.
    CreateAccountView view = (CreateAccountView)View.inflate(_context, R.layout.activity_create_account, null);
    return view;
  }

  public CreateAccountView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    // m_viewState stays null, so the first setViewState call always changes the panels, and
    // getViewState returns null until then.
    m_viewListener = null;
  }

  public void setViewListener(ViewListener listener)
  {
    m_viewListener = listener;
  }

  public ViewState getViewState()
  {
    return m_viewState;
  }

  public void setViewState(ViewState viewState)
  {
    // Repeating the current state does nothing. Any value other than TERMS or PROGRESS, FORM or
    // null, shows the form, and null is stored as it is.
    if (m_viewState != viewState)
    {
      if (viewState == ViewState.TERMS)
      {
        m_termsOfUseView.setVisibility(View.VISIBLE);
        m_createAccountFormView.setVisibility(View.GONE);
        m_createAccountStatusView.setVisibility(View.GONE);
        m_viewState = viewState;
      }
      else if (viewState == ViewState.PROGRESS)
      {
        m_termsOfUseView.setVisibility(View.GONE);
        m_createAccountFormView.setVisibility(View.GONE);
        m_createAccountStatusView.setVisibility(View.VISIBLE);
        // The status message is reset every time PROGRESS is entered.
        m_createAccountStatusMessageView.setText(R.string.Creating_Account);
        m_viewState = viewState;
      }
      else
      {
        m_termsOfUseView.setVisibility(View.GONE);
        m_createAccountFormView.setVisibility(View.VISIBLE);
        m_createAccountStatusView.setVisibility(View.GONE);
        m_viewState = viewState;
      }
    }
  }

  public void setFocus(FocusTarget focusTarget)
  {
    // EMAIL and a null target both fall through to the email field.
    View view = m_emailEditText;
    if (focusTarget == FocusTarget.DISPLAY_NAME)
    {
      view = m_displayNameEditText;
    }
    else if (focusTarget == FocusTarget.PASSWORD)
    {
      view = m_passwordEditText;
    }
    view.requestFocus();
  }

  public void setBirthdate(GregorianCalendar date)
  {
    // Uses the device's date format for the current locale and user settings; only the text is
    // kept, so this view cannot return the date.
    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
    String formattedDate = dateFormat.format(date.getTime());
    m_birthdateEditText.setText(formattedDate);
  }

  public String getEmail()
  {
    // Returns the field text as typed, with no trimming; the other text getters behave the same
    // way.
    return m_emailEditText.getText().toString();
  }

  public void setEmail(String email)
  {
    m_emailEditText.setText(email);
  }

  public String getDisplayName()
  {
    return m_displayNameEditText.getText().toString();
  }

  public void setDisplayName(String displayName)
  {
    m_displayNameEditText.setText(displayName);
  }

  public String getPassword()
  {
    return m_passwordEditText.getText().toString();
  }

  public void setPassword(String password)
  {
    m_passwordEditText.setText(password);
  }

  public String getPasswordConfirmation()
  {
    return m_confirmPasswordEditText.getText().toString();
  }

  public void setPasswordConfirmation(String password)
  {
    m_confirmPasswordEditText.setText(password);
  }

  public MeasurementSystem getMeasurementSystem()
  {
    UnitSystemSpinner.UnitSystem unitSystem = m_unitSystemSpinner.getUnitSystem();
    // Any spinner value other than METRIC, null included, maps to US; setMeasurementSystem maps
    // the same way in reverse.
    return (unitSystem == UnitSystemSpinner.UnitSystem.METRIC) ? MeasurementSystem.METRIC : MeasurementSystem.US;
  }

  public void setMeasurementSystem(MeasurementSystem measurementSystem)
  {
    UnitSystemSpinner.UnitSystem unitSystem = (measurementSystem == MeasurementSystem.METRIC)
        ? UnitSystemSpinner.UnitSystem.METRIC : UnitSystemSpinner.UnitSystem.US;
    m_unitSystemSpinner.setUnitSystem(unitSystem);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    m_termsOfUseView = findViewById(R.id.terms_of_use_container);
    m_createAccountFormView = findViewById(R.id.create_account_form);
    m_createAccountStatusView = findViewById(R.id.create_account_status);
    m_emailEditText = (EditText)findViewById(R.id.email);
    m_displayNameEditText = (EditText)findViewById(R.id.displayName);
    m_passwordEditText = (EditText)findViewById(R.id.password);
    m_confirmPasswordEditText = (EditText)findViewById(R.id.confirmPassword);
    m_birthdateEditText = (EditText)findViewById(R.id.birthdateEditText);
    m_createAccountStatusMessageView = (TextView)findViewById(R.id.create_account_status_message);
    m_unitSystemSpinner = (UnitSystemSpinner)findViewById(R.id.unitSystemSpinner);
    // Supplies the closed-item and drop-down layouts this screen uses for the unit spinner.
    m_unitSystemSpinner.setResources(R.layout.create_account_spinner_item, R.layout.create_account_spinner_drop_down);

    // Both password fields get the default typeface instead of the one their layout or input type
    // would give.
    m_passwordEditText.setTypeface(Typeface.DEFAULT);
    m_confirmPasswordEditText.setTypeface(Typeface.DEFAULT);

    View create_button = findViewById(R.id.create_account_button);
    create_button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View _view)
      {
        if (m_viewListener != null)
        {
          m_viewListener.onCreateAccountRequested();
        }
      }
    });

    // Returning true consumes every touch, so the field's own handling such as cursor placement
    // does not run; the picker is requested once per tap, on ACTION_UP.
    m_birthdateEditText.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View _view, MotionEvent _motionEvent)
      {
        if ((_motionEvent.getAction() == MotionEvent.ACTION_UP) && (m_viewListener != null))
        {
          m_viewListener.onBirthdatePickerRequested();
        }

        return true;
      }
    });

    View acceptButton = findViewById(R.id.accept_terms_of_use_button);
    acceptButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View _view)
      {
        if (m_viewListener != null)
        {
          m_viewListener.onTermsOfUseAccepted();
        }
      }
    });
  }

  private TextView m_createAccountStatusMessageView;
  private View m_termsOfUseView;
  private View m_createAccountFormView;
  private View m_createAccountStatusView;
  private ViewState m_viewState;
  private ViewListener m_viewListener;
  private EditText m_emailEditText;
  private EditText m_displayNameEditText;
  private EditText m_passwordEditText;
  private EditText m_confirmPasswordEditText;
  private EditText m_birthdateEditText;
  private UnitSystemSpinner m_unitSystemSpinner;
}
