/*
 * Builds a ProgressBadge from progress-badge XML by feeding a ProgressBadge.ProgressBadgeBuilder.
 * importFromXml finds the first progress-badge start tag and passes the parser to
 * importFromInnerXml. That method reads the tag's id, hidden and locale attributes, then walks the
 * children until the matching end tag. It routes link and value elements to helpers and sends name
 * and description text straight to the builder. Any exception is logged by importFromXml, which
 * then returns null.
 */
package com.pelvidor.api.parsers;

import android.util.Log;

import com.pelvidor.api.BadgeMetric;
import com.pelvidor.api.ProgressBadge;
import com.pelvidor.api.UnitOfMeasure;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgressBadgeXmlParser extends PrevaXmlParser {

    public ProgressBadge importFromXml(String xml) {

        ProgressBadge result = null;

        try {

            XmlPullParser parser = this.createXmlPullParser(xml);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG){
                    String thisTagText = parser.getName();
                    if (thisTagText.equals("progress-badge")){
                        result = importFromInnerXml(parser);
                        break;
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception ex) {
            Log.e("ProgressBadgeXmlParser", ex.toString());
        }

        return result;
    }

    public ProgressBadge importFromInnerXml(XmlPullParser parser) throws XmlPullParserException, IOException {

        // Elements that never appear leave the builder untouched; whatever build() yields for them
        // is returned, with no completeness check here.
        ProgressBadge.ProgressBadgeBuilder progressBadgeBuilder = new ProgressBadge.ProgressBadgeBuilder();

        // retrieve progress-badge xml element attributes
        parseProgressBadgeNode(parser, progressBadgeBuilder);

        int eventType = parser.next();

        // Depth is not tracked, so link, name, description and value elements nested anywhere
        // inside the badge are handled the same as direct children.
        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {
                String thisTagText = parser.getName();

                if (thisTagText.equals("link")) {
                    parseLinkNode(parser, progressBadgeBuilder);

                } else if (thisTagText.equals("name")){
                    String name = parser.nextText();
                    progressBadgeBuilder.name(name);

                } else if (thisTagText.equals("description")){
                    String description = parser.nextText();
                    progressBadgeBuilder.description(description);

                } else if (thisTagText.equals("value")) {
                    parseValueNode(parser, progressBadgeBuilder);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                if(parser.getName().equals("progress-badge")){
                    break;
                }
            }
            eventType = parser.next();
        }

        return progressBadgeBuilder.build();
    }

    /**
     * Splits on underscore and uses at most the first two pieces: en gives language en, en_GB
     * gives en with country GB, and en_GB_x also gives en_GB. Locale.US survives only when the
     * split yields no pieces, as for a string of just underscores.
     */
    private Locale getLocaleFromString(String localeString) {
        Locale result = Locale.US;
        String[] localeComponents = localeString.split("_");
        if (localeComponents.length == 1) {
            result = new Locale(localeComponents[0]);
        } else if (localeComponents.length > 1) {
            result = new Locale(localeComponents[0], localeComponents[1]);
        }
        return result;
    }

    /**
     * Must run while the parser is still on the progress-badge start tag, which is why
     * importFromInnerXml calls it before next(); absent attributes leave the builder's settings as
     * they were.
     */
    private void parseProgressBadgeNode(XmlPullParser parser, ProgressBadge.ProgressBadgeBuilder builder) {

        // id attribute
        String idValue = parser.getAttributeValue("", "id");
        if (idValue != null) {
            builder.id(idValue);
        }

        // hidden attribute
        String hiddenValue = parser.getAttributeValue("", "hidden");
        if (hiddenValue != null) {
            // Only a case-insensitive true sets hidden, so TRUE counts as true and yes counts as
            // false.
            builder.hidden(hiddenValue.equalsIgnoreCase("true"));
        }

        // locale attribute
        String localeValue = parser.getAttributeValue("", "locale");
        if (localeValue != null) {
            builder.locale(this.getLocaleFromString(localeValue));
        }
    }

    private void parseLinkNode(XmlPullParser parser, ProgressBadge.ProgressBadgeBuilder builder) {

        // rel attribute
        String rel = parser.getAttributeValue("", "rel");
        // href attribute
        String href = parser.getAttributeValue("", "href");

        // Both attributes must be present, and a rel other than next, self or image is ignored.
        // The rel values are distinct, so at most one builder call runs.
        if (rel != null && href != null) {
            if (rel.equals("next")) {
                builder.nextLink(href);
            }
            if (rel.equals("self")) {
                builder.selfLink(href);
            }
            if (rel.equals("image")) {
                builder.imageLink(href);
            }
        }
    }

    /**
     * All attributes are read before nextText, which moves the parser off the start tag whose
     * attributes getAttributeValue reads. A non-numeric next, previous or element text throws
     * NumberFormatException to the caller.
     */
    private void parseValueNode(XmlPullParser parser, ProgressBadge.ProgressBadgeBuilder builder) throws NumberFormatException, XmlPullParserException, IOException {
        // metric attribute
        String metricString = parser.getAttributeValue("", "metric");
        if (metricString != null) {
            BadgeMetric metric = BadgeMetric.fromPrevaString(metricString);
            builder.metric(metric);
        }

        // unit attribute
        String unitString = parser.getAttributeValue("", "unit");
        if (unitString != null) {
            UnitOfMeasure unit = UnitOfMeasure.fromPrevaString(unitString);
            builder.unitOfMeasure(unit);
        }

        // next attribute
        String nextString = parser.getAttributeValue("", "next");
        if (nextString != null) {
            builder.nextValue(Double.parseDouble(nextString));
        }

        // previous attribute
        String previousString = parser.getAttributeValue("", "previous");
        if (previousString != null) {
            builder.previousValue(Double.parseDouble(previousString));
        }

        double value = Double.parseDouble(parser.nextText());
        builder.value(value);
    }
}
