/*
 * toJSONObject runs an Android pull parser over the text and hands each top-level element to
 * readElement, which recurses into children and returns either a JsonObject or a bare value;
 * stringToValue decides whether text becomes a number. Results are merged with accumulate, which
 * turns repeated names into arrays. Parser and reader errors come out as IllegalArgumentException.
 */
package com.tencent.zebra.util.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * XML text to JSON. Each element becomes a key of its parent; elements that repeat become an
 * array; attributes become keys; the text of an element with nothing else is its value, else it
 * goes under "content"; an empty element is "". Values that read as numbers become Integer, Long
 * or Double, the rest stay strings.
 */
public final class XML {

    private XML() {
    }

    public static JsonObject toJSONObject(String xml) {
        XmlPullParser parser = Xml.newPullParser();
        JsonObject root = new JsonObject();
        try {
            parser.setInput(new StringReader(xml));
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    // The name is taken before readElement moves the parser, which consumes
                    // through the matching end tag, so only root-level start tags reach this loop:
                    // "<a><b>1</b><b>x</b></a>" gives {"a":{"b":[1,"x"]}}.
                    root.accumulate(name, readElement(parser));
                }
            }
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException(e.getMessage());
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
        return root;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        JsonObject obj = new JsonObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Attributes go in first, so a child element with the same name joins them into an
            // array.
            obj.accumulate(parser.getAttributeName(i), stringToValue(parser.getAttributeValue(i)));
        }
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                obj.accumulate(name, readElement(parser));
            } else if (type == XmlPullParser.TEXT) {
                // All text pieces are joined before trimming, including those between children:
                // "<a>x<b/>y</a>" has content "xy".
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                // Without this check the loop would keep waiting for an END_TAG that never comes.
                throw new XmlPullParserException("unclosed element");
            }
        }
        String content = text.toString().trim();
        if (obj.length() == 0) {
            // "<a/>" gives "", "<a> 7 </a>" gives Integer 7, and "<a k="2">hi</a>" gives
            // {"k":2,"content":"hi"}.
            return content.length() == 0 ? "" : stringToValue(content);
        }
        if (content.length() > 0) {
            obj.accumulate("content", stringToValue(content));
        }
        return obj;
    }

    /** "12" gives Integer 12, "1.5" Double 1.5; "007", "1e3" or "abc" stay strings. */
    static Object stringToValue(String s) {
        if (s.length() == 0) {
            return s;
        }
        char c = s.charAt(0);
        // A cheap exit before the regex tests: only a digit or '-' can start a number, so "+1"
        // stays text.
        if ((c < '0' || c > '9') && c != '-') {
            return s;
        }
        try {
            if (s.matches("-?(0|[1-9][0-9]*)")) {
                long value = Long.parseLong(s);
                // The value fits in an int when the cast doesn't change it: 3000000000 casts to
                // -1294967296, so it stays a Long.
                if (value == (int) value) {
                    return Integer.valueOf((int) value);
                }
                return Long.valueOf(value);
            }
            if (s.matches("-?(0|[1-9][0-9]*)\\.[0-9]+")) {
                return Double.valueOf(s);
            }
        } catch (NumberFormatException e) {
            // too long for a long: kept as text
        }
        return s;
    }
}
