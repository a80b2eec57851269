/*
 * Holds the links of one exerciser as a map from relationship name to URI. The map is filled
 * either one pair at a time through setLink or in bulk by scanning XML for link elements. Lookups
 * return null for a relationship that has no entry. An import adds entries and overwrites matching
 * ones without removing the rest, so a caller that wants only the links from one document calls
 * clear first.
 */
package com.pelvidor.api;

import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ExerciserLinks implements Serializable 
{
	// Link relationships as returned by the REST API
	public static final String SELF = "self";
	public static final String WEEKLY_FITNESS_GOALS = "weekly-fitness-goals";
	public static final String WEEKLY_FITNESS_GOAL_ON_LOCAL_DATE = "weekly-fitness-goal-on-local-date";
	public static final String CURRENT_WEEKLY_FITNESS_GOAL = "current-weekly-fitness-goal";
	public static final String PERFORMED_STRENGTH_WORKOUTS = "performed-strength-workouts";
	public static final String PERFORMED_CARDIO_WORKOUTS = "performed-cardio-workouts";
	public static final String PERFORMED_FE_WORKOUTS = "performed-fe-workouts";
	public static final String FAVORITE_FE_WORKOUTS = "favorite-fe-workouts";
	public static final String RECENT_FAVORITE_FE_WORKOUTS = "recent-favorite-fe-workouts";
	public static final String FITNESS_PROGRESS = "fitness-progress";
	public static final String PROGRESS_BADGES = "progress-badges";
	public static final String PROGRESS_BADGE_AWARDS = "progress-badge-awards";
	public static final String FITNESS_ACTIVITY = "fitness-activity";
	public static final String POINT_AWARDS = "point-awards";
	public static final String PASSWORD = "password";
	public static final String RFID = "rfid";
	
	/**
	 * Keyed by relationship. A later put for the same key replaces the earlier URI, and a null URI
	 * can be stored.
	 */
	private final HashMap<String, String> m_links = new HashMap<String, String>();
	
	/** Clear all links. */
	public void clear()
	{
		m_links.clear();
	}
	
	/** Get the number of defined links. */
	public int count()
	{
		return m_links.size();
	}
	
	/** Get the uri for the specified link relationship. Returns null if no uri has been set for the relationship. */
	public String getLink(String linkRel)
	{
		return m_links.get(linkRel);
	}

	/** Set the uri for the specified relationship. */
	public void setLink(String linkRel, String uri)
	{
		m_links.put(linkRel, uri);
	}
	
	/** Import links (rel/href attributes of link elements) from XML. */
	public void importFromXml(String xml)
	{
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces turned off, attributes are looked up under the empty namespace, as
			// the getAttributeValue calls below do.
			factory.setNamespaceAware(false);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput( new StringReader(xml) );	
			   
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
			    if (eventType == XmlPullParser.START_TAG) 
			    {
			        String tagName = xpp.getName();
			        if (tagName.equals("link"))
			        {
			        	String linkRel = xpp.getAttributeValue("", "rel"); 
			        	// A link element without a rel attribute is skipped. If href is missing,
			        	// null is stored, so getLink then returns null just as it does for a
			        	// relationship that was never set.
			        	if (linkRel != null)
			        	{
			        		String uri = xpp.getAttributeValue("", "href");
			        		m_links.put(linkRel, uri);
			        	}
			        }
			    }
			    eventType = xpp.next();
			}
		} 
		catch (Exception e) 
		{
			// Any parse failure ends the scan and is only printed. Links read before the failure
			// stay in the map.
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() 
	{
		return m_links.toString();
	}
}
