/*
 * Shows the title screen, whose button row fades in on request and whose taps become sign-in,
 * tour, create-account and change-locale requests for one listener. onFinishInflate builds the
 * animation and wires the buttons, so startFadeInAnimation must run only after inflation.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.pelvidor.app.R;

public class TitleView extends LinearLayout {
    public interface ViewListener {
        public void onSignInRequested();
        public void onCreateAccountRequested();
        public void onTourRequested();
        public void onChangeLocaleRequested();
    }

    private ViewListener m_viewListener = null;
    /**
     * Built in onFinishInflate and null before then.
     */
    private Animation m_fadeInAnimation = null;

    public static TitleView getInstance(Context context) {
        TitleView view = (TitleView)(View.inflate(context, R.layout.activity_title, null));
        return(view);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
     }

    public void setViewListener(ViewListener listener) {
        m_viewListener = listener;
    }

    public void startFadeInAnimation() {
        View buttonContainer = findViewById(R.id.buttonContainer);
        // Made visible first, because an animation on a hidden view would not be drawn.
        buttonContainer.setVisibility(View.VISIBLE);
        buttonContainer.startAnimation(m_fadeInAnimation);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initializeFadeInAnimation();

        // Register for events.
        findViewById(R.id.signInButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_viewListener != null) {
                    m_viewListener.onSignInRequested();
                }
            }
        });

        findViewById(R.id.takeTourButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_viewListener != null) {
                    m_viewListener.onTourRequested();
                }
            }
        });

        findViewById(R.id.createAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_viewListener != null) {
                    m_viewListener.onCreateAccountRequested();
                }
            }
        });

        // Tapping the spacer view sends the locale-change request.
        findViewById(R.id.spacerView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_viewListener != null) {
                    m_viewListener.onChangeLocaleRequested();
                }
            }
        });

    }

    private void initializeFadeInAnimation() {
        // Fades from fully transparent to opaque over 500 ms, starting 1000 ms after
        // startAnimation is called.
        m_fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        m_fadeInAnimation.setDuration(500);
        m_fadeInAnimation.setStartOffset(1000);
    }
}
