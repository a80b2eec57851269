/*
 * Turns a progress-badge-award XML document into a ProgressBadgeAward holding a badge link and an
 * award timestamp. importFromXml finds the first progress-badge-award start tag and passes the
 * parser on to importFromInnerXml. That method gathers the timestamp, the local-time-offset and
 * the href of the link whose rel is progress-badge, stopping at the award's end tag. Exceptions
 * are logged and give null.
 */
package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.ProgressBadgeAward;

import java.io.IOException;

import org.joda.time.DateTime;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgressBadgeAwardXmlParser extends PrevaXmlParser {

    public ProgressBadgeAward importFromXml(String xml) {

        ProgressBadgeAward result = null;

        try {

            XmlPullParser parser = this.createXmlPullParser(xml);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String thisTagText = parser.getName();
                    if (thisTagText.equals("progress-badge-award")){
                        result = importFromInnerXml(parser);
                        break;
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception ex) {
            Log.e("ProgressBadgeAwardXmlParser", ex.toString());
        }

        return result;
    }

    public ProgressBadgeAward importFromInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        String badgeLink = null;
        String timestampString = null;
        String localTimeOffsetString = null;

        int eventType = parser.next();

        // Depth is not tracked, so matching elements anywhere inside the award are read, with
        // later ones overwriting earlier ones.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG){
                String thisTagText = parser.getName();
                if (thisTagText.equals("timestamp")){
                    timestampString = parser.nextText();

                } else if (thisTagText.equals("local-time-offset")) {
                    localTimeOffsetString = parser.nextText();

                } else if (thisTagText.equals("link")) {
                    String rel = parser.getAttributeValue("", "rel");

                    if (rel != null) {
                        if (rel.equals("progress-badge")) {
                            // A link with this rel but no href leaves badgeLink null, which later
                            // suppresses the award.
                            badgeLink = parser.getAttributeValue("", "href");
                        }
                    }
                }
            }

            else if (eventType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("progress-badge-award")){
                    break;
                }
            }

            eventType = parser.next();
        }

        ProgressBadgeAward result = null;
        // Parsing happens only once all three strings are present, so a missing piece returns null
        // instead of throwing. The offset string is used as a Joda time-zone ID, so the timestamp
        // keeps its UTC instant but carries that zone.
        if (badgeLink != null && timestampString != null && localTimeOffsetString != null) {
            DateTime timestamp = this.parseTimestamp(timestampString, localTimeOffsetString);
            result = new ProgressBadgeAward(badgeLink, timestamp);
        }

        return result;
    }
}
