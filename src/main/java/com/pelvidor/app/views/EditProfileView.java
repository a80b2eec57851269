/*
 * Inflates activity_edit_profile with no parent and casts the root, so that layout's root element
 * must be an EditProfileView; inflation uses the two-argument constructor.
 */
package com.pelvidor.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvidor.app.R;

/**
 * Container for EditProfileActivity. Its layout holds the EditProfileFragment under
 * R.id.editProfileFragment.
 */
public class EditProfileView extends FrameLayout {

    public static EditProfileView getInstance(Context context) {
        EditProfileView view = (EditProfileView)(View.inflate(context, R.layout.activity_edit_profile, null));
        return(view);
    }

    public EditProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
