/*
 * Shared base for the XML parsers: builds a non-namespace-aware pull parser over a string and
 * parses the service's timestamp and date formats with fixed Joda formatters.
 */
package com.pelvidor.api.parsers;

import android.util.Log;

import java.io.StringReader;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PrevaXmlParser {

    private static final DateTimeFormatter UtcTimestampFormatter;
    private static final DateTimeFormatter LocalDateFormatter;

    static {
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // The quoted 'Z' is a literal, so input must end in Z, and withZoneUTC makes the parsed
        // DateTime UTC; the US locale keeps parsing independent of the device default.
        UtcTimestampFormatter = format.withLocale(Locale.US).withZoneUTC();

        format = DateTimeFormat.forPattern("yyyy-MM-dd");
        LocalDateFormatter = format.withLocale(Locale.US);
    }

    protected XmlPullParser createXmlPullParser(String xml) {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(false);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
        } catch (Exception e) {
            // On failure this logs and returns null; subclass callers then fail on first use, and
            // their own catch returns null.
            Log.e("PrevaXmlParser", e.toString());
        }
        return parser;
    }

    protected DateTime parseTimestamp(String timestamp) {
        return UtcTimestampFormatter.parseDateTime(timestamp);
    }

    protected DateTime parseTimestamp(String timestamp, String timezoneIdentifier) {
        DateTime dateTime = parseTimestamp(timestamp);
        DateTimeZone timezone = DateTimeZone.forID(timezoneIdentifier);
        // withZone keeps the instant and only changes the zone fields, so 12:00 UTC in a zone five
        // hours behind reads as 07:00.
        dateTime = dateTime.withZone(timezone);

        return dateTime;
    }

    protected LocalDate parseLocalDate(String localDate) {
        return LocalDateFormatter.parseLocalDate(localDate);
    }
}
