/*
 * Static shortcuts that send every call to the cached JacksonSerializer from the factory, with
 * null or empty input short-circuited for the byte forms and UTF-8 fixed for the string forms.
 */
package com.sydanex.framework.serializer.jackson;

import com.sydanex.framework.serializer.FrameworkSerializer;
import com.sydanex.framework.serializer.FrameworkSerializerFactory;

public class JacksonSerializerUtil {

    /**
     * After the first successful creation, each call returns the same cached instance through the
     * synchronized factory lookup.
     */
    private static FrameworkSerializer getSerializer() {
        return FrameworkSerializerFactory.getSerializer(JacksonSerializer.class);
    }

    public static byte[] serialize(Object source) {
        if (source == null) {
            return null;
        }

        return getSerializer().serialize(source);
    }

    public static Object deserialize(byte[] source) {
        // A null or zero-length array returns null without reaching the serializer.
        if (source == null || source.length == 0) {
            return null;
        }
        return getSerializer().deserialize(source);
    }

    public static <T> T deserialize(byte[] source, Class<T> clazz) {
        if (source == null || source.length == 0) {
            return null;
        }
        return getSerializer().deserialize(source, clazz);
    }

    /**
     * The string forms do no null check of their own; the source is passed through unchanged with
     * the charset name "UTF-8".
     */
    public static String serialize2Utf8String(Object source) {
        return getSerializer().serialize2String(source, "UTF-8");
    }

    public static Object deserializeFromUtf8String(String source) {
        return getSerializer().deserializeFromString(source, "UTF-8");
    }

    public static <T> T deserializeFromUtf8String(String source, Class<T> clazz) {
        return getSerializer().deserializeFromString(source, "UTF-8", clazz);
    }

}
