package org.json;

/**
 * Stand-in for an obfuscated JSON array: org.json.JSONArray, with g(i), e(i) and a() as
 * getString, getJSONObject and length.
 */
public class a_2 extends JSONArray {

    public a_2(String json) throws JSONException {
        super(json);
    }

    public String g(int index) throws JSONException {
        return getString(index);
    }

    public JSONObject e(int index) throws JSONException {
        return getJSONObject(index);
    }

    public int a() {
        return length();
    }
}
