package com.pelvidor.app.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.pelvidor.api.AccountManager;
import com.pelvidor.app.R;
import com.pelvidor.app.activities.GoalSummaryActivity;
import com.pelvidor.app.activities.MessageActivity;
import com.pelvidor.app.activities.StatusActivity;
import com.pelvidor.app.activities.TwoButtonMessageActivity;
import com.pelvidor.app.utils.AlertHistoryPersistence;
import com.pelvidor.app.utils.AlertSettings;

import java.util.List;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class WeeklyReminderService extends Service
{
	private static final int ONEMINUTE = 60000;
	private static final int THIRTYSECONDS = 30000;

	/**
	 * The handler is created with the service, so both runnables run on the thread that created
	 * it.
	 */
	private Handler m_handler = new Handler();
	private Runnable m_goalReminderRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			doGoalReminderAlert();
			// Each runnable reposts itself, so the checks repeat until the service is destroyed.
			m_handler.postDelayed(m_goalReminderRunnable, ONEMINUTE);
		}
	};

	private Runnable m_goalSummaryRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			doGoalSummaryAlert();
			m_handler.postDelayed(m_goalSummaryRunnable, THIRTYSECONDS);
		}
	};

	/**
	 * The epoch date never equals a real Monday, so the first summary check always requests goals.
	 */
	private LocalDate m_dateRequestedWeeklyFitnessGoals = new LocalDate((long)0);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// We might need to restart the timer
		m_handler.removeCallbacks(m_goalReminderRunnable);
		m_handler.removeCallbacks(m_goalSummaryRunnable);
		m_handler.postDelayed(m_goalReminderRunnable, ONEMINUTE);
		m_handler.postDelayed(m_goalSummaryRunnable, THIRTYSECONDS);

		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		m_handler.removeCallbacks(m_goalReminderRunnable);
		m_handler.removeCallbacks(m_goalSummaryRunnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void doGoalReminderAlert()
	{
		LocalDateTime now = LocalDateTime.now();
		int day = now.getDayOfWeek();
		int hour = now.getHourOfDay();

		// Alert starting at noon on Saturday
		if ((day == DateTimeConstants.SATURDAY && hour >= 12) || day == DateTimeConstants.SUNDAY)
		{
			// Keep track of the last week for which an alert was sent. This is the monday date representing this week.
			LocalDate thisWeekMonday = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);

			if (AlertSettings.saturdayGoalReminderAlertEnabled(this) && !thisWeekMonday.equals(AlertHistoryPersistence.getGoalReminderAlertDate(this)))
			{
				// Intent for the message activity
				Intent destinationIntent = new Intent(this, StatusActivity.class);
				destinationIntent.putExtra("com.pelvidor.app.firstCard", true);

				Intent intent = new Intent(this, MessageActivity.class);
				intent.putExtra("com.pelvidor.app.messageTitleId", R.string.Goal_Reminder);
				intent.putExtra("com.pelvidor.app.messageTextId", R.string.sunday_is_last_day_of_goal_week_are_you_on_track);
				intent.putExtra("com.pelvidor.app.extraIntent", destinationIntent);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

				// Turn it into a notification
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setSmallIcon(R.drawable.icon_app_notification);
				builder.setContentTitle(this.getString(R.string.Goal_Reminder));
				builder.setContentText(this.getString(R.string.sunday_is_last_day_of_goal_week_are_you_on_track));
				builder.setAutoCancel(true);
				builder.setOnlyAlertOnce(true);
				builder.setContentIntent(pendingIntent);
				Notification notification = builder.build();

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// A fixed id of 0 makes a new reminder replace any earlier one still shown.
				notificationManager.notify(0,notification);

				AlertHistoryPersistence.setGoalReminderAlertDate(this,thisWeekMonday);
			}
		}
	}

	private void doGoalSummaryAlert()
	{
		LocalDateTime now = LocalDateTime.now();
		int day = now.getDayOfWeek();
		int hour = now.getHourOfDay();

		// Alert starting at 5:00 am on Monday after the goal week has ended.
		if ((day == DateTimeConstants.MONDAY && hour >= 5) || day == DateTimeConstants.TUESDAY ||
				day == DateTimeConstants.WEDNESDAY || day == DateTimeConstants.THURSDAY ||
				day == DateTimeConstants.FRIDAY || day == DateTimeConstants.SATURDAY)
		{
			// Date representing the most recent sunday.
			LocalDate lastWeekSunday = LocalDate.now().withDayOfWeek(DateTimeConstants.SUNDAY).minusWeeks(1);

			// Keep track of the last week for which an alert was sent. This is the monday date representing this week.
			LocalDate thisWeekMonday = LocalDate.now().withDayOfWeek(DateTimeConstants.MONDAY);

			// Request the weekly goals once per calendar week.
			AccountManager am = AccountManager.getInstance();
			// This request date lives only in memory, so a recreated service requests the goals
			// again.
			if (am.isSignedIn() && !m_dateRequestedWeeklyFitnessGoals.equals(thisWeekMonday))
			{
				am.retrieveWeeklyFitnessGoals();
				m_dateRequestedWeeklyFitnessGoals = thisWeekMonday;
			}

			// Right now we are only going to alert the user if the activity is foreground.
			// Here we also check for a goal for last week. Not all users will have had goals for last week.
			if (AlertSettings.weeklyGoalSummaryAlertEnabled(this) && am.isSignedIn() && inForeground() &&
					am.getGoalOnLocalDate(lastWeekSunday) != null)
			{
				// The date is recorded only after the alert is shown. While the app is in the
				// background, the check retries every 30 seconds until the window closes.
				if (!thisWeekMonday.equals(AlertHistoryPersistence.getGoalSummaryAlertDate(this)))
				{
					// Intent passed to the next activity, goal summary, with the date of last week's sunday.
					Intent destinationIntent = new Intent(this, GoalSummaryActivity.class);
					destinationIntent.putExtra("date",lastWeekSunday.toString());
					destinationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Intent intent = new Intent(this,TwoButtonMessageActivity.class);
					intent.putExtra("com.pelvidor.app.messageTitleId", R.string.Preva);
					intent.putExtra("com.pelvidor.app.messageTextId", R.string.weekly_goal_summary_is_ready__how_did_you_do_last_week);

					// Pass in the intent for the next activity
					intent.putExtra("com.pelvidor.app.extraIntent", destinationIntent);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);

					// Record that an alert has been sent for this particular week.
					AlertHistoryPersistence.setGoalSummaryAlertDate(this,thisWeekMonday);
				}
			}
		}
	}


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
