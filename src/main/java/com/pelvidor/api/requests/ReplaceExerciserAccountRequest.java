/*
 * Supplies, as PrevaRequest overrides, the method, URL, headers, XML body and response handling
 * for replacing an exerciser account. getRequestBody serializes the Exerciser into one
 * exerciser-account element: five fields are written every time, and gender, height, weight and
 * BMI are added only when their isSet flag is true. handleServerResponse turns the HTTP status
 * into success or an ErrorCode. A 400 body is also searched with XPath, so a duplicate-email error
 * is reported as EMAIL_ALREADY_EXISTS rather than plain BAD_REQUEST.
 */
package com.pelvidor.api.requests;

import android.util.Xml;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;
import com.pelvidor.api.Exerciser;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * Replaces the signed-in exerciser's account with a PUT of the exerciser-account document. No
 * password is sent; the optional fields are sent only when set.
 */
public class ReplaceExerciserAccountRequest extends PrevaRequest {

    /**
     * Every element of the body comes from this object; only its getters and isSet flags are read.
     */
    private final Exerciser m_exerciser;
    /**
     * RequestFactory passes the signed-in exerciser's self link here, which is null when no
     * exerciser is loaded.
     */
    private final String m_serverUrl;
    /**
     * Supplies the bearer token for the Authorization header.
     */
    private final AccessToken m_accessToken;

    public ReplaceExerciserAccountRequest(Exerciser exerciser, String serverUrl, AccessToken accessToken) {
        m_exerciser = exerciser;
        m_serverUrl = serverUrl;
        m_accessToken = accessToken;
    }

    @Override
    protected RequestMethod getRequestMethod() {
        // PUT, because the body is a complete exerciser-account document that takes the place of
        // the stored one.
        return RequestMethod.PUT;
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
            // Writes an XML declaration with UTF-8 encoding and standalone set to yes.
            xmlSerializer.startDocument("UTF-8", true);
            // Every element uses the empty namespace, so no prefixes are written.
            xmlSerializer.startTag("", "exerciser-account");
            addElement(xmlSerializer, "email", m_exerciser.getEmail());
            addElement(xmlSerializer, "birthdate", m_exerciser.getPrevaFormattedBirthdate());
            addElement(xmlSerializer, "display-name", m_exerciser.getDisplayName());
            // The server receives the enum's toString() text.
            addElement(xmlSerializer, "measurement-system", m_exerciser.getMeasurementSystem().toString());
            addElement(xmlSerializer, "locale", m_exerciser.getLocale());

            // When gender is unset the element is left out, not sent empty.
            if (m_exerciser.isGenderSet()) {
                addElement(xmlSerializer, "gender", m_exerciser.getGender());
            }
            // The validator has already required inches and pounds.
            if (m_exerciser.isHeightSet()) {
                xmlSerializer.startTag("", "height");
                xmlSerializer.attribute("", "unit", "inches");
                // Double.toString gives forms such as 70.0, or 1.0E7 for values of ten million and
                // above.
                xmlSerializer.text(Double.toString(m_exerciser.getHeight()));
                xmlSerializer.endTag("", "height");
            }
            if (m_exerciser.isWeightSet()) {
                xmlSerializer.startTag("", "weight");
                xmlSerializer.attribute("", "unit", "pounds");
                // Every weight element carries approx as the text true or false.
                xmlSerializer.attribute("", "approx",
                        Boolean.toString(m_exerciser.getWeightIsApproximate()));
                xmlSerializer.text(Double.toString(m_exerciser.getWeight()));
                xmlSerializer.endTag("", "weight");
            }
            if (m_exerciser.isBmiSet()) {
                // BMI is a bare number with no unit attribute, unlike height and weight.
                addElement(xmlSerializer, "bmi", Double.toString(m_exerciser.getBmi()));
            }

            xmlSerializer.endTag("", "exerciser-account");
            // endDocument flushes the serializer into the StringWriter, so toString below sees the
            // whole text.
            xmlSerializer.endDocument();
        } catch (Exception e) {
            // A serializer failure is only printed, and whatever was written before it is still
            // returned.
            e.printStackTrace();
        }

        return writer.toString();
    }

    @Override
    protected Map<String, String> getAdditionalHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // The token string is read when the headers are built, not when the request is
        // constructed.
        headers.put("Authorization", "Bearer " + m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        // Content-Type is set here and not in RetrieveFitnessProgressRequest, because this request
        // sends a body.
        headers.put("Content-Type", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int httpResponseCode, String responseBody) {
        boolean success = false;

        // Both 200 and 204 count as success, and the response body is not read.
        if (httpResponseCode == HttpURLConnection.HTTP_OK
                || httpResponseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            success = true;
        } else if (httpResponseCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || httpResponseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // 401 and 403 are reported the same way, as a token the server refused.
            setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
        } else if (httpResponseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            parseErrorResponse400(responseBody);
        } else {
            // Any other status, such as 404 or 500, becomes UNSPECIFIED.
            setErrorCode(ErrorCode.UNSPECIFIED);
        }

        return success;
    }

    /**
     * Writes an open tag, the text and a close tag; the serializer escapes characters such as <
     * and & in the text.
     */
    private void addElement(XmlSerializer xmlSerializer, String name, String text) throws Exception {
        xmlSerializer.startTag("", name);
        xmlSerializer.text(text);
        xmlSerializer.endTag("", name);
    }

    private void parseErrorResponse400(String responseBody) {
        // This is set first, so it stays in place when parsing fails or no matching error is
        // found.
        setErrorCode(ErrorCode.BAD_REQUEST);

        try {
            InputSource inputSource = new InputSource(new StringReader(responseBody));
            // The path starts at the root, so a body whose root element is not errors gives an
            // empty node set; a body that is not XML throws and is caught below.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath()
                    .evaluate("/errors/error", inputSource, XPathConstants.NODESET);

            // Only the first error is examined; a duplicate email is the one the app shows.
            if (nodes.getLength() > 0) {
                // getNamedItem returns null for a missing attribute; the exception that follows is
                // caught below, which leaves BAD_REQUEST.
                NamedNodeMap attributes = nodes.item(0).getAttributes();
                // Both attributes must match: a field of email with a code of invalid stays
                // BAD_REQUEST.
                if ("email".equals(attributes.getNamedItem("field").getNodeValue())
                        && "duplicate".equals(attributes.getNamedItem("code").getNodeValue())) {
                    setErrorCode(ErrorCode.EMAIL_ALREADY_EXISTS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
