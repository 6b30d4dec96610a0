/*
 * Turns service interfaces into objects that send requests. The factory built here keeps one proxy
 * per interface in a shared map and registers the interface's message types with the connector's
 * resolver before the first proxy exists, so replies can be resolved. Each proxy's ServiceHandler
 * turns every call into a fresh request object and writes it to the same connector.
 */
package com.bralevo.core.client.services.proxy;

import com.bralevo.core.client.api.AbstractNetworkManager;
import com.bralevo.core.client.api.IConnector;
import com.bralevo.core.client.api.IService;
import com.bralevo.core.client.api.IServiceFactory;
import com.bralevo.core.client.api.annotations.BindToMethod;
import com.bralevo.core.client.api.annotations.RequestPOJO;
import com.bralevo.core.client.api.annotations.ResolverTypes;
import com.bralevo.core.messages.api.IMessage;
import com.bralevo.core.messages.api.RequestMessage;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Network manager whose services are dynamic proxies: a call to a @RequestPOJO method builds that
 * request, passes each argument to the setter its @BindToMethod names, and writes the request to
 * the connector. A service's @ResolverTypes are added to the resolver when it is first asked for.
 */
public abstract class DynamicProxyNetworkManager extends AbstractNetworkManager {

    public DynamicProxyNetworkManager(IConnector connector) {
        super(connector);
    }

    @Override
    protected IServiceFactory createServiceFactory(final IConnector connector) {
        return new IServiceFactory() {
            // Keyed by service interface, so every later call for the same interface returns the
            // same proxy.
            private final Map<Class, Object> services = new ConcurrentHashMap<>();

            @SuppressWarnings("unchecked")
            @Override
            public <T extends IService> T getServiceImplementation(Class<T> serviceClass) {
                Object service = services.get(serviceClass);
                if (service == null) {
                    // Registration runs before the proxy is stored. If it throws, nothing is
                    // cached, and the next call for that interface tries again.
                    registerTypes(connector, serviceClass);
                    service = Proxy.newProxyInstance(serviceClass.getClassLoader(), new Class[]{serviceClass},
                            new ServiceHandler(connector));
                    services.put(serviceClass, service);
                }
                // The cast holds because each entry is a proxy built for exactly the interface it
                // is stored under.
                return (T) service;
            }
        };
    }

    private static void registerTypes(IConnector connector, Class<?> serviceClass) {
        ResolverTypes types = serviceClass.getAnnotation(ResolverTypes.class);
        if (types == null) {
            return;
        }
        for (Class<? extends IMessage> type : types.messages()) {
            try {
                connector.getResolver().addType(type);
            } catch (Exception e) {
                throw new RuntimeException("Failed to resolve type " + type, e);
            }
        }
    }

    private static class ServiceHandler implements InvocationHandler {
        private final IConnector connector;

        ServiceHandler(IConnector connector) {
            this.connector = connector;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Object methods are not requests. equals compares identity with the proxy, and the
            // others, such as hashCode and toString, run on this handler instead.
            if (method.getDeclaringClass() == Object.class) {
                if (method.getName().equals("equals")) {
                    return proxy == args[0];
                }
                return method.invoke(this, args);
            }
            RequestPOJO pojo = method.getAnnotation(RequestPOJO.class);
            if (pojo == null) {
                throw new UnsupportedOperationException(method + " has no @RequestPOJO");
            }
            // Every call builds a new request through its no-argument constructor, which may be
            // non-public because of setAccessible. A request class without such a constructor
            // makes the call throw NoSuchMethodException.
            Constructor<? extends RequestMessage> constructor = pojo.value().getDeclaredConstructor();
            constructor.setAccessible(true);
            RequestMessage request = constructor.newInstance();
            Annotation[][] parameterAnnotations = method.getParameterAnnotations();
            // Parameters without @BindToMethod are ignored, and parameter i is matched to args[i].
            for (int i = 0; i < parameterAnnotations.length; i++) {
                for (Annotation annotation : parameterAnnotations[i]) {
                    if (annotation instanceof BindToMethod) {
                        bind(request, ((BindToMethod) annotation).value(), args[i]);
                    }
                }
            }
            // Any reply arrives later as an event, so the call itself returns null.
            connector.write(request);
            return null;
        }

        /**
         * Uses the first public one-argument method with the given name from getMethods, inherited
         * ones included. A null meant for a primitive setter is skipped, so the field keeps its
         * default: for example, null bound to setRealMode(int) leaves realMode at 0. A name that
         * matches nothing throws NoSuchMethodException naming the class and the setter.
         */
        private static void bind(RequestMessage request, String setterName, Object value) throws Exception {
            for (Method setter : request.getClass().getMethods()) {
                if (setter.getName().equals(setterName) && setter.getParameterTypes().length == 1) {
                    if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                        return;
                    }
                    setter.invoke(request, value);
                    return;
                }
            }
            throw new NoSuchMethodException(request.getClass().getName() + "." + setterName);
        }
    }
}
