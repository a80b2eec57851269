/*
 * Reads and writes the on/off switches for the new-badge, weekly goal summary and Saturday goal
 * reminder alerts in SharedPreferences. Each account has its own file, chosen by the signed-in
 * email, and signed-out use shares one file. Getters return true when a key has never been
 * written. Setters persist with apply.
 */
package com.pelvidor.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvidor.api.AccountManager;

public class AlertSettings
{
	private static String m_newBadgeAlertKey = "newBadgeAlert";
	private static String m_weeklyGoalSummaryAlertKey = "weeklyGoalSummaryAlert";
	private static String m_saturdayGoalReminderAlertKey = "saturdayGoalReminderAlert";

	// Assume alert is true if they forget to initialize it.
	public static boolean newBadgeAlertEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertPreferencesName(), Context.MODE_PRIVATE);
		// The services check this before each alert, so turning it off takes effect on the next
		// event with no restart.
		return prefs.getBoolean(m_newBadgeAlertKey, true);
	}

	public static boolean weeklyGoalSummaryAlertEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertPreferencesName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(m_weeklyGoalSummaryAlertKey, true);
	}

	public static boolean saturdayGoalReminderAlertEnabled(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertPreferencesName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(m_saturdayGoalReminderAlertKey, true);
	}

	public static void enableNewBadgeAlert(Context context, boolean enable)
	{
		// The value goes to the file of whoever is signed in at the time of the call, so a choice
		// made while signed out does not carry over to an account.
		SharedPreferences prefs = context.getSharedPreferences(alertPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(m_newBadgeAlertKey, enable);
		editor.apply();
	}

	public static void enableWeeklyGoalSummaryAlert(Context context, boolean enable)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(m_weeklyGoalSummaryAlertKey, enable);
		editor.apply();
	}

	public static void enableSaturdayGoalReminderAlert(Context context, boolean enable)
	{
		SharedPreferences prefs = context.getSharedPreferences(alertPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(m_saturdayGoalReminderAlertKey, enable);
		editor.apply();
	}

	private static String alertPreferencesName()
	{
		AccountManager am = AccountManager.getInstance();
		// The "alertPreferences." prefix keeps these switches in a separate file from the
		// "alertHistory." data, even for the same account.
		return "alertPreferences." + (am.isSignedIn() ? am.getExerciser().getEmail() : "notSignedIn");
	}

}
