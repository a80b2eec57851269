/*
 * Asks the server to start a password reset for an email address. It sends the email and a locale
 * as an XML document, authorized with a bearer token. Both 200 and 204 count as success, and 401
 * and 403 count as a bad access token. A 400 reply body is searched for a structured error, which
 * separates an unknown email from other bad requests.
 */
package com.pelvidor.api.requests;

import android.util.Xml;

import com.pelvidor.api.AccessToken;
import com.pelvidor.api.ErrorCode;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.HashMap;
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

public class PasswordResetRequest extends PrevaRequest {
    private final String m_email;
    private final String m_locale;
    private final String m_serverUrl;
    private final AccessToken m_accessToken;

    public PasswordResetRequest(String email, String locale, String serverUrl, AccessToken accessToken) {
        this.m_email = email;
        this.m_locale = locale;
        this.m_serverUrl = serverUrl;
        this.m_accessToken = accessToken;
    }

    @Override
    protected String getServerUrl() {
        return this.m_serverUrl;
    }

    @Override
    protected String getRequestBody() {
        // Builds a root password-reset-request element holding email, then locale. If
        // serialization throws, the exception is printed and the text written so far is returned.
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);

            xmlSerializer.startTag("", "password-reset-request");

            xmlSerializer.startTag("", "email");
            xmlSerializer.text(this.m_email);
            xmlSerializer.endTag("", "email");

            xmlSerializer.startTag("", "locale");
            xmlSerializer.text(this.m_locale);
            xmlSerializer.endTag("", "locale");

            xmlSerializer.endTag("", "password-reset-request");
            xmlSerializer.endDocument();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    @Override
    protected Map<String, String> getAdditionalHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + this.m_accessToken.getAccessToken());
        headers.put("Accept", "application/xml");
        headers.put("Content-Type", "application/xml");
        return headers;
    }

    @Override
    protected boolean handleServerResponse(int responseCode, String responseBody) {
        boolean result = false;

        // 204 No Content is accepted alongside 200, and neither reply body is inspected.
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            result = true;
        } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            /* Invalid or expired access token */
            setErrorCode(ErrorCode.INVALID_ACCESS_TOKEN);
        } else if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            parseErrorResponse400(responseBody);
        } else {
            setErrorCode(ErrorCode.UNSPECIFIED);
        }

        return result;
    }

    private void parseErrorResponse400(String responseBody) {
        // Set first, so that any exit below still leaves UNSPECIFIED. That covers a parse failure,
        // an empty errors list and any other field and code pair.
        setErrorCode(ErrorCode.UNSPECIFIED);

        try {
            InputSource src = new InputSource(new StringReader(responseBody));
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Only the first error element under the root errors element is examined. For example,
            // an error with field email and code not-found yields EMAIL_NOT_FOUND, and any later
            // error elements are ignored.
            XPathExpression inputXPath = xpath.compile("/errors/error");
            NodeList nodeList = (NodeList) inputXPath.evaluate(src, XPathConstants.NODESET);
            if (nodeList.getLength() > 0) {
                Node error = nodeList.item(0);
                NamedNodeMap errorAttrs = error.getAttributes();
                // If either attribute is missing, getNamedItem returns null and the call on it
                // throws. The catch below then leaves UNSPECIFIED in place.
                String field = errorAttrs.getNamedItem("field").getNodeValue();
                String code = errorAttrs.getNamedItem("code").getNodeValue();

                if (field.equals("email") && code.equals("not-found")) {
                    setErrorCode(ErrorCode.EMAIL_NOT_FOUND);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
