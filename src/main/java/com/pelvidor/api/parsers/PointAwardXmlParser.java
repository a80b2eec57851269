/*
 * Turns a point-award XML document into a PointAward. importFromXml walks the pull events to the
 * first point-award start tag and hands over the parser, still on that tag, to importFromInnerXml.
 * That method reads the type attribute, then collects points, date and the workout link until the
 * matching end tag. Any exception, including a failed number or date parse, is logged and yields
 * null.
 */
package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.PointAward;
import com.pelvidor.api.PointAwardType;

import java.io.IOException;

import org.joda.time.LocalDate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PointAwardXmlParser extends PrevaXmlParser {

    public PointAward importFromXml(String xml) {
        PointAward award = null;

        try{
            XmlPullParser parser = this.createXmlPullParser(xml);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag

                    String thisTagText = parser.getName();
                    if (thisTagText.equals("point-award")) {
                        award = this.importFromInnerXml(parser);
                        break;
                    }
                }
                eventType = parser.next();
            }
        }catch(Exception e){
            Log.e("PointAwardXmlParser", e.toString());
        }
        return award;
    }

    public PointAward importFromInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        PointAwardType awardType = null;
        LocalDate date = null;
        // -1 marks points as not found, so the final check can tell a missing points element from
        // an award of 0 points.
        int points = -1;
        // Empty, or null from a link without href, means there is no workout link, which selects
        // the shorter constructor.
        String workoutLink = "";

        // Read before next() because attributes belong to the start tag the parser is on, so the
        // caller must pass the parser positioned on the point-award start tag.
        String typeVal = parser.getAttributeValue("", "type");
        if (typeVal != null) {
            awardType = PointAwardType.fromXmlAttributeValue(typeVal);
        }
        int eventType = parser.next();

        // Depth is not tracked, so points, date or link elements nested at any level inside the
        // award are picked up, with later ones overwriting earlier ones.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG){ // starting a new XML tag
                // each of the cases below take the parser to the next tag and return the value of that tag
                String thisTagText = parser.getName();
                if (thisTagText.equals("points")) {
                    // The text is parsed as a double and truncated toward zero, so 12.9 gives 12
                    // points.
                    points = (int)Double.parseDouble(parser.nextText());
                }else if (thisTagText.equals("date")) {
                    date = parseLocalDate(parser.nextText());
                }else if (thisTagText.equals("link")) {

                    String rel = parser.getAttributeValue("", "rel");
                    if (rel != null) {
                        if (rel.equals("workout")) {
                            workoutLink = parser.getAttributeValue("", "href");
                        }
                    }
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("point-award")){
                    break;
                }
            }
            eventType = parser.next();
        }

        PointAward result = null;
        // All three parts are required; if any is missing, null is returned rather than a partial
        // award.
        if (awardType != null && date != null && points >= 0) {
            if (workoutLink == null || workoutLink.isEmpty()) {
                result = new PointAward(awardType, points, date);
            } else {
                result = new PointAward(awardType, points, date, workoutLink);
            }
        }

        return result;
    }
}
