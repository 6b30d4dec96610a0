/*
 * Payload holding the player's nickname.
 */
package com.bralevo.system.common.types.api.security.authentication;

import java.io.Serializable;

public class NicknameInfo implements Serializable {
    private String nickname;

    /**
     * Null when no nickname was filled in.
     */
    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "NicknameInfo [nickname=" + nickname + "]";
    }
}
