/*
 * Declares conversion between text and Java objects, single or in lists, plus asynchronous
 * serialization that reports through two callbacks: one receives the serialized text and returns a
 * boolean, the other receives the text with a success flag. Only signatures are declared, so
 * behaviour depends on the implementing class.
 */
package com.fennera.tsu.parser;

import java.util.List;

public interface ObjectParser {

    interface ObjectSerializedListener {
        void onObjectSerialized( String serialized, boolean isSuccess );
    }

    interface ObjectSerializedInThreadListener {
        boolean onObjectInThreadSerialized( String serialized );
    }

    <T> T deserialize(final String text, Class<T> inType);

    <T> List<T> deserializeList(final String text, final Class<T> elementType);

    String serialize(final Object object);

    <T> String serializeList(final List<T> obj);

    void serializeAsync(final Object object,
                        final ObjectSerializedInThreadListener inThreadListener,
                        final ObjectSerializedListener listener);

    <T> void serializeListAsync(final List<T> list,
                                final ObjectSerializedInThreadListener inThreadListener,
                                final ObjectSerializedListener listener);
}
