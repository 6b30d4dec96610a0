package com.bralevo.core.messages.api;

/**
 * Maps message ids to the classes that incoming JSON lines are read into.
 */
public interface ITypeResolver {

    /**
     * Registers a message class under its id. A later class with the same id replaces the earlier
     * one.
     */
    void addType(Class<? extends IMessage> type) throws Exception;

    /**
     * The class registered for the id, or null.
     */
    Class<? extends IMessage> resolve(int id);
}
