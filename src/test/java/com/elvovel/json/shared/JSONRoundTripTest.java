/*
 * Parses a sample JSON text and reads typed values from it. The sample holds escaped quotes, a
 * long, a float, a boolean, a null and nested objects. Writing it back in compact form must give
 * the input text exactly. Pretty output uses the given indent string, and a text cut short throws
 * ParseException.
 */
package com.elvovel.json.shared;

import com.elvovel.json.shared.parser.JSONParserFactory;
import com.elvovel.json.shared.parser.ParseException;
import org.junit.Test;

import java.io.StringWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JSONRoundTripTest {

    @Test
    public void parseAndWriteBack() throws Exception {
        String text = "{\"name\":\"Ship \\\"A\\\"\",\"id\":12345678901,\"mass\":1.5,\"ok\":true,\"tags\":[\"x\",null,{\"n\":-2}]}";
        JSONObject json = (JSONObject) JSONParserFactory.getParser().parse(text);

        assertEquals("Ship \"A\"", json.getString("name"));
        // 12345678901 is more than the int maximum of 2147483647, so it has to come back as a
        // long.
        assertEquals(12345678901L, json.getLong("id"));
        assertEquals(1.5f, json.getFloat("mass"), 0f);
        assertEquals(true, json.getBoolean("ok"));
        assertEquals(3, json.getInt("missing", 3));
        assertNull(json.getStringOrNull("missing"));
        // Whole numbers come back as Long, even inside arrays.
        assertEquals(Long.valueOf(-2), ((JSONObject) json.getJSONArray("tags").get(2)).get("n"));
        // An exact match means key order and escapes survive the round trip.
        assertEquals(text, json.toJSONString());

        StringWriter pretty = new StringWriter();
        json.getJSONArray("tags").writeJSONString(pretty, "  ");
        // Nested levels add one more indent each, and pretty output puts a space after the colon.
        assertEquals("[\n  \"x\",\n  null,\n  {\n    \"n\": -2\n  }\n]", pretty.toString());
    }

    @Test(expected = ParseException.class)
    public void malformedTextFails() throws Exception {
        JSONParserFactory.getParser().parse("{\"a\":");
    }
}
