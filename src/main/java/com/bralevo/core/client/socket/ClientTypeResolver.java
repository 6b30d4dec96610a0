package com.bralevo.core.client.socket;

import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.ITypeResolver;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads a message class's id from its static ID field or, without one, from an instance made by
 * its no-argument constructor.
 */
public class ClientTypeResolver implements ITypeResolver {

    private final Map<Integer, Class<? extends IMessage>> types = new ConcurrentHashMap<>();

    @Override
    public void addType(Class<? extends IMessage> type) throws Exception {
        types.put(idOf(type), type);
    }

    @Override
    public Class<? extends IMessage> resolve(int id) {
        return types.get(id);
    }

    private static int idOf(Class<? extends IMessage> type) throws Exception {
        try {
            Field field = type.getDeclaredField("ID");
            if (Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                return ((Number) field.get(null)).intValue();
            }
        } catch (NoSuchFieldException e) {
            // no static id: ask an instance
        }
        Constructor<? extends IMessage> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance().getId();
    }
}
