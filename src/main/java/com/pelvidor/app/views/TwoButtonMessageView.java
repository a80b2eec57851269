package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;

/**
 * Empty backdrop for TwoButtonMessageActivity. The message itself is a
 * TwoButtonMessageDialogFragment shown over it.
 */
public class TwoButtonMessageView extends FrameLayout {

    public static TwoButtonMessageView getInstance(Context context) {
        TwoButtonMessageView view = (TwoButtonMessageView)(View.inflate(context, R.layout.activity_two_button_message, null));
        return(view);
    }

    public TwoButtonMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
