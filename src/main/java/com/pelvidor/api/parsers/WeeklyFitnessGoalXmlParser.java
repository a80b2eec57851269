/*
 * Turns an XML document into a WeeklyFitnessGoal. importFromXml walks pull-parser events to the
 * first weekly-fitness-goal start tag and passes the parser, positioned there, to
 * importFromInnerXml. That method reads child elements until the matching end tag. Each of energy,
 * distance and duration overwrites both target and goal type, so if several appear the last one
 * wins. Timestamp and offset strings are collected during the loop and combined after it, and the
 * goal is returned only when isValid accepts it; otherwise the result is null.
 */
package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.WeeklyFitnessGoal;

import java.io.IOException;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WeeklyFitnessGoalXmlParser extends PrevaXmlParser {
	
	public WeeklyFitnessGoal importFromXml(String xml) {
		WeeklyFitnessGoal weeklyGoal = null;
		
		// Any exception, including a NumberFormatException thrown from importFromInnerXml, is
		// logged here and leaves weeklyGoal null, so a malformed goal and a missing one look the
		// same to the caller.
		try {
			XmlPullParser xpp = createXmlPullParser(xml);
			int eventType = xpp.getEventType();
			
			// Search for the "<weekly-fitness-goal>" node
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String nodeName = xpp.getName();
					
					if (nodeName.equals("weekly-fitness-goal")) {
						weeklyGoal = importFromInnerXml(xpp);
						// Only the first weekly-fitness-goal element is read; any later ones are
						// ignored.
						break;
					}
				}
				
				eventType = xpp.next();
			}
		} catch (Exception e) {
			Log.e("WeeklyFitnessGoalXmlParser", e.toString());
		}
		
		return weeklyGoal;
	}

	public WeeklyFitnessGoal importFromInnerXml(XmlPullParser xpp) throws XmlPullParserException, IOException {
		String timestampString = null;
		String localTimeOffsetString = null;
		WeeklyFitnessGoal weeklyGoal = new WeeklyFitnessGoal();
		
		// Advancing first moves past the weekly-fitness-goal start tag itself, so the loop sees
		// only its children and its end tag.
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String nodeName = xpp.getName();
				
				if (nodeName.equals("workouts")) {
					// nextText returns the element text and leaves the parser on that element's
					// end tag, so the next() at the bottom of the loop moves on to the following
					// sibling; a value such as "3.5" makes parseInt throw.
					int numberOfWorkouts = Integer.parseInt(xpp.nextText());
					weeklyGoal.setNumberOfWorkouts(numberOfWorkouts);
				} else if (nodeName.equals("energy")) {
					double workoutTarget = Double.parseDouble(xpp.nextText());
					weeklyGoal.setWorkoutTarget(workoutTarget);
					weeklyGoal.setGoalType(WeeklyFitnessGoal.GoalType.CALORIES);
				} else if (nodeName.equals("distance")) {
					double workoutTarget = Double.parseDouble(xpp.nextText());
					weeklyGoal.setWorkoutTarget(workoutTarget);
					weeklyGoal.setGoalType(WeeklyFitnessGoal.GoalType.DISTANCE);
				} else if (nodeName.equals("duration")) {
					// Duration is parsed as a whole number, while energy and distance accept
					// decimals; all three go through the same target setter.
					int workoutTarget = Integer.parseInt(xpp.nextText());
					weeklyGoal.setWorkoutTarget(workoutTarget);
					weeklyGoal.setGoalType(WeeklyFitnessGoal.GoalType.DURATION);
				} else if (nodeName.equals("focus")) {
					String focusTypeString = xpp.nextText();
					WeeklyFitnessGoal.FocusType focusType = WeeklyFitnessGoal.FocusType.fromPrevaString(focusTypeString);
					weeklyGoal.setFocusType(focusType);
				} else if (nodeName.equals("timestamp")) {
					timestampString = xpp.nextText();
				} else if (nodeName.equals("local-time-offset")) {
					localTimeOffsetString = xpp.nextText();
				} else if (nodeName.equals("link")) {
					// Only a link with rel="self" sets the self link; getAttributeValue returns
					// null when rel is absent, which the null check covers.
					String linkType = xpp.getAttributeValue("", "rel");
					
					if (linkType != null && linkType.equals("self")) {
						String selfLink = xpp.getAttributeValue("", "href");
						weeklyGoal.setSelfLink(selfLink);
					}
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// Stopping on this end tag keeps elements that follow the goal from being read
				// into it.
				if (xpp.getName().equals("weekly-fitness-goal")) {
					break;
				}
			}
			
			eventType = xpp.next();
		}
		
		// The timestamp is parsed before the validity check but is attached only to a goal that
		// passes it.
		DateTime timestamp = parseTimestamp(timestampString, localTimeOffsetString);
		if (weeklyGoal.isValid()) {
			weeklyGoal.setTimestamp(timestamp);
		} else {
			weeklyGoal = null;
		}

		return weeklyGoal;
	}
}
