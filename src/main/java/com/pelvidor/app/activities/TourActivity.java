package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.pelvidor.app.R;
import com.pelvidor.app.views.TourView;

/**
 * The tour's pages. Open to a signed-out user, so it is not a PrevaFragmentActivity.
 */
public class TourActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TourView tourView = TourView.getInstance(this);
        tourView.setViewListener(new TourView.ViewListener() {

            @Override
            public void onCreateAccountRequested() {
                showCreateAccountScreen();
            }
        });

        // TourView sets the topic texts only on a page change, so the first page's are set here.
        ((TextView) tourView.findViewById(R.id.tourTopicTitle)).setText(R.string.Get_Focused);
        ((TextView) tourView.findViewById(R.id.tourTopicDescription)).setText(R.string.get_focused_description);

        setContentView(tourView);
    }

    public void showCreateAccountScreen() {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivity(intent);
    }
}
