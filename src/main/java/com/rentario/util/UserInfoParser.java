package com.rentario.util;

import java.io.IOException;
import java.io.InputStream;

import com.rentario.moduel.init.SourceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses user information data (UserID, SourceID, Version) from an xml stream.
 */
public class UserInfoParser {

    /**
     * Parses the data of the {@code inputStream}, and creates a {@code SourceInfo} to store them and returns it.
     *
     * @param inputStream parse this data <code>inputStream</code>
     * @return an instance of SourceInfo
     * @throws IOException if reading the stream fails
     */
    public static SourceInfo parseUserInfo(InputStream inputStream) throws IOException {

        SourceInfo info = new SourceInfo();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // The stream is decoded as UTF-8 whatever its declaration says.
            parser.setInput(inputStream, "UTF-8");

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (info == null) {
                        info = new SourceInfo();
                    }
                    String name = parser.getName();
                    // With namespaces on, getName gives the local name. A non-numeric value throws
                    // NumberFormatException, which is not caught here and reaches the caller.
                    if (name.equals("UserID")) {
                        info.userId = Integer.valueOf(readText(parser));
                    } else if (name.equals("SourceID")) {
                        info.sourceId = Integer.valueOf(readText(parser));
                    } else if (name.equals("Version")) {
                        info.version = Float.valueOf(readText(parser));
                        // Parsing stops at Version, so UserID and SourceID must come before it or
                        // they are never read.
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // parsing errors keep the values read so far
        }
        // Never null. Fields whose tags were absent keep SourceInfo's defaults.
        return info;
    }

    /**
     * Reads the text of the current tag and moves past its end tag.
     *
     * @param parser read from this parser
     * @return the text between the start and end tag
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        // nextText normally leaves the parser on the END_TAG. The check covers the case where it
        // does not, and the loop's next() then moves past the element.
        String result = parser.nextText();
        if (parser.getEventType() != XmlPullParser.END_TAG) {
            parser.nextTag();
        }
        return result;
    }

}
