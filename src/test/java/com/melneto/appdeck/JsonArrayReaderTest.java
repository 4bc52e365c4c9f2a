/*
 * Checks that JsonArrayReader answers out-of-range or wrong-typed entries with fallbacks: an empty
 * string, the given default, or null.
 */
package com.melneto.appdeck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JsonArrayReaderTest {

    @Test
    public void missingOrWrongEntriesGiveFallbacks() throws Exception {
        JsonArrayReader reader = new JsonArrayReader(new org.json.JSONArray("[\"s\",{\"k\":1}]"));
        assertEquals(2, reader.length());
        assertEquals("s", reader.getString(0));
        // Index 5 lies past the end of this two-entry array.
        assertEquals("", reader.getString(5));
        assertEquals("dflt", reader.getStringOrDefault(5, "dflt"));
        assertNull(reader.getObject(0));
        assertEquals(1, reader.getObject(1).object.getInt("k"));
    }
}
