package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;

/**
 * Empty backdrop for MessageActivity. The message itself is a SimpleMessageDialogFragment shown
 * over it.
 */
public class MessageView extends FrameLayout {

    public static MessageView getInstance(Context context) {
        MessageView view = (MessageView)(View.inflate(context, R.layout.activity_message, null));
        return(view);
    }

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
