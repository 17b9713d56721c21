/*
 * Turns objects into JSON bytes that carry their own type, so they can be read back without naming
 * a class. Null and strings are written as plain JSON; anything else is wrapped as a two-element
 * array of class name and value tree. Reading unwraps that array when its first element loads as a
 * class assignable to the requested type, and otherwise maps the whole tree to that type. The
 * string variants only convert between bytes and text in the given charset.
 */
package com.sydanex.framework.serializer.jackson;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sydanex.framework.serializer.FrameworkSerializer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.springframework.util.ClassUtils;

/**
 * 基于jackson的序列化实现，反序列化时无需指定类型：字符串写为JSON字符串，其他对象写为[类名, 值]，
 * 值内部的非final类型带有@class等类型信息.
 */
public class JacksonSerializer implements FrameworkSerializer {

    private final ObjectMapper mapper = new ObjectMapper();

    public JacksonSerializer() {
        // Values of non-final types get a type id as a property, so fields declared as Object or
        // as an interface come back as their concrete classes.
        mapper.enableDefaultTyping(ObjectMapper.DefaultTyping.NON_FINAL, JsonTypeInfo.As.PROPERTY);
        // Properties the target class lacks are ignored instead of failing the read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public byte[] serialize(Object source) {
        try {
            if (source == null || source instanceof String) {
                return mapper.writeValueAsBytes(source);
            }
            return mapper.writeValueAsBytes(
                    mapper.createArrayNode().add(source.getClass().getName()).add(mapper.valueToTree(source)));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Object deserialize(byte[] source) {
        return deserialize(source, Object.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T deserialize(byte[] source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        try {
            JsonNode node = mapper.readTree(source);
            // A plain JSON array can pass this check too: ["a","b"] has two elements and a textual
            // first one, but "a" fails to load as a class, so the whole array is then mapped to
            // the requested type.
            if (node.isArray() && node.size() == 2 && node.get(0).isTextual()) {
                Class<?> valueClass = null;
                try {
                    valueClass = ClassUtils.forName(node.get(0).asText(), JacksonSerializer.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    // 不是[类名, 值]形式，按普通JSON数组处理
                }
                // With the default Object.class, any loaded class passes; a narrower requested
                // type skips the unwrapping when the stored class is not a subtype of it.
                if (valueClass != null && clazz.isAssignableFrom(valueClass)) {
                    return (T) mapper.treeToValue(node.get(1), valueClass);
                }
            }
            return mapper.treeToValue(node, clazz);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String serialize2String(Object source, String charset) {
        try {
            return new String(serialize(source), charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Object deserializeFromString(String source, String charset) {
        return deserializeFromString(source, charset, Object.class);
    }

    @Override
    public <T> T deserializeFromString(String source, String charset, Class<T> clazz) {
        try {
            return deserialize(source == null ? null : source.getBytes(charset), clazz);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
