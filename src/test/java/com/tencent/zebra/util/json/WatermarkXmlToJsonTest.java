/*
 * Checks XML.toJSONObject on a small watermark file, and the JsonArray and JsonObject wrappers.
 * The converted tree is serialised and re-parsed with org.json's JSONTokener, so the asserts see
 * what a reader of the JSON text sees. That means integers, doubles and booleans where values
 * parse as such, repeated elements as arrays, and mixed text under content. Malformed XML is
 * refused with IllegalArgumentException.
 */
package com.tencent.zebra.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A watermark file (XML) becomes the JSON tree that the watermark parser reads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WatermarkXmlToJsonTest {

    private static final String FILE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<watermark title=\"Trip\" a_watermarkIDVersion=\"3\" snapPosition=\"true\">"
            + "<documentfont>fzlb</documentfont><documentfont>ygy</documentfont>"
            + "<bundlefont>lcd</bundlefont>"
            + "<frame x=\"10\" y=\"2.5\" w=\"-4\"/>"
            + "<text keyname=\"time\" defaultid=\"007\">Hello <!-- c --> world</text>"
            + "<moveType/>"
            + "</watermark>";

    @Test
    public void watermarkFileConvertsToTheParsersTree() throws Exception {
        // Going through toString and JSONTokener checks that the value kinds survive as JSON text,
        // not only in the returned object.
        String json = XML.toJSONObject(FILE).toString();
        JSONObject root = ((JSONObject) new JSONTokener(json).nextValue()).getJSONObject("watermark");

        assertEquals("Trip", root.optString("title"));
        // The attribute "3" comes back as the number 3, compared as an Integer.
        assertEquals(3, root.opt("a_watermarkIDVersion"));
        assertTrue(root.optBoolean("snapPosition"));

        // a repeated element is an array, a single one a plain value
        JSONArray fonts = (JSONArray) root.opt("documentfont");
        assertEquals("ygy", fonts.getString(1));
        assertEquals("lcd", root.opt("bundlefont"));

        // numbers keep their kind
        JSONObject frame = root.getJSONObject("frame");
        assertEquals(Integer.valueOf(10), frame.opt("x"));
        assertEquals(Double.valueOf(2.5), frame.opt("y"));
        assertEquals(Integer.valueOf(-4), frame.opt("w"));

        // text beside attributes goes under "content"; "007" is no number
        JSONObject text = root.getJSONObject("text");
        // The XML comment is dropped and the spaces on both sides of it are kept, giving two
        // spaces.
        assertEquals("Hello  world", text.getString("content"));
        // The leading zero keeps 007 a string, so the zeros are not lost to number conversion.
        assertEquals("007", text.get("defaultid"));
        // An empty element with no attributes becomes an empty string rather than an object.
        assertEquals("", root.get("moveType"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void brokenFileIsRefused() {
        // frame is never closed before </watermark>, a mismatched tag.
        XML.toJSONObject("<watermark><frame></watermark>");
    }

    @Test
    public void jsonArrayReadsObjectsWithoutCheckedExceptions() {
        // Constructor and get are called without try/catch; each element is a one-key object, so
        // keys().next() reads its only key.
        JsonArray terms = new JsonArray("[{\"20140105\":\"Minor Cold\"},{\"20140120\":\"Major Cold\"}]");
        assertEquals(2, terms.length());
        JsonObject second = (JsonObject) terms.get(1);
        assertEquals("20140120", second.keys().next());
        assertEquals("Major Cold", second.getString("20140120"));
    }
}
