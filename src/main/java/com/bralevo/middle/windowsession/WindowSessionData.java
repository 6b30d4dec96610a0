/*
 * Holds a window session's identity and subscription lists, produced by Builder. Each setter
 * stores its value and returns the builder for chaining, and createData copies the current fields
 * into a new WindowSessionData. Lists are kept by reference, so changing a list after createData
 * changes what the built object returns.
 */
package com.bralevo.middle.windowsession;

import java.util.List;

/**
 * What a window session subscribes to on the UMS side: the balance, action, player data and bonus
 * event kinds the server should push while the session lives. Built with the Builder; unset lists
 * stay null and are sent as absent.
 */
public class WindowSessionData {

    private final String sessionId;
    private final String name;
    private final String gameType;
    private final List<String> subBalanceTypes;
    private final List<String> subActionTypes;
    private final List<Integer> subRequestedPlayerData;
    private final List<String> subBonusEvents;

    /**
     * Reads the builder's fields at construction time; later setter calls on the same builder do
     * not affect this object but can be used to build another one.
     */
    private WindowSessionData(Builder builder) {
        this.sessionId = builder.sessionId;
        this.name = builder.name;
        this.gameType = builder.gameType;
        this.subBalanceTypes = builder.subBalanceTypes;
        this.subActionTypes = builder.subActionTypes;
        this.subRequestedPlayerData = builder.subRequestedPlayerData;
        this.subBonusEvents = builder.subBonusEvents;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getGameType() {
        return gameType;
    }

    public List<String> getSubBalanceTypes() {
        return subBalanceTypes;
    }

    public List<String> getSubActionTypes() {
        return subActionTypes;
    }

    public List<Integer> getSubRequestedPlayerData() {
        return subRequestedPlayerData;
    }

    public List<String> getSubBonusEvents() {
        return subBonusEvents;
    }

    /**
     * A builder can be reused: createData may be called repeatedly, each time producing a new
     * object from the values set so far, and unset fields stay null.
     */
    public static class Builder {

        private String sessionId;
        private String name;
        private String gameType;
        private List<String> subBalanceTypes;
        private List<String> subActionTypes;
        private List<Integer> subRequestedPlayerData;
        private List<String> subBonusEvents;

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setGameType(String gameType) {
            this.gameType = gameType;
            return this;
        }

        public Builder setSubBalanceTypes(List<String> subBalanceTypes) {
            this.subBalanceTypes = subBalanceTypes;
            return this;
        }

        public Builder setSubActionTypes(List<String> subActionTypes) {
            this.subActionTypes = subActionTypes;
            return this;
        }

        /**
         * Player data kinds are requested by integer id, unlike the other subscription lists,
         * which hold strings.
         */
        public Builder setSubRequestedPlayerData(List<Integer> subRequestedPlayerData) {
            this.subRequestedPlayerData = subRequestedPlayerData;
            return this;
        }

        public Builder setSubBonusEvents(List<String> subBonusEvents) {
            this.subBonusEvents = subBonusEvents;
            return this;
        }

        /**
         * No field is required or validated here; an empty builder yields an object whose every
         * getter returns null.
         */
        public WindowSessionData createData() {
            return new WindowSessionData(this);
        }
    }
}
