/*
 * Unit tests of the two type adapter factories registered on one Gson. A null list or map in the
 * JSON comes back empty, while a present one keeps its entries but is unmodifiable, so adding to
 * it throws UnsupportedOperationException.
 */
package com.twitter.sdk.android.core.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class GsonFactoriesTest {

    static class Holder {
        List<String> list;
        Map<String, String> map;
    }

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new UnmodifiableListAdapterFactory())
            .registerTypeAdapterFactory(new UnmodifiableMapAdapterFactory())
            .create();

    @Test
    public void nullListAndMapBecomeEmpty() {
        Holder h = gson.fromJson("{\"list\":null,\"map\":null}", Holder.class);
        assertTrue(h.list.isEmpty());
        assertTrue(h.map.isEmpty());
    }

    @Test(expected = UnsupportedOperationException.class)
    public void presentListIsUnmodifiable() {
        Holder h = gson.fromJson("{\"list\":[\"a\"]}", Holder.class);
        assertEquals("a", h.list.get(0));
        // The expected exception must come from this add; if the get above fails, it throws
        // AssertionError instead and the test fails.
        h.list.add("b");
    }

    @Test(expected = UnsupportedOperationException.class)
    public void presentMapIsUnmodifiable() {
        Holder h = gson.fromJson("{\"map\":{\"k\":\"v\"}}", Holder.class);
        assertEquals("v", h.map.get("k"));
        h.map.put("x", "y");
    }

    @Test
    public void emailKeyFillsField() {
        d user = gson.fromJson("{\"email\":\"a@b.c\"}", d.class);
        assertEquals("a@b.c", user.a);
    }
}
