package com.bralevo.middle.frontend.multidomain.entity;

/**
 * The multi-domain request has no parameters: it is sent as an empty data object.
 */
public class MultiDomainRequestData {
}
