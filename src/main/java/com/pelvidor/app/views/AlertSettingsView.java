/*
 * Inflates activity_alert_settings with no parent and casts the root, so that layout's root
 * element must be an AlertSettingsView; inflation calls the two-argument constructor.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;

/**
 * Container for AlertSettingsActivity. Its layout holds the AlertSettingsFragment under
 * R.id.alertSettingsFragment.
 */
public class AlertSettingsView extends FrameLayout {

    public static AlertSettingsView getInstance(Context context) {
        AlertSettingsView view = (AlertSettingsView)(View.inflate(context, R.layout.activity_alert_settings, null));
        return(view);
    }

    public AlertSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
