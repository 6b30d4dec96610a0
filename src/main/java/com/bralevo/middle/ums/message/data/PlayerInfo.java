/*
 * Maps each player attribute to a numeric code, a text name and an accessor that reads the
 * matching field of a GetPlayerInfoData. Each of the thirty-two constants overrides all three
 * abstract methods, so a caller can loop over values() and get a code, name and value for every
 * attribute of one data object. allCodes collects every code in declaration order. The codes
 * follow no order of their own, and the names are mostly lower case keys that can differ from the
 * serialized names in GetPlayerInfoData, such as firstname against firstName.
 */
package com.bralevo.middle.ums.message.data;

import com.bralevo.unified.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * getName is a separate method, not Enum.name(), which is final: USER_NAME.name() gives USER_NAME,
 * while USER_NAME.getName() gives userName.
 */
public enum PlayerInfo {

    /**
     * Its name, userName, differs in case from the username JSON key of the field it reads, so the
     * two strings cannot stand in for each other.
     */
    USER_NAME {
        @Override
        public int getCode() {
            return 2;
        }
        @Override
        public String getName() {
            return "userName";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.username;
        }
    },
    /**
     * The names firstname and lastname are all lower case, while GetPlayerInfoData serializes
     * these fields as firstName and lastName.
     */
    FIRST_NAME {
        @Override
        public int getCode() {
            return 21;
        }
        @Override
        public String getName() {
            return "firstname";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.firstName;
        }
    },
    LAST_NAME {
        @Override
        public int getCode() {
            return 24;
        }
        @Override
        public String getName() {
            return "lastname";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.lastName;
        }
    },
    TITLE {
        @Override
        public int getCode() {
            return 30;
        }
        @Override
        public String getName() {
            return "title";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.title;
        }
    },
    SEX {
        @Override
        public int getCode() {
            return 28;
        }
        @Override
        public String getName() {
            return "sex";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.sex;
        }
    },
    /**
     * 164 is the largest code here; codes range from 1 to 164 with gaps, so they do not count
     * positions in any list.
     */
    ACTIVE_ID_TOKEN {
        @Override
        public int getCode() {
            return 164;
        }
        @Override
        public String getName() {
            return "activeIdToken";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.activeIdToken;
        }
    },
    COUNTRY_CODE {
        @Override
        public int getCode() {
            return 8;
        }
        @Override
        public String getName() {
            return "countrycode";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.countryCode;
        }
    },
    CITY {
        @Override
        public int getCode() {
            return 7;
        }
        @Override
        public String getName() {
            return "city";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.city;
        }
    },
    BIRTH_DATE {
        @Override
        public int getCode() {
            return 4;
        }
        @Override
        public String getName() {
            return "birthdate";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.birthDate;
        }
    },
    /**
     * CASINO_NAME has code 1 but is declared tenth, so allCodes places it at index 9 of the list.
     */
    CASINO_NAME {
        @Override
        public int getCode() {
            return 1;
        }
        @Override
        public String getName() {
            return "casinoName";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.casinoName;
        }
    },
    VIP_LEVEL {
        @Override
        public int getCode() {
            return 31;
        }
        @Override
        public String getName() {
            return "viplevel";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.vipLevel;
        }
    },
    CURRENCY {
        @Override
        public int getCode() {
            return 10;
        }
        @Override
        public String getName() {
            return "currency";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.currency;
        }
    },
    ADVERTISER {
        @Override
        public int getCode() {
            return 35;
        }
        @Override
        public String getName() {
            return "advertiser";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.advertiser;
        }
    },
    CLIENT_TYPE {
        @Override
        public int getCode() {
            return 37;
        }
        @Override
        public String getName() {
            return "clienttype";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.clientType;
        }
    },
    /**
     * Flag-like values such as frozen, nobonus and suspended come back as the raw strings held in
     * GetPlayerInfoData, not as booleans.
     */
    FROZEN {
        @Override
        public int getCode() {
            return 89;
        }
        @Override
        public String getName() {
            return "frozen";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.frozen;
        }
    },
    NO_BONUS {
        @Override
        public int getCode() {
            return 25;
        }
        @Override
        public String getName() {
            return "nobonus";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.noBonus;
        }
    },
    /**
     * The name signupDate keeps the camel case of its JSON key, while most other names here are
     * all lower case.
     */
    SIGNUP_DATE {
        @Override
        public int getCode() {
            return 46;
        }
        @Override
        public String getName() {
            return "signupDate";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.signupDate;
        }
    },
    SUSPENDED {
        @Override
        public int getCode() {
            return 104;
        }
        @Override
        public String getName() {
            return "suspended";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.suspended;
        }
    },
    WANT_MAIL {
        @Override
        public int getCode() {
            return 32;
        }
        @Override
        public String getName() {
            return "wantmail";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.wantMail;
        }
    },
    BANNER_ID {
        @Override
        public int getCode() {
            return 36;
        }
        @Override
        public String getName() {
            return "bannerid";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.bannerId;
        }
    },
    /**
     * This is the only constant whose source field is not a String, so its accessor converts the
     * Integer and guards against failure.
     */
    IS_INTERNAL_PLAYER {
        @Override
        public int getCode() {
            return 103;
        }
        @Override
        public String getName() {
            return "isInternalPlayer";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            // The result starts as null, so both a null isInternalPlayer and a caught exception
            // end in a null result.
            String returnValue = null;
            // The catch takes any Exception, including the NullPointerException from a null data
            // argument, so that case gives a logged exception and a null result instead of a
            // thrown one.
            try {
                // String.valueOf(Object) is the overload chosen for an Integer, so a null
                // isInternalPlayer is returned as null rather than passed to it.
                returnValue = data.isInternalPlayer == null ? null : String.valueOf(data.isInternalPlayer);
            } catch (Exception e) {
                Logger.e(e);
            }
            // For an isInternalPlayer of 1 the result is "1"; for a null value it is null.
            return returnValue;
        }
    },
    LANGUAGE {
        @Override
        public int getCode() {
            return 39;
        }
        @Override
        public String getName() {
            return "language";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.language;
        }
    },
    MARK_EMAIL_VERIFIED {
        @Override
        public int getCode() {
            return 115;
        }
        @Override
        public String getName() {
            return "markEmailVerified";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.markEmailVerified;
        }
    },
    TC_VERSION {
        @Override
        public int getCode() {
            return 86;
        }
        @Override
        public String getName() {
            return "tcVersion";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.tcVersion;
        }
    },
    /**
     * The custom constants use the contiguous codes 11 to 18, and their names match their JSON
     * keys exactly.
     */
    CUSTOM01 {
        @Override
        public int getCode() {
            return 11;
        }
        @Override
        public String getName() {
            return "custom01";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom01;
        }
    },
    CUSTOM02 {
        @Override
        public int getCode() {
            return 12;
        }
        @Override
        public String getName() {
            return "custom02";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom02;
        }
    },
    CUSTOM03 {
        @Override
        public int getCode() {
            return 13;
        }
        @Override
        public String getName() {
            return "custom03";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom03;
        }
    },
    CUSTOM04 {
        @Override
        public int getCode() {
            return 14;
        }
        @Override
        public String getName() {
            return "custom04";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom04;
        }
    },
    CUSTOM05 {
        @Override
        public int getCode() {
            return 15;
        }
        @Override
        public String getName() {
            return "custom05";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom05;
        }
    },
    CUSTOM06 {
        @Override
        public int getCode() {
            return 16;
        }
        @Override
        public String getName() {
            return "custom06";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom06;
        }
    },
    CUSTOM07 {
        @Override
        public int getCode() {
            return 17;
        }
        @Override
        public String getName() {
            return "custom07";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom07;
        }
    },
    CUSTOM08 {
        @Override
        public int getCode() {
            return 18;
        }
        @Override
        public String getName() {
            return "custom08";
        }
        @Override
        public String getValue(GetPlayerInfoData data) {
            return data.custom08;
        }
    };

    /**
     * Every constant must override all three abstract methods; a new constant without a body for
     * any of them does not compile.
     */
    public abstract int getCode();
    /**
     * Names are plain strings with no uniqueness check, though no two constants here share one.
     */
    public abstract String getName();
    /**
     * Returns the raw field value, which is null when the JSON lacked that key.
     */
    public abstract String getValue(GetPlayerInfoData data);

    /**
     * Builds a new list on each call, so a caller may change it without affecting later results;
     * with the current constants it holds 32 codes, beginning 2, 21, 24, 30, 28, 164.
     */
    public static List<Integer> allCodes() {
        // values() returns the constants in declaration order, and that order sets the order of
        // the returned codes.
        PlayerInfo[] playerInfos = PlayerInfo.values();
        // The list is sized to the constant count, so it does not grow while being filled.
        List<Integer> infoList = new ArrayList<>(playerInfos.length);
        for (PlayerInfo playerInfo : playerInfos) {
            // Each code is boxed to an Integer as it is added; no check rejects duplicate codes,
            // though the 32 present are all distinct.
            int code = playerInfo.getCode();
            infoList.add(code);
        }
        return infoList;
    }
}
