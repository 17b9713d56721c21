package com.sydanex.framework.serializer;

/**
 * 序列化接口.
 */
public interface FrameworkSerializer {

    /**
     * 将对象序列化成字节码.
     *
     * @param source 源对象
     * @return 序列化后的字节码
     */
    byte[] serialize(Object source);

    /**
     * 将字节码反序列化成对象.
     *
     * @param source 字节码
     * @return 反序列化后的对象
     */
    Object deserialize(byte[] source);

    /**
     * 将字节码反序列化成指定对象.
     *
     * @param source 字节码
     * @param clazz  指定对象
     * @return 反序列化后的对象
     */
    <T> T deserialize(byte[] source, Class<T> clazz);

    /**
     * 将对象序列化成字符串.
     *
     * @param source  源对象
     * @param charset 字符集
     * @return 序列化后的字符串
     */
    String serialize2String(Object source, String charset);

    /**
     * 将字符串反序列化成对象.
     *
     * @param source  字符串
     * @param charset 字符集
     * @return 反序列化后的对象
     */
    Object deserializeFromString(String source, String charset);

    /**
     * 将字符串反序列化成指定对象.
     *
     * @param source  字符串
     * @param charset 字符集
     * @param clazz   指定对象
     * @return 反序列化后的对象
     */
    <T> T deserializeFromString(String source, String charset, Class<T> clazz);

}
