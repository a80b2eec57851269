/*
 * Sends a create-account request for an Exerciser. getRequestBody writes the exerciser's fields,
 * the separately held password and the device's default locale into an exerciser-account XML
 * document, and getAdditionalHeaders adds a bearer token from the supplied AccessToken. On 201
 * Created, handleServerResponse imports the response XML back into the same Exerciser instance,
 * which getExerciser returns. Other status codes are mapped to an ErrorCode. For a 400, the body
 * is inspected with XPath for a duplicate email or rfid error.
 */
package com.pelvidor.api.requests;

import android.util.Log;
import android.util.Xml;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

public class CreateAccountRequest extends PrevaRequest {
	private static final String LOG_TAG = "CreateAccountRequest";
	
	private final AccessToken m_accessToken;
	private final Exerciser m_exerciser;
	private final String m_password;
	private final String m_serverUrl;

	public CreateAccountRequest(AccessToken accessToken, String serverUrl,
			String password, Exerciser exerciser) {
		m_accessToken = accessToken;
		m_serverUrl = serverUrl;
		m_password = password;
		m_exerciser = exerciser;
	}
	
	public Exerciser getExerciser() {
		return m_exerciser;
	}

	@Override
	protected String getServerUrl() {
		return m_serverUrl;
	}

	@Override
	protected String getRequestBody() {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		// If serialization throws, the stack trace is printed and whatever was already written to
		// the writer is returned, which can be an incomplete document.
		try {
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "exerciser-account");
			xmlSerializer.startTag("", "email");
			xmlSerializer.text(m_exerciser.getEmail());
			xmlSerializer.endTag("", "email");
			xmlSerializer.startTag("", "password");
			xmlSerializer.text(m_password);
			xmlSerializer.endTag("", "password");
			xmlSerializer.startTag("", "birthdate");
			xmlSerializer.text(m_exerciser.getPrevaFormattedBirthdate());
			xmlSerializer.endTag("", "birthdate");
			xmlSerializer.startTag("", "display-name");
			xmlSerializer.text(m_exerciser.getDisplayName());
			xmlSerializer.endTag("", "display-name");
			xmlSerializer.startTag("", "measurement-system");
			xmlSerializer.text(m_exerciser.getMeasurementSystem().toString());
			xmlSerializer.endTag("", "measurement-system");
			xmlSerializer.startTag("", "locale");
			// The locale is read from the device when the body is built, for example "en_US", not
			// from the Exerciser.
			xmlSerializer.text(Locale.getDefault().toString());
			xmlSerializer.endTag("", "locale");
			
			// The weight element is sent only when a weight is set; its value is in pounds with an
			// approx flag, so 180.5 approximate becomes text "180.5" with approx="true".
			if (m_exerciser.isWeightSet()) {
				xmlSerializer.startTag("", "weight");
				xmlSerializer.attribute("", "unit", "pounds");
				xmlSerializer.attribute("", "approx",
						Boolean.toString(m_exerciser.getWeightIsApproximate()));
				xmlSerializer.text(Double.toString(m_exerciser.getWeight()));
				xmlSerializer.endTag("", "weight");	
			}
			
			xmlSerializer.endTag("", "exerciser-account");
			xmlSerializer.endDocument();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return writer.toString();
	}

	@Override
	protected Map<String, String> getAdditionalHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();

		headers.put("Authorization", "Bearer " +
				m_accessToken.getAccessToken());
		headers.put("Accept", "application/xml");
		headers.put("Content-Type", "application/xml");

		return headers;
	}

	@Override
	protected boolean handleServerResponse(int httpResponseCode,
			String responseBody) {
		boolean success = false;

		if (httpResponseCode == HttpURLConnection.HTTP_CREATED) {
			// The caller's Exerciser is filled in place, and success here does not depend on what
			// the import returns.
			m_exerciser.importFromXml(responseBody);
			success = true;
		} else {
			parseErrorResponse(httpResponseCode, responseBody);
		}
		
		return success;
	}

	private void parseErrorResponse(int httpResponseCode,
			String responseBody) {
		// Both 401 and 403 are reported as an invalid access token.
		if (httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED
				|| httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
			Log.e(LOG_TAG, "Invalid access token");
			setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
		} else if (httpResponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			parseErrorResponse400(responseBody);
		} else {
			setErrorCode(ErrorCode.UNSPECIFIED);
		}
	}
	
	private void parseErrorResponse400(String responseBody) {
		// UNSPECIFIED is set first, so a body that does not match, a code other than duplicate, or
		// any exception below leaves that code in place.
		setErrorCode(ErrorCode.UNSPECIFIED);
		
		try {
			InputSource inputSource = new InputSource(new StringReader(responseBody));
			XPath xPath = XPathFactory.newInstance().newXPath();
			XPathExpression xPathExpr = xPath.compile("/errors/error");
			NodeList nodes = (NodeList) xPathExpr.evaluate(inputSource, XPathConstants.NODESET);
			
			// Only the first error element counts; for example, <errors><error field="email"
			// code="duplicate"/></errors> gives EMAIL_ALREADY_EXISTS, and a duplicate on any other
			// field keeps UNSPECIFIED.
			if (nodes.getLength() > 0) {
				Node errorElement = nodes.item(0);
				NamedNodeMap attributes = errorElement.getAttributes();
				// getNamedItem returns null for a missing attribute, so an error element without
				// field or code throws here and ends in the catch with UNSPECIFIED.
				String fieldName = attributes.getNamedItem("field").getNodeValue();
				String attributeValue = attributes.getNamedItem("code").getNodeValue();
				
				if (attributeValue.equals("duplicate")) {
					if (fieldName.equals("email")) {
						setErrorCode(ErrorCode.EMAIL_ALREADY_EXISTS);
					} else if (fieldName.equals("rfid")) {
						setErrorCode(ErrorCode.RFID_ALREADY_EXISTS);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
