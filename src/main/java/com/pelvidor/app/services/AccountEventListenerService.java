/*
 * Listens for account events from the AccountManager singleton and, while the app is in front,
 * turns them into on-screen messages. An expired access token signs the user out and shows a
 * message that leads back to the title screen. Badge updates show a congratulation message for
 * newly earned badges. Registration happens in onStartCommand and is undone in onDestroy. The
 * badge alert compares the current award count with a count stored by AlertHistoryPersistence and
 * honours the per-account switch in AlertSettings.
 */
package com.pelvidor.app.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvidor.api.AccountEvent;
import com.pelvidor.api.AccountEventListener;
import com.pelvidor.api.AccountManager;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.ProgressBadgeAward;
import com.pelvidor.app.R;
import com.pelvidor.app.activities.BadgeDetailsActivity;
import com.pelvidor.app.activities.BadgeGalleryActivity;
import com.pelvidor.app.activities.MessageActivity;
import com.pelvidor.app.activities.TitleActivity;
import com.pelvidor.app.activities.TwoButtonMessageActivity;
import com.pelvidor.app.utils.AlertHistoryPersistence;
import com.pelvidor.app.utils.AlertSettings;
import com.pelvidor.app.utils.BadgeUtils;

import java.util.List;

public class AccountEventListenerService extends Service implements AccountEventListener
{
	/**
	 * Time of the last sign-in-expired message. It starts at 0, so the first expiry always passes
	 * the two-minute throttle.
	 */
	private long m_lastSignInExpiredMessageMillis = 0;
	/**
	 * 2*60*1000 = 120000 ms.
	 */
	private long TWO_MINUTES = 2*60*1000;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		AccountManager accountManager = AccountManager.getInstance();
		// Removing before adding keeps repeated start commands from stacking duplicate
		// registrations of this service.
		accountManager.removeListener(this);
		accountManager.addListener(this);
		// START_STICKY asks the system to recreate the service if it is killed, and onStartCommand
		// then registers the listener again.
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		AccountManager accountManager = AccountManager.getInstance();
		accountManager.removeListener(this);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service only runs when started.
		return null;
	}

	@Override
	public void processAccountEvent(AccountEvent event)
	{
		// The token error is checked before the event type, so any event carrying
		// INVALID_ACCESS_TOKEN goes to sign-out and never raises a badge alert.
		if (event.getErrorCode() == ErrorCode.INVALID_ACCESS_TOKEN)
		{
			handleSignInExpired();
		}
		else if (event.getType() == AccountEvent.Type.BADGE_AWARDS_UPDATED)
		{
			alertEarnedBadges();
		}
		else if (event.getType() == AccountEvent.Type.BADGES_UPDATED)
		{
			alertEarnedBadges();
		}
	}

	public void handleSignInExpired()
	{
		// A second expiry 90 s after a shown message is dropped, while one at 150 s is shown. When
		// the app is not in front, nothing happens here, not even the sign-out, and the timestamp
		// is left unchanged.
		if (inForeground() && (System.currentTimeMillis() - m_lastSignInExpiredMessageMillis) > TWO_MINUTES)
		{
			// Activities are started from this service while the app is in the foreground.
			AccountManager.getInstance().signOut();

			// We will navigate to Title at the end of the message.  Need to make sure that TitleActivity
			// is the only one on the activity stack.
			Intent destinationIntent = new Intent(this, TitleActivity.class);
			destinationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			Intent intent = new Intent(this, MessageActivity.class);
			intent.putExtra("com.pelvidor.app.messageTitleId", R.string.sign_in_expired);
			intent.putExtra("com.pelvidor.app.messageTextId", R.string.to_continue_please_sign_in);
			intent.putExtra("com.pelvidor.app.forceToDestination", true);
			intent.putExtra("com.pelvidor.app.extraIntent", destinationIntent);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
			// context rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			m_lastSignInExpiredMessageMillis = System.currentTimeMillis();
		}
	}

	private void alertEarnedBadges()
	{
		// If the app is in the background or signed out, the event is ignored and the stored count
		// stays put, so those badges are alerted on a later update that arrives in the foreground.
		if (inForeground() && AccountManager.getInstance().isSignedIn())
		{
			// Might have a large number of earned badges.
			List<ProgressBadgeAward> earnedBadges = AccountManager.getInstance().getProgressBadgeAwards(null,null);

			int numberAlerted = AlertHistoryPersistence.getNumBadgesAlerted(this);
			// With 7 awards and 5 already alerted, this is 2, which leads to the gallery message.
			// If the award count falls below the stored count, the result is negative, nothing is
			// shown, and the stored count is not lowered.
			int numberToBeAlerted = earnedBadges.size() - numberAlerted;
			if (numberToBeAlerted > 0)
			{
				if (AlertSettings.newBadgeAlertEnabled(this))
				{
					Intent destinationIntent;
					int messageId;
					// With exactly one new badge, the first entry after sortBadges is shown: the
					// most recent award, with ties broken by the higher badge value.
					if (numberToBeAlerted == 1)
					{
						messageId = R.string.congratulations_you_earned_a_badge;
						List<BadgeUtils.BadgeData> badges = BadgeUtils.convertToBadgeData(earnedBadges);
						BadgeUtils.sortBadges(badges);
						// convertToBadgeData drops awards whose badge cannot be looked up, so this
						// list can be empty. Returning here also skips saving the count, so the
						// alert is tried again on a later event.
						if (badges.size() < 1)
						{
							// Should not get here, but OK if we do.
							return;
						}
						Bundle bundle = new Bundle();
						// The award date is stored as a LocalDate string, and the badge link
						// identifies the badge. Both travel inside the BadgeDetailData bundle.
						bundle.putString("DateBadgeAwarded",badges.get(0).award.getTimeStamp().toLocalDate().toString());
						bundle.putString("BadgeSelfLink",badges.get(0).award.getBadgeLink());

						destinationIntent = new Intent(this, BadgeDetailsActivity.class);
						destinationIntent.putExtra("BadgeDetailData",bundle);
						destinationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					else
					{
						// Two or more new badges lead to the gallery instead of a single badge's
						// details.
						messageId = R.string.congrats_new_badges_in_gallery;
						destinationIntent = new Intent(this, BadgeGalleryActivity.class);
						destinationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}

					// The message activity receives the chosen destination as its extraIntent
					// extra.
					Intent intent = new Intent(this, TwoButtonMessageActivity.class);
					intent.putExtra("com.pelvidor.app.messageTitleId", R.string.Preva);
					intent.putExtra("com.pelvidor.app.messageTextId", messageId);
					intent.putExtra("com.pelvidor.app.extraIntent", destinationIntent);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}

				// Record the count even when the alert is disabled, so the same badges
				// are not alerted again.
				AlertHistoryPersistence.setNumBadgesAlerted(this,earnedBadges.size());
			}
		}
	}

	/**
	 * True only when the top activity of the topmost task belongs to a package starting with
	 * com.pelvidor.app. It is false when no task is reported.
	 */
	private boolean inForeground()
	{
		ActivityManager activityManager = (ActivityManager) getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks( 1 );
		if (tasks.size() > 0)
		{
			return (tasks.get( 0 ).topActivity.getPackageName().startsWith("com.pelvidor.app"));
		}
		else
		{
			return false;
		}
	}
}
