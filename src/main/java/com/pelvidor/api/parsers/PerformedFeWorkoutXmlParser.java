package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.PerformedFeWorkout;
import com.pelvidor.api.PerformedWorkoutType;

import java.io.IOException;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a performed-fe-workout element the same way as the cardio parser. Instance fields carry
 * over between calls on one object.
 */
public class PerformedFeWorkoutXmlParser extends PrevaXmlParser {

	int m_calories = 0;
	int m_duration = 0;
	float m_distance = 0;
	
	String m_selfLink = null;
	String m_timestamp = null;
	String m_localTimeOffset = null;
	/**
	 * Used when the element has no fe-category tag.
	 */
	PerformedWorkoutType m_feCategory = PerformedWorkoutType.AMT;
	
	public PerformedFeWorkout importFromXml(String xml){
    	PerformedFeWorkout result = null;
    	
		try {
			XmlPullParser parser = this.createXmlPullParser(xml);
			int eventType = parser.getEventType();
			
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
		        	
		        	String thisTagText = parser.getName();
	        		if (thisTagText.equals("performed-fe-workout")){
	        			result = this.importFromInnerXml(parser);
		 	        	break;
	        		}
		        }
		        eventType = parser.next();
		    }
		} 
		catch(Exception e){
			Log.e("PerformedFeWorkoutXmlParser", e.toString());
		} 
		return result;
	}
	
    /**
     * Tags are matched by name at any depth inside the element, so a later tag with the same name
     * overwrites an earlier value.
     */
    public PerformedFeWorkout importFromInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
		int eventType = parser.next();
		
	    // look through the document until you reach the END document
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
	        	// each of the cases below take the parser to the next tag and return the value of that tag
	        	String thisTagText = parser.getName();
	        	if (thisTagText.equals("duration")){
	        		m_duration = (int)Double.parseDouble(parser.nextText());
	        	}
	        	else if (thisTagText.equals("distance")){
	        		m_distance = (float)Double.parseDouble(parser.nextText());
	        	}
	        	else if (thisTagText.equals("energy")){
	        		m_calories = (int)Double.parseDouble(parser.nextText());
	        	}
	        	else if (thisTagText.equals("fe-category")){
	        		// Case-sensitive match on a constant name. Other text throws
	        		// IllegalArgumentException, which importFromXml turns into a null result.
	        		m_feCategory = PerformedWorkoutType.valueOf(parser.nextText());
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
	        
	        // we've hit the end of the workout - break so we don't continue to parse additional entries in the doc!
	        else if (eventType == XmlPullParser.END_TAG) {
	        	if(parser.getName().equals("performed-fe-workout")){
	        		break;
	        	}
	        }
	        eventType = parser.next();
	    }

	    PerformedFeWorkout result = null;
	    
	    DateTime timestamp = parseTimestamp(m_timestamp, m_localTimeOffset);
	    	    
	    // A duration that truncates to 0, such as "0.9", yields null.
	    if (m_duration > 0){
		    // The argument order differs from the cardio constructor: calories come first, and the
		    // category comes after distance.
		    result = new PerformedFeWorkout(m_calories, m_duration, m_distance, m_feCategory, timestamp);
		    result.setSelfLink(m_selfLink);
	    }
    		
    	return result;
    }
}
