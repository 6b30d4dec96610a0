/*
 * Request message describing which URLs are wanted and for what client: a list of URL type names
 * plus casino, brand, platform, client type, language and referrer strings. All seven fields are
 * set through setters, and none is read back here.
 */
package com.bralevo.casino.gateway.game.messages;

import com.bralevo.casino.common.types.game.MessagesEnumCasino;
import com.bralevo.core.messages.api.RequestMessage;
import java.util.List;

public class GetURLsRequest extends RequestMessage {
    public static final int ID = MessagesEnumCasino.CasinoGetURLsRequest.getId();

    private List<String> urlTypes;
    private String casinoName;
    private String brandName;
    private String clientPlatform;
    private String clientType;
    private String languageCode;
    private String cReferrer;

    public GetURLsRequest() {
        super(ID);
    }

    /**
     * Stores the caller's list itself rather than a copy, so changes the caller makes afterwards
     * are seen by this request.
     */
    public void setUrlTypes(List<String> urlTypes) {
        this.urlTypes = urlTypes;
    }

    public void setCasinoName(String casinoName) {
        this.casinoName = casinoName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setClientPlatform(String clientPlatform) {
        this.clientPlatform = clientPlatform;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setCReferrer(String cReferrer) {
        this.cReferrer = cReferrer;
    }
}
