/*
 * Contract for supplying the client, device and licensee values that network requests carry; each
 * getter returns one value, and getTokenInfo looks up a TokenInfo by the token name it is given.
 */
package com.bralevo.middle.network;

import com.bralevo.middle.model.config.TokenInfo;

/**
 * The client description and licensee values sent with gateway and PAS requests.
 */
public interface NetworkConfiguration {

    String getPassAddress();

    String getCasinoName();

    String getClientType();

    String getClientPlatform();

    String getLanguage();

    TokenInfo getTokenInfo(String tokenName);

    String getResponseType();

    String getClientVersion();

    String getOsVersion();

    String getDeliveryPlatform();

    String getDeviceBrowser();

    String getOsName();

    String getDeviceType();

    String getMultiDialogSupport();

    String getMode();

    String getDeviceId();

    String getDeviceFamily();
}
