/*
 * Inflates activity_about with no parent and casts the root, so that layout's root element must be
 * an AboutView; inflation uses the two-argument constructor.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;

/**
 * Container for AboutActivity. Its layout holds the AboutFragment under R.id.aboutFragment.
 */
public class AboutView extends FrameLayout {

    public static AboutView getInstance(Context context) {
        AboutView view = (AboutView)(View.inflate(context, R.layout.activity_about, null));
        return(view);
    }

    public AboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
