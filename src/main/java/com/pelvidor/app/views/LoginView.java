/*
 * Runs an email and password sign-in form that can swap itself for a progress indicator. One
 * shared TextWatcher on both fields keeps the sign-in button enabled and green only while both
 * fields are non-empty. A sign-in request can start from the button or from the password field's
 * editor action, and both paths go through forwardSigninRequest to the listener. A "forgot
 * password" text forwards a reset request. Views and listeners are bound in onFinishInflate, so
 * the view must come from inflation, such as getInstance.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvidor.app.R;

public class LoginView extends FrameLayout {

    public interface ViewListener {
        void onSignInRequested(String email, String password);
        void onPasswordResetRequested();
    }

    /**
     * PROGRESS hides the form and shows the status view; FORM does the reverse.
     */
    public static enum ViewState {
        FORM,
        PROGRESS,
    }

    public static enum FocusTarget {
        EMAIL,
        PASSWORD,
    }

    // Member variables
    private ViewState m_viewState;

    private ViewListener m_viewListener = null;

    private EditText m_emailView;
    private View m_loginFormView;
    private View m_loginStatusView;
    private Button m_signInButton;
    private EditText m_passwordView;

    private TextWatcher m_textWatcher;

    public static LoginView getInstance(Context context) {
        LoginView v = (LoginView) View.inflate(context, R.layout.activity_login, null);
        return v;
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener viewListener) {
        m_viewListener = viewListener;
    }

    public ViewState getViewState() {
        return m_viewState;
    }

    /**
     * Any value other than PROGRESS, null included, shows the form; repeating the current state
     * does nothing.
     */
    public void setViewState(ViewState viewState) {
        if (m_viewState != viewState) {
            if (viewState == ViewState.PROGRESS) {
                m_loginFormView.setVisibility(View.GONE);
                m_loginStatusView.setVisibility(View.VISIBLE);
                m_viewState = viewState;
            } else {
                m_loginFormView.setVisibility(View.VISIBLE);
                m_loginStatusView.setVisibility(View.GONE);
                m_viewState = viewState;
            }
        }
    }

    /**
     * Email is the default target, so anything but PASSWORD, null included, focuses the email
     * field.
     */
    public void setFocus(FocusTarget focusTarget) {
        View view = m_emailView;
        if (focusTarget == FocusTarget.PASSWORD) view = m_passwordView;
        view.requestFocus();
    }

    @Override
    protected void onFinishInflate() {

        // Important: Call superclass
        super.onFinishInflate();

        // Find member view references
        m_emailView = (EditText) findViewById(R.id.email);
        m_loginFormView = findViewById(R.id.login_form);
        m_loginStatusView = findViewById(R.id.login_status);
        m_signInButton = (Button) findViewById(R.id.sign_in_button);

        // Set password to default font
        m_passwordView = (EditText) findViewById(R.id.password);
        m_passwordView.setTypeface(Typeface.DEFAULT);



        // Bind button click events
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSignInButtonClicked();
            }
        });
        findViewById(R.id.forgot_password_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onForgotPasswordTextClicked();
            }
        });

        // Bind password is done message event
        m_passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Fires on the layout-defined R.id.login action or IME_NULL, but only when both
                // fields hold text. Returning false otherwise leaves the event to default editor
                // handling.
                if (!isInputEmpty() && (id == R.id.login || id == EditorInfo.IME_NULL)) {
                    forwardSigninRequest();
                    handled = true;
                }
                return handled;
            }
        });

        // Initialize text watcher
        initializeTextWatcher();

        // Set initial button state
        m_emailView.addTextChangedListener(m_textWatcher);
        m_passwordView.addTextChangedListener(m_textWatcher);
        // Sets the starting state right away, because the watcher only fires on later edits.
        updateSignInButtonEnabledState();
    }

    private void onSignInButtonClicked() {
        forwardSigninRequest();
    }

    private void onForgotPasswordTextClicked() {
        if (m_viewListener != null) {
            m_viewListener.onPasswordResetRequested();
        }
    }

    /**
     * Sends the raw field texts without trimming. The request is dropped if no listener is set.
     */
    private void forwardSigninRequest() {
        String email = m_emailView.getText().toString();
        String password = m_passwordView.getText().toString();
        if (m_viewListener != null) {
            m_viewListener.onSignInRequested(email, password);
        }
    }

    /**
     * A single watcher instance serves both fields; only afterTextChanged acts, re-evaluating
     * emptiness after each edit.
     */
    private void initializeTextWatcher() {
        m_textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {
                updateSignInButtonEnabledState();
            }
        };
    }

    /**
     * Enabled state and background change together so the button's look matches whether it
     * responds.
     */
    private void enableSignInButton() {
        m_signInButton.setEnabled(true);
        m_signInButton.setBackgroundResource(R.drawable.button_bg_green);
    }

    private void disableSignInButton() {
        m_signInButton.setEnabled(false);
        m_signInButton.setBackgroundResource(R.drawable.button_bg_blue_dark);
    }

    /**
     * True if either field is empty; whitespace-only text counts as filled.
     */
    private boolean isInputEmpty() {
        boolean isEmailEmpty = m_emailView.getText().toString().isEmpty();
        boolean isPasswordEmpty = m_passwordView.getText().toString().isEmpty();
        return isEmailEmpty || isPasswordEmpty;
    }

    private void updateSignInButtonEnabledState() {
        if (isInputEmpty()) {
            disableSignInButton();
        } else {
            enableSignInButton();
        }
    }
}
