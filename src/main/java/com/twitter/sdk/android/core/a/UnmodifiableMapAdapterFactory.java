/*
 * Wraps the adapter Gson would otherwise use for a type so that map values are never null after
 * reading. Writing goes straight to that adapter, and reading turns a null map into an empty one
 * and any other map into a read-only view.
 */
package com.twitter.sdk.android.core.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public class UnmodifiableMapAdapterFactory implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {

        // Passing this factory makes Gson skip it and return the next adapter, so the wrapper
        // never calls itself.
        final TypeAdapter delegate = gson.getDelegateAdapter(this, type);

        return new TypeAdapter<T>() {

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T map = (T) delegate.read(in);

                // Maps come back empty instead of null and cannot be modified
                if (Map.class.isAssignableFrom(type.getRawType())) {
                    if (map == null) {
                        return (T) Collections.emptyMap();
                    } else {
                        return (T) Collections.unmodifiableMap((Map<T, T>) map);
                    }
                }

                // Types that are not maps come back exactly as read, null included.
                return map;
            }
        };
    }
}
