/*
 * Builds a new weekly fitness goal as an XML document and sends it with a bearer token. When the
 * server answers 201, the held goal is replaced with the server's copy. PrevaRequest.execute takes
 * the URL, headers and body from the overrides here, then passes the status and reply text to
 * handleServerResponse. The goal field is the shared state: getRequestBody reads it, and
 * importWeeklyFitnessGoal overwrites it. So getWeeklyFitnessGoal returns the caller's goal until a
 * successful execute, and the server's goal after it.
 */
package com.pelvidor.api.requests;

import android.util.Xml;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.WeeklyFitnessGoal;
import com.pelvidor.api.parsers.WeeklyFitnessGoalXmlParser;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.xmlpull.v1.XmlSerializer;

public class CreateWeeklyFitnessGoalRequest extends PrevaRequest {
	/**
	 * Not final because handleServerResponse replaces it with the parsed server goal.
	 */
	private WeeklyFitnessGoal m_goal;
	private final String m_serverUrl;
	private final AccessToken m_accessToken;
	
	public CreateWeeklyFitnessGoalRequest(WeeklyFitnessGoal goal, String serverUrl, AccessToken accessToken) {
		this.m_goal = goal;
		this.m_serverUrl = serverUrl;
		this.m_accessToken = accessToken;
	}
	
	public WeeklyFitnessGoal getWeeklyFitnessGoal() {
		return this.m_goal;
	}

	@Override
	protected String getServerUrl() {
		return this.m_serverUrl;
	}

	@Override
	protected String getRequestBody() {
		// The children are written in this order: weekly-target, workout-target, focus, then
		// timestamp and local-time-offset. If the serializer or a goal getter throws, the
		// exception is printed and swallowed, and whatever text was written up to then is
		// returned.
		XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            
            xmlSerializer.startTag("", "weekly-fitness-goal");
            
            addWeeklyTargetNode(xmlSerializer);
            addWorkoutTargetNode(xmlSerializer);
            xmlSerializer.startTag("", "focus");
            xmlSerializer.text(m_goal.getFocusType().toPrevaString());
            xmlSerializer.endTag("", "focus");
            addTimestampNodes(xmlSerializer);
            
            xmlSerializer.endTag("", "weekly-fitness-goal");
            xmlSerializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
		return writer.toString();
	}
	
    private void addWeeklyTargetNode(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
        xmlSerializer.startTag("", "weekly-target");
		xmlSerializer.startTag("", "workouts");
		xmlSerializer.text(Integer.toString(m_goal.getNumberOfWorkouts()));
		xmlSerializer.endTag("", "workouts");	
        xmlSerializer.endTag("", "weekly-target");
    }
	
    /**
     * Goal type picks one child, and each child carries a unit attribute. A goal type other than
     * these three leaves workout-target empty.
     */
    private void addWorkoutTargetNode(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {
    	String valueString = "";
		xmlSerializer.startTag("", "workout-target");
		if(m_goal.getGoalType() == WeeklyFitnessGoal.GoalType.CALORIES) {
			double workoutTarget = m_goal.getWorkoutTarget();
			// Written without rounding, so a target of 250 kcal is sent as 250.0.
			valueString = Double.toString(workoutTarget);
			xmlSerializer.startTag("", "energy");
			xmlSerializer.attribute(null, "unit", "kilocalories");
			xmlSerializer.text(valueString);
			xmlSerializer.endTag("", "energy");
		} else if(m_goal.getGoalType() == WeeklyFitnessGoal.GoalType.DISTANCE) {
			double distance = m_goal.getWorkoutTarget();
			// Rounds to three decimals. For 3.14159, multiplying by 1000 gives 3141.59, which
			// rounds to 3142, and dividing the double by 1000 gives 3.142. The cast to double
			// before dividing keeps the fraction; long division would give 3.
			valueString = Double.toString((double)Math.round(distance*1000)/1000);
			xmlSerializer.startTag("", "distance");
			xmlSerializer.attribute(null, "unit", "miles");
			xmlSerializer.text(valueString);
			xmlSerializer.endTag("", "distance");
		} else if(m_goal.getGoalType() == WeeklyFitnessGoal.GoalType.DURATION) {
			// The cast truncates toward zero, so 1799.9 seconds is sent as 1799.
			valueString = Integer.toString((int)m_goal.getWorkoutTarget());
			xmlSerializer.startTag("", "duration");
			xmlSerializer.attribute(null, "unit", "seconds");
			xmlSerializer.text(valueString);
			xmlSerializer.endTag("", "duration");
		}		
        xmlSerializer.endTag("", "workout-target");
    }
    
    private void addTimestampNodes(XmlSerializer xmlSerializer) throws IllegalArgumentException, IllegalStateException, IOException {

        // Both strings come from this one instant, so the timestamp and the offset describe the
        // same moment. The offset uses the device's default zone, for example -05:00 for the ZZ
        // pattern.
        DateTime now = DateTime.now();

        // Local time offset
        String localTimeOffsetString = now.toString("ZZ");

        // UTC timestamp
        String utcTimestampString = now.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        
        // In the timestamp pattern, the quoted Z is literal text rather than a zone field. It is
        // correct only because the time was first moved to UTC.
        xmlSerializer.startTag("", "timestamp");
		xmlSerializer.text(utcTimestampString);
        xmlSerializer.endTag("", "timestamp");

        xmlSerializer.startTag("", "local-time-offset");
		xmlSerializer.text(localTimeOffsetString);
        xmlSerializer.endTag("", "local-time-offset");
    }

	@Override
	protected Map<String, String> getAdditionalHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + this.m_accessToken.getAccessToken());
		headers.put("Accept", "application/xml");
		headers.put("Content-Type", "application/xml");		
		return headers;
	}

	@Override
	protected boolean handleServerResponse(int responseCode, String responseBody) {
		boolean result = false;
		// Only 201 counts as success, so a 200 falls through to UNSPECIFIED. execute keeps any
		// error code set here, because it writes SUCCESS only when this method returns true.
		if(responseCode == HttpURLConnection.HTTP_CREATED) {
			/* Successfully created weekly fitness goal */
			result = true;
			importWeeklyFitnessGoal(responseBody);
		} else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			/* Invalid or expired access token */
			setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
		} else if(responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			/* Invalid resource  */
			setErrorCode(ErrorCode.INVALID_RESOURCE);
		} else if(responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			/* Bad request */
			setErrorCode(ErrorCode.BAD_REQUEST);
		} else {
			setErrorCode(ErrorCode.UNSPECIFIED);
		}
		return result;
	}
	
	/**
	 * When the parser returns null, an empty default goal is stored instead. So after a 201,
	 * getWeeklyFitnessGoal never returns null.
	 */
	private void importWeeklyFitnessGoal(String xml) {
		/* Import XML into a WeeklyFitnessGoal object */
		WeeklyFitnessGoalXmlParser xmlParser = new WeeklyFitnessGoalXmlParser();
		WeeklyFitnessGoal goal = xmlParser.importFromXml(xml);
		if(goal == null) {
			this.m_goal = new WeeklyFitnessGoal();
		} else {
			this.m_goal = goal;
		}
	}
}
