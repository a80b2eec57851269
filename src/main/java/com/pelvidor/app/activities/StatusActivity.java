/*
 * Main status screen: a card-based StatusView plus an action bar button that shows how many
 * activities are pending. The count is set when the menu is created and refreshed on each later
 * resume, both times after pending entries are pruned against the start of the last Monday. The
 * button opens AddActivityActivity. The menu key toggles the active card's popup, and back moves
 * one card left until the view reports it cannot, then sends the task to the background. A new
 * intent carrying EXTRA_SHOW_FIRST_CARD jumps to the first card.
 */
package com.pelvidor.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.pelvidor.app.R;
import com.pelvidor.app.utils.PendingActivityPersistence;
import com.pelvidor.app.utils.TimeUtils;
import com.pelvidor.app.views.AddActivityMenuItemView;
import com.pelvidor.app.views.StatusView;

public class StatusActivity extends PrevaFragmentActivity {

    public static final String EXTRA_SHOW_FIRST_CARD = "com.pelvidor.app.firstCard";

    private StatusView m_statusView;
    private AddActivityMenuItemView m_addActivityMenuItemView;

    @Override
    protected void onCreation(Bundle savedInstanceState) {
        super.onCreation(savedInstanceState);

        m_statusView = StatusView.getInstance(this, getSupportFragmentManager());

        setContentView(m_statusView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.status_menu, menu);

        m_addActivityMenuItemView = AddActivityMenuItemView.getInstance(this);

        // Pruning runs before counting so the badge leaves out the entries it removes.
        PendingActivityPersistence.removeOldPendingActivities(this, TimeUtils.lastMondayStartOfDay());
        m_addActivityMenuItemView.setNumPending(PendingActivityPersistence.getNumPending(this));
        m_addActivityMenuItemView.setListener(new AddActivityMenuItemView.AddActivityMenuItemListener() {
            @Override
            public void addActivityRequested() {
                addActivity();
            }
        });

        MenuItem menuItem = menu.findItem(R.id.add_activity_menu_item);
        menuItem.setActionView(m_addActivityMenuItemView);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;

        if(item.getItemId() == R.id.music_player_menu_item) {
            Intent intent = new Intent("android.intent.action.MUSIC_PLAYER");
            startActivity(intent);
            consumed = true;
        }

        if(!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The menu view is still null before onCreateOptionsMenu has run, which does the first
        // count itself. Later resumes update the existing badge here.
        if(m_addActivityMenuItemView != null) {
            PendingActivityPersistence.removeOldPendingActivities(this, TimeUtils.lastMondayStartOfDay());
            m_addActivityMenuItemView.setNumPending(PendingActivityPersistence.getNumPending(this));
        }
    }

    public void addActivity() {
        Intent intent = new Intent(this, AddActivityActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventHandled = false;

        // The menu key is always consumed here and never reaches the superclass.
        if(keyCode == KeyEvent.KEYCODE_MENU) {
            m_statusView.toggleActiveCardPopupMenu();
            eventHandled = true;
        }

        if(!eventHandled) {
            eventHandled = super.onKeyDown(keyCode, event);
        }

        return eventHandled;
    }

    @Override
    public void onBackPressed() {
        // When the view cannot move further left, the task moves to the background instead of
        // finishing, so this activity stays alive.
        if(!m_statusView.navigateLeft()) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes later getIntent calls return this intent rather than the one that first
        // created the activity.
        setIntent(intent);
        boolean showFirstCard = getIntent().getBooleanExtra(EXTRA_SHOW_FIRST_CARD, false);
        if(showFirstCard) {
            m_statusView.navigateToFirstCard();
        }
    }
}
