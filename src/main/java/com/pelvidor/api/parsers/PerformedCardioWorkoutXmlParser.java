package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.PerformedCardioWorkout;
import com.pelvidor.api.PerformedWorkoutType;

import java.io.IOException;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one performed-cardio-workout element into a PerformedCardioWorkout. The fields below stay
 * set on the instance, so a second document parsed by the same object starts from the first
 * document's values.
 */
public class PerformedCardioWorkoutXmlParser extends PrevaXmlParser {

	int m_calories = 0;
	int m_duration = 0;
	float m_distance = 0;
	/**
	 * Used when the element has no activity tag.
	 */
	PerformedWorkoutType m_type = PerformedWorkoutType.ADAPTIVEMOTIONTRAINER;
	
	String m_selfLink = null;
	String m_timestamp = null;
	String m_localTimeOffset = null;
	
	/**
	 * Returns null when no workout element is found, when duration is not positive, or when any
	 * step throws; the exception is only logged.
	 */
	public PerformedCardioWorkout importFromXml(String xml){
    	PerformedCardioWorkout result = null;
    	
		try {
			// get a parser for the XML
			XmlPullParser parser = this.createXmlPullParser(xml);
			// If createXmlPullParser failed and returned null, this call throws and the catch
			// below returns null.
			int eventType = parser.getEventType();
			
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
		        	
		        	String thisTagText = parser.getName();
	        		if (thisTagText.equals("performed-cardio-workout")){
	        			result = this.importFromInnerXml(parser);
		 	        	break;
	        		}
		        }
		        eventType = parser.next();
		    }
		} 
		catch(Exception e){
			Log.e("PerformedCardioWorkoutXmlParser", e.toString());
		} 
		return result;
	}

    public PerformedCardioWorkout importFromInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
		int eventType = parser.next();
		
	    // loop through the rest of the document until you reach the END document
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
	        	// each of the cases below take the parser to the next tag and return the value of that tag
	        	String thisTagText = parser.getName();
	        	if (thisTagText.equals("duration")){
	        		// Fractions are truncated: "95.8" gives 95, and "0.4" gives 0, which drops the
	        		// whole workout below.
	        		m_duration = (int)Double.parseDouble(parser.nextText());
	        	}
	        	else if (thisTagText.equals("distance")){
	        		m_distance = (float)Double.parseDouble(parser.nextText());
	        	}
	        	else if (thisTagText.equals("energy")){
	        		m_calories = (int)Double.parseDouble(parser.nextText());
	        	}
	        	else if (thisTagText.equals("activity")){
	        		// The text must match a constant name exactly, including case; other text
	        		// throws IllegalArgumentException.
	        		m_type = PerformedWorkoutType.valueOf(parser.nextText());
	        	}
	        	else if (thisTagText.equals("timestamp")){
	        		m_timestamp = parser.nextText();
	        	}
	        	else if (thisTagText.equals("local-time-offset")){
	        		m_localTimeOffset = parser.nextText();
	        	}
	        	
	        	// the link needs special handling: there are multiple link nodes with different
	        	// attributes. So, can't just assume that the first one it hits will be the URL
	        	// that we want to parse out.
	        	else if (thisTagText.equals("link")){
	        		// get the attribute that tells us what type of link this is. There are multiple
	        		// link nodes in the nested entries. We need to know WHICH node we've got
	        		// or we could end up getting it twice.
	        		String attr = parser.getAttributeValue("", "rel");
	        		if (attr != null){
			        	if (attr.equals("self")){
			        		// this is the correct type of link, so get the href attribute, which is
			        		// the actual URL that we're looking for.
			        		m_selfLink = parser.getAttributeValue("", "href");
			        	}
	        		}
				}
	        }
	        
	        // we've hit the end of the workout - break so we don't continue to parse additional entries in the doc.
	        else if (eventType == XmlPullParser.END_TAG) {
	        	if(parser.getName().equals("performed-cardio-workout")){
	        		break;
	        	}
	        }
	        eventType = parser.next();
	    }
	    
	    PerformedCardioWorkout result = null;
	    
	    DateTime timestamp = parseTimestamp(m_timestamp, m_localTimeOffset);
	    
	    // Duration is the only required value; distance and calories may stay 0.
	    if (m_duration > 0){
	    	result = new PerformedCardioWorkout(m_type, m_duration, m_distance, m_calories, timestamp);
	    	result.setSelfLink(m_selfLink);
	    }
	    
    	return result;
    }
}
