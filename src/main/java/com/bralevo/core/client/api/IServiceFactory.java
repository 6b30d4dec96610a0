/*
 * Supplies the implementation of a service interface to a network manager.
 */
package com.bralevo.core.client.api;

public interface IServiceFactory {

    <T extends IService> T getServiceImplementation(Class<T> serviceClass);
}
