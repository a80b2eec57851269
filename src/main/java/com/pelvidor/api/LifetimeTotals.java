package com.pelvidor.api;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Encapsulates values such as points and miles earned by an exerciser over the course of their lifetime.
 */
public class LifetimeTotals implements Serializable
{
	private int m_points;
	private int m_workouts;
	private double m_distance;
	private double m_duration;
	private double m_calories;
	private UnitOfMeasure m_distanceUnit;
	private UnitOfMeasure m_durationUnit;
	private UnitOfMeasure m_caloriesUnit;

	/**
	 * The default values for a LifetimeTotals that can subsequently be setup with 
	 * setter calls or importFromXml().
	 */
	public LifetimeTotals()
	{
		// These units stay in place when an imported element has no unit attribute.
		m_points = 0;
		m_workouts = 0;
		m_distance = 0.0;
		m_duration = 0.0;
		m_calories = 0.0;
		m_distanceUnit = UnitOfMeasure.MILES;
		m_durationUnit = UnitOfMeasure.SECONDS;
		m_caloriesUnit = UnitOfMeasure.CALORIES;
	}
	
	/**
	 * Create a LifetimeTotals object based on the specified values.
	 * 
	 * @param points The total points earned.
	 * @param workouts
	 * @param distance
	 * @param duration
	 * @param calories
	 * @param distanceUnit
	 * @param durationUnit
	 * @param caloriesUnit
	 */
	public LifetimeTotals(int points, int workouts, double distance, double duration, double calories, 
			              UnitOfMeasure distanceUnit, UnitOfMeasure durationUnit, UnitOfMeasure caloriesUnit)
	{
		m_points = points;
		m_workouts = workouts;
		m_distance = distance;
		m_duration = duration;
		m_calories = calories;
		m_distanceUnit = distanceUnit;
		m_durationUnit = durationUnit;
		m_caloriesUnit = caloriesUnit;
	}
	
	/**
	 * Get the points total.
	 * @return The points earned over a period of time.
	 */
	public int getPoints()
	{
		return m_points;
	}

	/**
	 * Set the points total for the lifetime. 
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param points The total points earned over the period of time.
	 */
	public void setPoints(int points)
	{
		m_points = points;
	}

	/**
	 * Get the number of workouts recorded for the period of time.
	 * @return The number of workouts performed for the period of time.
	 */
	public int getWorkouts()
	{
		return m_workouts;
	}

	/**
	 * Set the number of workouts recorded for the period of time.
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param workouts The number of workouts performed.
	 */
	public void setWorkouts(int workouts)
	{
		m_workouts = workouts;
	}

	/**
	 * Get the total distance traveled over the period of time.
	 * @return The distance in miles or kilometers traveled.
	 * @see #getDistanceUnit()
	 */
	public double getDistance()
	{
		return m_distance;
	}

	/**
	 * Set the total distance traveled over the period of time.
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param distance The distance in miles or kilometers traveled.
	 */
	public void setDistance(double distance)
	{
		m_distance = distance;
	}

	/**
	 * Get the total duration of workouts over the period of time.
	 * @return The time spent working out.
	 * @see #getDurationUnit()
	 */
	public double getDuration()
	{
		return m_duration;
	}

	/**
	 * Set the total duration of workouts over the period of time.
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param seconds The time spent working out.
	 */
	public void setDuration(double seconds)
	{
		m_duration = seconds;
	}

	/**
	 * Get the total calories expended over the period of time.
	 * @return The calories expended or calories converted from
	 * other fitness metrics such as floors climbed and steps walked.
	 * @see #getCaloriesUnit()
	 */
	public double getCalories()
	{
		return m_calories;
	}

	/**
	 * Set the total calories expended over the period of time.
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param calories The calories expended or calories converted from
	 * other fitness metrics such as floors climbed and steps walked.
	 */
	public void setCalories(double calories)
	{
		m_calories = calories;
	}

	/**
	 * Get the units that {@link #getDistance()} is expressed in. 
	 * @return Miles (US) or kilometers (metric).
	 */
	public UnitOfMeasure getDistanceUnit()
	{
		return m_distanceUnit;
	}

	/**
	 * Set the units that {@link #getDistance()} is expressed in. 
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param distanceUnit Miles (US) or kilometers (metric).
	 */
	public void setDistanceUnit(UnitOfMeasure distanceUnit)
	{
		m_distanceUnit = distanceUnit;
	}

	/**
	 * Get the units that {@link #getDuration()} is expressed in.
	 * @return Time unit of the duration.
	 */
	public UnitOfMeasure getDurationUnit()
	{
		return m_durationUnit;
	}

	/**
	 * Set the units that {@link #getDuration()} is expressed in.
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param durationUnit Time unit of the duration.
	 */
	public void setDurationUnit(UnitOfMeasure durationUnit)
	{
		m_durationUnit = durationUnit;
	}

	/**
	 * Get the units that {@link #getCalories()} is expressed in.
	 * @return Energy unit of the calories.
	 */
	public UnitOfMeasure getCaloriesUnit()
	{
		return m_caloriesUnit;
	}

	/**
	 * Set the units that {@link #getCalories()} is expressed in.
	 * Only needs to be called when constructing your own LifetimeTotals, which does not normally
	 * need to be done since it is normally imported with importFromXml().
	 * @param caloriesUnit Energy unit of the calories.
	 */
	public void setCaloriesUnit(UnitOfMeasure caloriesUnit)
	{
		m_caloriesUnit = caloriesUnit;
	}
	
	/**
	 * Import the data from a lifetime-totals XML document into this LifetimeTotals instance.
	 * 
	 * @param xml XML to import into this LifetimeTotals instance.
	 * @return Was lifetime-totals element found and imported from the xml string.
	 */
	public boolean importFromXml (String xml)
	{
		boolean success = false;
		try 
		{
			InputSource inputSource = new InputSource(new StringReader(xml));
			XPath xpath = XPathFactory.newInstance().newXPath();
			// The element is found at any depth; if several exist, only the first is read.
			XPathExpression xPathExpression = xpath.compile("//lifetime-totals");
			// The whole input is parsed here. Malformed XML throws, and the method returns false.
			NodeList nodeList = (NodeList)xPathExpression.evaluate(inputSource, XPathConstants.NODESET);
			if (nodeList.getLength() > 0)
			{
				Node lifetimeTotalsNode = nodeList.item(0);
				// True is returned only if every child parsed. When one child fails, values set
				// before it remain, but the result is false.
				parseXmlChildNodes(lifetimeTotalsNode);
				success = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Only direct children are examined, so values nested deeper are ignored. Text and other
	 * non-element children match no name and are passed over.
	 */
	private void parseXmlChildNodes(Node node)
	{
		NodeList childNodes = node.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			Node childNode = childNodes.item(i);
			parseXmlChildNode(childNode);
		}
	}
	
	private void parseXmlChildNode(Node childNode)
	{
		String name = childNode.getNodeName();
		if (name.equals("distance"))
		{
			// <distance unit="miles">29.84867417383139</distance>
			String contents = childNode.getTextContent();
			// Double.parseDouble tolerates surrounding whitespace. Empty content throws and aborts
			// the rest of the import.
			m_distance = Double.parseDouble(contents);
			NamedNodeMap namedNodeMap = childNode.getAttributes();
			Node unitNode = namedNodeMap.getNamedItem("unit");
			if (unitNode != null)
			{
				String unit = unitNode.getNodeValue();
				// A missing unit attribute keeps the unit already in place; the same holds for
				// duration and energy.
				m_distanceUnit = UnitOfMeasure.fromPrevaString(unit);
			}
		}
		else if (name.equals("duration"))
		{
			// <duration unit="seconds">29.84867417383139</duration>
			String contents = childNode.getTextContent();
			m_duration = Double.parseDouble(contents);
			NamedNodeMap namedNodeMap = childNode.getAttributes();
			Node unitNode = namedNodeMap.getNamedItem("unit");
			if (unitNode != null)
			{
				String unit = unitNode.getNodeValue();
				m_durationUnit = UnitOfMeasure.fromPrevaString(unit);
			}
		}
		else if (name.equals("energy"))
		{
			// <energy unit="calories">29.84867417383139</energy>
			String contents = childNode.getTextContent();
			m_calories = Double.parseDouble(contents);
			NamedNodeMap namedNodeMap = childNode.getAttributes();
			Node unitNode = namedNodeMap.getNamedItem("unit");
			if (unitNode != null)
			{
				String unit = unitNode.getNodeValue();
				m_caloriesUnit = UnitOfMeasure.fromPrevaString(unit);
			}
		}
		else if (name.equals("points"))
		{
			// <points>29</points>
			String contents = childNode.getTextContent();
			// Integer.parseInt rejects whitespace and decimals, so "29.0" or " 29" aborts the
			// import.
			m_points = Integer.parseInt(contents);
		}		
		else if (name.equals("workouts"))
		{
			// <workouts>29</workouts>
			String contents = childNode.getTextContent();
			// Same integer rule as points.
			m_workouts = Integer.parseInt(contents);
		}		
	}
	
	/**
	 * Convert the LifetimeTotals into JSON.
	 * @return JSON string with lifetime totals.
	 */
	public String toJson()
	{
		String json = "";
		try
		{
			JSONObject object = new JSONObject();
			object.put("points", m_points);
			object.put("workouts", m_workouts);
			object.put("distance", m_distance);
			object.put("duration", m_duration);
			// Calories go under the key "energy", matching the XML element name rather than the
			// field name.
			object.put("energy", m_calories);
			// Units are written in their toString() form, and all three must be non-null here.
			object.put("distanceUnit", m_distanceUnit.toString());
			object.put("durationUnit", m_durationUnit.toString());
			object.put("energyUnit", m_caloriesUnit.toString());
			json = object.toString();
		} 
		catch (JSONException ex)
		{
			// On JSONException the result stays the empty string.
			ex.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Convert the LifetimeTotals into JSON.
	 * @return JSON string with lifetime totals.
	 */	
	@Override
	public String toString()
	{
		return toJson();
	}
}
