/*
 * Mutable state for the current user: names, login flag, terms version reference, VIP level,
 * advertiser, player info data, a token map, balance info and the login credentials. setLoggedIn
 * and setLoggedOut flip the login flag, and logging out also drops the names and swaps in empty
 * credentials. Balance values passed to setKriseBalance are pushed to subscribers through an
 * RxJava subject rather than stored.
 */
package com.bralevo.unified.commons.model;

import com.bralevo.middle.ums.message.data.GetPlayerInfoData;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    private String firstName;
    private String lastName;
    private boolean isLoggedIn;
    private String tcVersionReference;
    private String vipLevel;
    private String advertiser;
    private GetPlayerInfoData playerInfoData;
    /**
     * A PublishSubject keeps no value: only observers subscribed when setKriseBalance runs receive
     * it, and later subscribers see only later updates.
     */
    private Subject<Long> kriseBalanceSubject = PublishSubject.create();

    private Map<String, String> tokens = new HashMap<>();

    private BalanceInfo balanceInfo = new BalanceInfo();

    private LoginCredentials loginCredentials = new LoginCredentials();

    public LoginCredentials getLoginCredentials() {
        return loginCredentials;
    }

    public String getTcVersionReference() {
        return tcVersionReference;
    }

    public void setTcVersionReference(String tcVersionReference) {
        this.tcVersionReference = tcVersionReference;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public Map<String, String> getTokens() {
        return tokens;
    }

    /**
     * Stores the given map reference itself; a null argument makes getTokens return null.
     */
    public void setTokens(Map<String, String> tokens) {
        this.tokens = tokens;
    }

    public BalanceInfo getBalanceInfo() {
        return balanceInfo;
    }

    public boolean isLoggedIn() {
        return isLoggedIn;
    }

    public void setLoggedIn() {
        isLoggedIn = true;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    /**
     * Only the flag, names and credentials change; tokens, balance info, VIP level and the other
     * fields keep their values. Callers holding the old LoginCredentials still see its contents,
     * because a new object is assigned instead of calling reset().
     */
    public void setLoggedOut() {
        this.isLoggedIn = false;
        this.firstName = null;
        this.lastName = null;
        loginCredentials = new LoginCredentials();
    }

    public void setPlayerInfoData(GetPlayerInfoData playerInfoData) {
        this.playerInfoData = playerInfoData;
    }

    public GetPlayerInfoData getPlayerInfoData() {
        return playerInfoData;
    }

    public Subject<Long> getKriseBalanceSubject() {
        return kriseBalanceSubject;
    }

    public void setKriseBalance(long balance) {
        kriseBalanceSubject.onNext(balance);
    }

}
