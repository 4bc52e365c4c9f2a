package com.melneto.appdeck;

import org.json.JSONObject;

/**
 * Wraps a JSON object read from a JsonArrayReader.
 */
public class JsonObjectReader {

    JSONObject object;

    JsonObjectReader(JSONObject _object)
    {
        object = _object;
    }
}
