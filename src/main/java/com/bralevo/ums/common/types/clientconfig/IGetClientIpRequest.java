package com.bralevo.ums.common.types.clientconfig;

/**
 * Asks the gateway where the client's IP address is.
 */
public interface IGetClientIpRequest {

    String getCorrelationId();
}
