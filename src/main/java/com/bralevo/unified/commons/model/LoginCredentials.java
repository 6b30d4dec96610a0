/*
 * Mutable holder for one session's login data: login name, password, several tokens, user
 * identifiers, currency, login time and a map of extra named tokens. Values are only stored and
 * returned; nothing here validates, parses or derives them. reset() empties the holder so the same
 * instance can be reused for another login.
 */
package com.bralevo.unified.commons.model;

import java.util.HashMap;
import java.util.Map;

public class LoginCredentials {

    private String loginName;
    private String password;
    private String passToken;
    private String umsToken;
    private String secretKey;
    private String userName;
    private String userHashId;
    private String currencyId;
    private String casinoAuthToken;
    private String umsAuthToken;
    /**
     * Extra tokens keyed by name; putting an existing name replaces its token, and a name never
     * added reads back as null.
     */
    private Map<String, String> customTokens = new HashMap<>();

    private String externalToken;

    /**
     * Kept as the string it was given; no parsing or format check happens here.
     */
    private String loginTime;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassToken() {
        return passToken;
    }

    public void setPassToken(String passToken) {
        this.passToken = passToken;
    }

    public String getUmsToken() {
        return umsToken;
    }

    public void setUmsToken(String umsToken) {
        this.umsToken = umsToken;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserHashId(String userHashId) {
        this.userHashId = userHashId;
    }

    public String getUserHashId() {
        return userHashId;
    }

    public String getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(String currencyId) {
        this.currencyId = currencyId;
    }

    public String getCasinoAuthToken() {
        return casinoAuthToken;
    }

    public void setCasinoAuthToken(String casinoAuthToken) {
        this.casinoAuthToken = casinoAuthToken;
    }

    public String getUmsAuthToken() {
        return umsAuthToken;
    }

    public void setUmsAuthToken(String umsAuthToken) {
        this.umsAuthToken = umsAuthToken;
    }

    public void addCustomToken(String name, String token) {
        this.customTokens.put(name, token);
    }

    /**
     * Merges the given map into the existing tokens, overwriting tokens whose names already exist;
     * a null map throws NullPointerException from HashMap.putAll.
     */
    public void addCustomTokens(Map<String, String> customTokens) {
        this.customTokens.putAll(customTokens);
    }

    public String getCustomToken(String name) {
        return customTokens.get(name);
    }

    public String getExternalToken() {
        return externalToken;
    }

    public void setExternalToken(String externalToken) {
        this.externalToken = externalToken;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Clears every field to null and empties the custom token map, except externalToken, which
     * keeps its value across reset. The map object itself stays in place, so later addCustomToken
     * calls write into the same map.
     */
    public void reset() {
        this.loginName = null;
        this.password = null;
        this.passToken = null;
        this.umsToken = null;
        this.secretKey = null;
        this.casinoAuthToken = null;
        this.umsAuthToken = null;
        this.userName = null;
        this.userHashId = null;
        this.currencyId = null;
        this.loginTime = null;
        this.customTokens.clear();
    }
}
