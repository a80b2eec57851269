/*
 * Posts a performed cardio workout as a performed-cardio-workout XML document. getRequestBody
 * opens the root element and calls three helpers on the same serializer, in order, for activity,
 * the timestamp pair and the metrics totals; each helper writes only complete child elements and
 * relies on the root being open. Headers carry the bearer token and XML content types. Only 201
 * Created counts as success. A 400 maps to BAD_REQUEST, 401 or 403 to INVALID_ACCESS_TOKEN, and
 * anything else to UNSPECIFIED; the response body is never read.
 */
package com.pelvidor.api.requests;

import android.util.Xml;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.PerformedCardioWorkout;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.xmlpull.v1.XmlSerializer;

public class CreatePerformedCardioWorkoutRequest extends PrevaRequest {
	private final AccessToken m_accessToken;
	private final PerformedCardioWorkout m_workout;
	private final String m_serverUrl;

	public CreatePerformedCardioWorkoutRequest(PerformedCardioWorkout workout,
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
			xmlSerializer.startTag("", "performed-cardio-workout");
			addActivityNode(xmlSerializer);
			addTimestampNodes(xmlSerializer);
			addMetricsNode(xmlSerializer);
			xmlSerializer.endTag("", "performed-cardio-workout");
			xmlSerializer.endDocument();
		} catch (Exception e) {
			// A serializer failure is printed and the partly written text is still returned as the
			// body.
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
		// The workout's own time feeds both values so the UTC time and the offset describe the
		// same instant, also for a pending workout that is sent later.
		DateTime timestamp = m_workout.getTimestamp();
		// The Joda pattern "ZZ" prints the offset with a colon, such as "-07:00", from the
		// timestamp's own zone, before any conversion.
		String localTimeOffsetString = timestamp.toString("ZZ");
		
		// withZone keeps the instant and changes only the fields, so 14:30:00 at -07:00 is written
		// as 21:30:00Z; Locale.US keeps the digits ASCII.
		String utcTimestampString = timestamp.withZone(DateTimeZone.UTC).toString("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		
		xmlSerializer.startTag("", "timestamp");
		xmlSerializer.text(utcTimestampString);
		xmlSerializer.endTag("", "timestamp");
		
		xmlSerializer.startTag("", "local-time-offset");
		xmlSerializer.text(localTimeOffsetString);
		xmlSerializer.endTag("", "local-time-offset");
	}

	private void addMetricsNode(XmlSerializer xmlSerializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		xmlSerializer.startTag("", "metrics");
		xmlSerializer.startTag("", "totals");
		
		xmlSerializer.startTag("", "duration");
		xmlSerializer.attribute(null, "unit", "seconds");
		// Duration is sent as whole seconds and energy as whole kilocalories, both from int
		// getters.
		xmlSerializer.text(Integer.toString(m_workout.getDuration()));
		xmlSerializer.endTag("", "duration");
		
		xmlSerializer.startTag("", "distance");
		xmlSerializer.attribute(null, "unit", "miles");
		// Locale.US forces a '.' decimal separator and %.3f rounds to three places, so 3.10686
		// miles becomes "3.107".
		String distanceString = String.format(Locale.US, "%.3f", m_workout.getDistance());
		xmlSerializer.text(distanceString);
		xmlSerializer.endTag("", "distance");
		
		xmlSerializer.startTag("", "energy");
		xmlSerializer.attribute(null, "unit", "kilocalories");
		xmlSerializer.text(Integer.toString(m_workout.getCalories()));
		xmlSerializer.endTag("", "energy");
		
		xmlSerializer.endTag("", "totals");
		xmlSerializer.endTag("", "metrics");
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

		// Only 201 counts as success, so a 200 reply falls through to UNSPECIFIED.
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
