/*
 * Wraps a JSONArray so that its reads catch JSONException: string reads fall back to a default and
 * object reads to null.
 */
package com.melneto.appdeck;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayReader {

    JSONArray array;

    JsonArrayReader(JSONArray _array)
    {
        array = _array;
    }

    String getString(int index)
    {
        // The fallback is the empty string, so a stored "" and an unreadable index look alike.
        return (getStringOrDefault(index, ""));
    }

    String getStringOrDefault(int index, String defaultValue)
    {
        try {
            // An index out of range lands in the catch, prints the stack trace, and yields
            // defaultValue.
            return (array.getString(index));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (defaultValue);
    }

    JsonObjectReader getObject(int index)
    {
        try {
            return (new JsonObjectReader(array.getJSONObject(index)));
        } catch (JSONException e) {
            // no object at this index
        }
        return (null);
    }

    int length()
    {
        return (array.length());
    }

}
