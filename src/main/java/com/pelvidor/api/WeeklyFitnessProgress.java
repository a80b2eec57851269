/*
 * Holds one week's fitness progress as workout counts plus completed and in-progress amounts for
 * distance, duration and energy, and fills them from an XML document. The public importFromXml
 * scans for a weekly-fitness-progress element and hands the parser to a private overload, which
 * sends completed and in-progress children to two sub-parsers that each consume events up to their
 * own closing tag. getTotalProgressForMetric sums both amounts for one metric, while
 * getCompletedProgressForMetric leaves the in-progress amount out. The date defaults to the day of
 * construction and the XML import never changes it.
 */
package com.pelvidor.api;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;

import org.joda.time.LocalDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeeklyFitnessProgress implements Serializable {

	private int m_numDistanceWorkouts;
	private int m_numDurationWorkouts;
	private int m_numEnergyWorkouts;
	private int m_totalWorkouts;
	private double m_completedDistance;
	private double m_completedDuration;
	private double m_completedCalories;
	private double m_durationInProgress;
	private double m_distanceInProgress;
	private double m_energyInProgress;
	private LocalDate m_date;

	/**
	 * Starts every count and amount at zero, so an object that is never imported reports no
	 * progress for any metric.
	 */
	public WeeklyFitnessProgress() {
		m_numDistanceWorkouts = 0;
		m_numDurationWorkouts = 0;
		m_numEnergyWorkouts = 0;
		m_totalWorkouts = 0;
		m_completedDistance = 0.0;
		m_completedDuration = 0.0;
		m_completedCalories = 0.0;
		m_durationInProgress = 0.0;
		m_distanceInProgress = 0.0;
		m_energyInProgress = 0.0;
		m_date = LocalDate.now();
	}

	public int getNumDistanceWorkouts() {
		return m_numDistanceWorkouts;
	}

	public void setNumDistanceWorkouts(int numDistanceWorkouts) {
		m_numDistanceWorkouts = numDistanceWorkouts;
	}

	public int getNumDurationWorkouts() {
		return m_numDurationWorkouts;
	}

	public void setNumDurationWorkouts(int numDurationWorkouts) {
		m_numDurationWorkouts = numDurationWorkouts;
	}

	public int getNumEnergyWorkouts() {
		return m_numEnergyWorkouts;
	}

	public void setNumEnergyWorkouts(int numEnergyWorkouts) {
		m_numEnergyWorkouts = numEnergyWorkouts;
	}

	public int getTotalWorkouts() {
		return m_totalWorkouts;
	}

	public void setTotalWorkouts(int totalWorkouts) {
		m_totalWorkouts = totalWorkouts;
	}

	public double getCompletedDistance() {
		return m_completedDistance;
	}

	public void setCompletedDistance(double completedDistance) {
		m_completedDistance = completedDistance;
	}

	public double getCompletedDuration() {
		return m_completedDuration;
	}

	public void setCompletedDuration(double completedDuration) {
		m_completedDuration = completedDuration;
	}

	public double getCompletedCalories() {
		return m_completedCalories;
	}

	public void setCompletedCalories(double completedCalories) {
		m_completedCalories = completedCalories;
	}

	public double getDurationInProgress() {
		return m_durationInProgress;
	}

	public void setDurationInProgress(double durationInProgress) {
		m_durationInProgress = durationInProgress;
	}

	public double getDistanceInProgress() {
		return m_distanceInProgress;
	}

	public void setDistanceInProgress(double distanceInProgress) {
		m_distanceInProgress = distanceInProgress;
	}

	public double getEnergyInProgress() {
		return m_energyInProgress;
	}

	public void setEnergyInProgress(double energyInProgress) {
		m_energyInProgress = energyInProgress;
	}
	
	public LocalDate getDate() {
		return m_date;
	}
	
	public void setDate(LocalDate localDate) {
		m_date = localDate;
	}
	
	/**
	 * Adds the completed and in-progress amounts for the chosen metric; for example, a completed
	 * distance of 12.5 with 2.0 in progress gives 14.5. A null goal type matches none of the ==
	 * comparisons and yields 0.
	 */
	public double getTotalProgressForMetric(WeeklyFitnessGoal.GoalType goalType) {
		double progress = 0;
		if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
			progress += m_completedCalories;
			progress += m_energyInProgress;
		} else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
			progress += m_completedDistance;
			progress += m_distanceInProgress;
		} else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
			progress += m_completedDuration;
			progress += m_durationInProgress;
		}
		return progress;
	}
	
	/**
	 * Uses the same selection as getTotalProgressForMetric but without the in-progress amounts, so
	 * with the figures above DISTANCE gives 12.5.
	 */
	public double getCompletedProgressForMetric(WeeklyFitnessGoal.GoalType goalType) {
		double progress = 0;
		if (goalType == WeeklyFitnessGoal.GoalType.CALORIES) {
			progress += m_completedCalories;
		} else if (goalType == WeeklyFitnessGoal.GoalType.DISTANCE) {
			progress += m_completedDistance;
		} else if (goalType == WeeklyFitnessGoal.GoalType.DURATION) {
			progress += m_completedDuration;
		}
		return progress;
	}
	
	/**
	 * Returns true only when a weekly-fitness-progress start tag is found and its contents are
	 * read without an exception; a document without that element, or any parse or number-format
	 * failure, gives false. Fields assigned before a failure keep their new values, since parsing
	 * writes directly into this object.
	 */
	public boolean importFromXml(String xml) {
		boolean imported = false;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespace awareness off, getName returns the tag name as written, including any
			// prefix, which the plain string comparisons below rely on.
			factory.setNamespaceAware(false);

			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("weekly-fitness-progress")) {
						// Returning here ends the scan at the first matching element, so anything
						// after it in the document is not read.
						importFromXml(xpp);
						return true;
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imported;
	}

	/**
	 * Starts just after the opening tag and stops at its matching end tag or at end of document.
	 * Tags other than completed and in-progress are passed over, so a distance tag placed directly
	 * inside the root is ignored.
	 */
	private void importFromXml(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				if (tagName.equals("completed")) {
					parseCompletedXml(xpp);
				} else if (tagName.equals("in-progress")) {
					parseInProgressXml(xpp);
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String tagName = xpp.getName();
				if (tagName.equals("weekly-fitness-progress")) {
					return;
				}
			}
			eventType = xpp.next();
		}
	}

	/**
	 * The names distance, duration and energy also appear under in-progress; because this method
	 * returns at the closing completed tag, values read here go only to the completed fields.
	 */
	private void parseCompletedXml(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				if (tagName.equals("workouts")) {
					// container tag, its children are read below
				} else if (tagName.equals("distance-workouts")) {
					m_numDistanceWorkouts = Integer.parseInt(xpp.nextText());
				} else if (tagName.equals("duration-workouts")) {
					m_numDurationWorkouts = Integer.parseInt(xpp.nextText());
				} else if (tagName.equals("energy-workouts")) {
					m_numEnergyWorkouts = Integer.parseInt(xpp.nextText());
				} else if (tagName.equals("total-workouts")) {
					m_totalWorkouts = Integer.parseInt(xpp.nextText());
				} else if (tagName.equals("distance")) {
					m_completedDistance = Double.parseDouble(xpp.nextText());
				} else if (tagName.equals("duration")) {
					// Duration is read as a whole number and widened to double; text such as 12.5
					// makes parseInt throw, which the public importFromXml catches and reports as
					// false.
					m_completedDuration = Integer.parseInt(xpp.nextText());
				} else if (tagName.equals("energy")) {
					m_completedCalories = Double.parseDouble(xpp.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String tagName = xpp.getName();
				if (tagName.equals("completed")) {
					return;
				}
			}
			eventType = xpp.next();
		}
	}

	/**
	 * Recognizes only the three amounts; any workout-count tags inside this section are skipped,
	 * and reading ends at the closing in-progress tag.
	 */
	private void parseInProgressXml(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				if (tagName.equals("duration")) {
					m_durationInProgress = Integer.parseInt(xpp.nextText());
				} else if (tagName.equals("distance")) {
					m_distanceInProgress = Double.parseDouble(xpp.nextText());
				} else if (tagName.equals("energy")) {
					m_energyInProgress = Double.parseDouble(xpp.nextText());
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				String tagName = xpp.getName();
				if (tagName.equals("in-progress")) {
					return;
				}
			}
			eventType = xpp.next();
		}
	}

	@Override
	public String toString() {
		// Leaves out the date; amounts print through Double.toString, so a zero amount appears as
		// 0.0.
		return "{" + "numDistanceWorkouts:"
				+ Integer.toString(m_numDistanceWorkouts)
				+ ", numDurationWorkouts:"
				+ Integer.toString(m_numDurationWorkouts)
				+ ", numEnergyWorkouts:"
				+ Integer.toString(m_numEnergyWorkouts) + ", totalWorkouts:"
				+ Integer.toString(m_totalWorkouts) + ", completedDistance:"
				+ Double.toString(m_completedDistance) + ", completedDuration:"
				+ Double.toString(m_completedDuration) + ", completedCalories:"
				+ Double.toString(m_completedCalories) + ", durationInProgress:"
				+ Double.toString(m_durationInProgress) + ", distanceInProgress:"
				+ Double.toString(m_distanceInProgress) + ", energyInProgress:"
				+ Double.toString(m_energyInProgress) + "}";
	}

}
