/*
 * Stores per-account alert history in SharedPreferences: how many badges have already been
 * alerted, and the Monday dates of the weeks for which the goal summary and goal reminder alerts
 * were sent. Each call opens a preferences file named after the signed-in exerciser's email, or a
 * shared not-signed-in file, so results depend on the sign-in state at the time of the call. Dates
 * are stored as LocalDate strings and parsed back. Writes use apply, so the in-memory value
 * updates at once while the disk write is queued.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvidor.api.AccountManager;

import org.joda.time.LocalDate;

public class AlertHistoryPersistence
{
	private static String m_numAlertedBadgeKey = "numAlertedBadges";
	private static String m_goalSummaryAlertDateKey = "goalSummaryAlertDate";
	private static String m_goalReminderAlertDateKey = "goalReminderAlertDate";

	// Will only be used for one metric, that is the total number of badges.
	public static void setNumBadgesAlerted(Context context, int number)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertHistoryPreferencesName(),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(m_numAlertedBadgeKey,number);
		editor.apply();
	}

	public static int getNumBadgesAlerted(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertHistoryPreferencesName(), Context.MODE_PRIVATE);
		// A default of 0 means that, on the first check, every earned badge counts as not yet
		// alerted.
		return prefs.getInt(m_numAlertedBadgeKey,0);
	}

	public static void setGoalSummaryAlertDate(Context context, LocalDate date)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertHistoryPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(m_goalSummaryAlertDateKey,date.toString());
		editor.apply();
	}
	public static LocalDate getGoalSummaryAlertDate(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertHistoryPreferencesName(), Context.MODE_PRIVATE);
		// When nothing is stored, the default is the date for epoch millisecond 0. A real
		// current-week Monday will not match it, so the first week counts as not yet alerted.
		String date = prefs.getString(m_goalSummaryAlertDateKey,(new LocalDate((long)0).toString()));
		return (new LocalDate(date));
	}

	public static void setGoalReminderAlertDate(Context context, LocalDate date)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertHistoryPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(m_goalReminderAlertDateKey,date.toString());
		editor.apply();
	}
	public static LocalDate getGoalReminderAlertDate(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertHistoryPreferencesName(), Context.MODE_PRIVATE);
		String date = prefs.getString(m_goalReminderAlertDateKey,(new LocalDate((long)0).toString()));
		return (new LocalDate(date));
	}

	private static String alertHistoryPreferencesName()
	{
		AccountManager am = AccountManager.getInstance();
		// The result is, for example, "alertHistory.notSignedIn" when signed out. History saved
		// while signed out is therefore not seen after signing in.
		return "alertHistory." + (am.isSignedIn() ? am.getExerciser().getEmail() : "notSignedIn");
	}
}
