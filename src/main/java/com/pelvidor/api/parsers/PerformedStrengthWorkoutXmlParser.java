package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.PerformedWorkoutType;
import com.pelvidor.api.Set;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one performed-strength-workout element into a PerformedStrengthWorkout, including its
 * nested sets.
 */
public class PerformedStrengthWorkoutXmlParser extends PrevaXmlParser {

	/**
	 * Stays null unless a sets tag is seen. Like the other fields, it keeps its value between
	 * calls on the same object.
	 */
	Set[] m_sets = null;
	String m_selfLink = null;
	String m_timestamp = null;
	String m_localTimeOffset = null;
	PerformedWorkoutType m_type = PerformedWorkoutType.BENCHPRESS;
	
	public PerformedStrengthWorkout importFromXml(String xml){
    	PerformedStrengthWorkout result = null;
    	
		try {
			XmlPullParser parser = this.createXmlPullParser(xml);
			int eventType = parser.getEventType();
			
		    while (eventType != XmlPullParser.END_DOCUMENT) {
		        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
		        	
		        	String thisTagText = parser.getName();
	        		if (thisTagText.equals("performed-strength-workout")){
	        			result = this.importFromInnerXml(parser);
		 	        	break;
	        		}
		        }
		        eventType = parser.next();
		    }
		} 
		catch(Exception e){
			Log.e("PerformedStrengthWorkoutXmlParser", e.toString());
		} 
		return result;
	}

    public PerformedStrengthWorkout importFromInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
		int eventType = parser.next();
		
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
	        	// each of the cases below take the parser to the next tag and return the value of that tag
	        	String thisTagText = parser.getName();
	        	if (thisTagText.equals("sets")){
	        		// Consumes everything up to the end tag of sets, so this loop resumes after it
	        		// and never sees the tags inside a set.
	        		m_sets = importSetsFromXml(parser);
	        	}
	        	
	        	else if (thisTagText.equals("activity")){
	        		// Case-sensitive match on a constant name; other text throws
	        		// IllegalArgumentException.
	        		m_type = (PerformedWorkoutType.valueOf(parser.nextText()));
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
	        
	        else if (eventType == XmlPullParser.END_TAG) {
	        	if(parser.getName().equals("performed-strength-workout")){
	        		break;
	        	}
	        }
	        eventType = parser.next();
	    }
	    
	    PerformedStrengthWorkout result = null;
    	
    	DateTime timestamp = parseTimestamp(m_timestamp, m_localTimeOffset);
	    
	    // An empty sets element gives a zero-length array, not null, so a workout is still built.
	    if (m_sets != null){
		    result = new PerformedStrengthWorkout(m_type, m_sets, timestamp);
		    result.setSelfLink(m_selfLink);
	    }	    
    	
    	return result;
    }
    
    /**
     * Collects every set element up to the end of sets and skips other tags inside.
     */
    private Set[] importSetsFromXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
		int eventType = parser.next();
		
		ArrayList<Set> sets = new ArrayList<Set>();
		
	    // loop through the rest of the document until you reach the END document
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
	        	String thisTagText = parser.getName();
	        	if (thisTagText.equals("set")){
	        		Set set = importSetFromXml(parser);
	        		// A set without a positive repetition count comes back null and is left out.
	        		if (set != null){
	        			sets.add(set);
	        		}
	        	}
	        }
	        // we've hit the end of the sets - break so we don't continue to parse additional entries in the doc.
	        else if (eventType == XmlPullParser.END_TAG) {
	        	if(parser.getName().equals("sets")){
	        		break;
	        	}
	        }
	        eventType = parser.next();
	    }

    	return sets.toArray(new Set[sets.size()]);
	}
    
    /**
     * Reads weight and repetitions up to the end of this set. A missing weight stays 0.
     */
    private Set importSetFromXml(XmlPullParser parser) throws XmlPullParserException, IOException
    {
		int eventType = parser.next();
		
		int reps = 0;
		float weight = 0;
				
	    // loop through the rest of the document until you reach the END document
	    while (eventType != XmlPullParser.END_DOCUMENT) {
	        if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
	        	String thisTagText = parser.getName();
	        	if (thisTagText.equals("weight")){
	        		weight = (float)Double.parseDouble(parser.nextText());
	        	}

	        	else if (thisTagText.equals("repetitions")){
	        		// Truncates: "10.7" gives 10 repetitions, while "0.5" gives 0 and the set is
	        		// dropped.
	        		reps = (int)Double.parseDouble(parser.nextText());
	        	}
	        }
	        
	        else if (eventType == XmlPullParser.END_TAG) {
	        	if(parser.getName().equals("set")){
	        		break;
	        	}
	        }
	        eventType = parser.next();
	    }
	    
	    Set result = null;
	    
	    if (reps > 0){
	    	result = new Set(weight, reps);
	    }
	    
	    return result;
	}
}
