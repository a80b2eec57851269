/*
 * Entry screen that offers sign-in, a tour, account creation and language change, each opening its
 * own activity through the view's listener. If no sign-out task is pending or active and the
 * account manager reports a signed-in user, creation starts five data retrievals and opens the
 * status screen on top. Only the language change finishes this activity; the other screens leave
 * it on the back stack.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.TaskType;
import com.pelvidor.app.views.TitleView;

public class TitleActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleView titleView = TitleView.getInstance(this);
        titleView.startFadeInAnimation();

        titleView.setViewListener(new TitleView.ViewListener() {

            @Override
            public void onSignInRequested() {
                showSignInScreen();
            }

            @Override
            public void onTourRequested() {
                showTourScreen();
            }

            @Override
            public void onCreateAccountRequested() {
                showCreateAccountScreen();
            }

            @Override
            public void onChangeLocaleRequested() {
                showChangeLocaleScreen();
            }
        });

        setContentView(titleView);

        AccountManager accountManager = AccountManager.getInstance();
        // While a sign-out is pending or active, the title screen stays in front even if
        // isSignedIn returns true.
        if(!accountManager.containsPendingOrActiveTask(TaskType.SIGN_OUT)) {
            if (accountManager.isSignedIn()) {
                // The retrievals are started and the status screen is opened without waiting for
                // any of their results.
                retrieveInitialUserData();
                showStatusScreen();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    public void showTourScreen() {
        Intent intent = new Intent(this, TourActivity.class);
        startActivity(intent);
    }

    public void showSignInScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void showCreateAccountScreen() {
        Intent intent = new Intent(this, CreateAccountActivity.class);
        startActivity(intent);
    }

    public void showChangeLocaleScreen() {
        Intent intent = new Intent(this, ChangeLocaleActivity.class);
        startActivity(intent);

        // Finishing removes the title screen, so going back from the language screen does not
        // return here.
        finish();
    }

    public void showStatusScreen() {
        Intent intent = new Intent(this, StatusActivity.class);
        // The title screen is not finished, so it stays under the status screen on the back stack.
        startActivity(intent);
    }

    public void retrieveInitialUserData() {
        AccountManager accountManager = AccountManager.getInstance();

        accountManager.retrievePerformedWorkouts();
        accountManager.retrieveWeeklyFitnessGoals();
        accountManager.retrievePointAwards();
        accountManager.retrieveBadgeAwards();
        accountManager.retrieveBadges();
    }
}
