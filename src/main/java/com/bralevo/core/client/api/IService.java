package com.bralevo.core.client.api;

/**
 * A gateway service: an interface whose methods send the request named by their @RequestPOJO.
 * Its replies arrive as events.
 */
public interface IService {
}
