/*
 * Posts a performed strength workout as a performed-strength-workout XML document. getRequestBody
 * writes activity, a local-time-offset and a sets list through helpers sharing one serializer.
 * There is no timestamp element, and the offset comes from the device clock when the body is
 * built, not from the workout. Each entry of the workout's set array becomes one set element with
 * its weight in pounds and its repetitions. Only 201 Created is success; 400, 401 or 403, and
 * other codes map to BAD_REQUEST, INVALID_ACCESS_TOKEN and UNSPECIFIED.
 */
package com.pelvidor.api.requests;

import android.util.Xml;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedStrengthWorkout;
import com.pelvidor.api.Set;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class CreatePerformedStrengthWorkoutRequest extends PrevaRequest {
	private final AccessToken m_accessToken;
	private final PerformedStrengthWorkout m_workout;
	private final String m_serverUrl;

	public CreatePerformedStrengthWorkoutRequest(
			PerformedStrengthWorkout workout,
			String serverUrl, AccessToken accessToken) {
		m_workout = workout;
		m_serverUrl = serverUrl;
		m_accessToken = accessToken;
	}

	@Override
	protected String getServerUrl() {
		return m_serverUrl;
	}

	@Override
	protected String getRequestBody() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "performed-strength-workout");
            addActivityNode(xmlSerializer);
			addTimestampNodes(xmlSerializer);
			addSetNodes(xmlSerializer);
			xmlSerializer.endTag("", "performed-strength-workout");
			xmlSerializer.endDocument();
		} catch (Exception e) {
			// On a serializer failure the stack trace is printed and the text written so far is
			// returned.
			e.printStackTrace();
		}

		return writer.toString();
	}

	private void addActivityNode(XmlSerializer xmlSerializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		xmlSerializer.startTag("", "activity");
		xmlSerializer.text(m_workout.getType().toString());
		xmlSerializer.endTag("", "activity");
	}

	private void addTimestampNodes(XmlSerializer xmlSerializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Calendar.getInstance uses the default zone and the current time, so the offset reflects
		// daylight saving at the moment of sending.
		Calendar cal = Calendar.getInstance();
	    // "Z" formats the offset without a colon, such as "+0530"; the replacement then inserts
	    // one before the last two digits, giving "+05:30".
	    SimpleDateFormat sdf = new SimpleDateFormat("Z", Locale.US);
	    // Result format: "-07:00"
	    String timeOffset = sdf.format(cal.getTime()).replaceAll("(\\d\\d)$", ":$1");
		
		xmlSerializer.startTag("", "local-time-offset");
		xmlSerializer.text(timeOffset);
		xmlSerializer.endTag("", "local-time-offset");
	}

	private void addSetNodes(XmlSerializer xmlSerializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		xmlSerializer.startTag("", "sets");
		// An empty set array still produces an empty sets element.
		Set[] setArray = m_workout.getSets();

		for (int i = 0; i < setArray.length; ++i) {
            xmlSerializer.startTag("", "set");
            
            xmlSerializer.startTag("", "weight");
            xmlSerializer.attribute(null, "unit", "pounds");
            // Locale.US keeps '.' as the decimal separator and %.2f pads to two places, so a
            // weight of 135 becomes "135.00".
            String weightString = String.format(Locale.US, "%.2f", setArray[i]
                    .getWeight());
            xmlSerializer.text(weightString);
            xmlSerializer.endTag("", "weight");
            
            xmlSerializer.startTag("", "repetitions");
            xmlSerializer.text(Integer.toString(setArray[i].getReps()));
            xmlSerializer.endTag("", "repetitions");
            
            xmlSerializer.endTag("", "set");
        }
        
		xmlSerializer.endTag("", "sets");
	}

	@Override
	protected Map<String, String> getAdditionalHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("Authorization", "Bearer "
				+ m_accessToken.getAccessToken());
		headers.put("Accept", "application/xml");
		headers.put("Content-Type", "application/xml");

		return headers;
	}

	@Override
	protected boolean handleServerResponse(int httpResponseCode,
			String responseBody) {
		boolean success = false;

		// Only 201 is success; every other status leaves success false with an error code set.
		if (httpResponseCode == HttpURLConnection.HTTP_CREATED) {
			success = true;
		} else if (httpResponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			setErrorCode(ErrorCode.BAD_REQUEST);
		} else if (httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED
				|| httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
		} else {
			setErrorCode(ErrorCode.UNSPECIFIED);
		}
		
		return success;
	}
}
