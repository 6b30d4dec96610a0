/*
 * Request built by IAuthenticationService.startWindowSession. All seven fields are stored as
 * passed, with no copying or validation.
 */
package com.bralevo.ums.gateway.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;
import java.util.List;

/**
 * Opens a window session: the gateway then pushes the balance, action and bonus events the
 * session subscribes to.
 */
public class UMSGW_StartWindowSessionRequest extends RequestMessage {
    public static final int ID = MessagesEnum.UMSGW_StartWindowSessionRequest.getId();

    /**
     * Held as a String, unlike the Integer session id kept by AbstractUMSRequest; this class
     * extends RequestMessage directly.
     */
    private String sessionId;
    private String name;
    private String gameType;
    /**
     * The four sub lists are kept by reference, so changing a list after its setter runs changes
     * this request. A null list and an empty one remain distinct.
     */
    private List<String> subBalanceTypes;
    private List<String> subActionTypes;
    private List<Integer> subRequestedPlayerData;
    private List<String> subBonusEvents;

    public UMSGW_StartWindowSessionRequest() {
        super(ID);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public void setSubBalanceTypes(List<String> subBalanceTypes) {
        this.subBalanceTypes = subBalanceTypes;
    }

    public void setSubActionTypes(List<String> subActionTypes) {
        this.subActionTypes = subActionTypes;
    }

    public void setSubRequestedPlayerData(List<Integer> subRequestedPlayerData) {
        this.subRequestedPlayerData = subRequestedPlayerData;
    }

    public void setSubBonusEvents(List<String> subBonusEvents) {
        this.subBonusEvents = subBonusEvents;
    }
}
