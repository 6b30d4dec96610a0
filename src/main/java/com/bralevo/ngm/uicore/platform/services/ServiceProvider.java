package com.bralevo.ngm.uicore.platform.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The services the host platform offers to the game, looked up by their interface.
 */
public class ServiceProvider {

    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    protected <T> void addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
    }

    /**
     * Null when the platform offers no such service.
     */
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }
}
