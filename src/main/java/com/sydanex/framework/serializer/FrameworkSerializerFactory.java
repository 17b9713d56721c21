/*
 * Creates and caches one serializer instance per serializer class, so repeated lookups for the
 * same class return the same object. Lookups are synchronized on the class, so the shared map is
 * read and filled by one thread at a time. A class that cannot be instantiated through its
 * no-argument constructor is logged and yields null, and nothing is cached for it, so the next
 * call tries again.
 */
package com.sydanex.framework.serializer;

import com.sydanex.framework.core.log.Logger;
import com.sydanex.framework.core.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 序列化的工厂，负责创建序列化实例.
 */
public class FrameworkSerializerFactory {

    private static Logger logger = LoggerFactory.getLogger(FrameworkSerializerFactory.class);

    /**
     * 序列器的实例.
     */
    private static Map<Class<? extends FrameworkSerializer>, FrameworkSerializer> frameworkSerializerHolder =
            new HashMap<Class<? extends FrameworkSerializer>, FrameworkSerializer>(0);

    /**
     * 根据序列化类获取序列化实例
     *
     * @param clzz 序列化类
     * @return 序列化实例
     */
    public static synchronized FrameworkSerializer getSerializer(Class<? extends FrameworkSerializer> clzz) {

        // A null class returns null before the map is touched.
        if (clzz == null) {
            return null;
        } else if (frameworkSerializerHolder == null) {
            frameworkSerializerHolder = new HashMap<Class<? extends FrameworkSerializer>, FrameworkSerializer>(0);
        }

        FrameworkSerializer serializer = frameworkSerializerHolder.get(clzz);
        if (serializer == null) {
            try {
                serializer = clzz.newInstance();
            } catch (Exception e) {
                logger.error("{}创建实例失败:{}", clzz.getName(), e.getMessage());
            }

            // Only a successfully created instance is stored.
            if (serializer != null) {
                frameworkSerializerHolder.put(clzz, serializer);
            }
        }
        return serializer;
    }
}
