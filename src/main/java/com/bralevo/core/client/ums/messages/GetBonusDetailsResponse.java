/*
 * Reply to a GetBonusDetailsRequest whose data is a BonusDetailsInfo, registered under its
 * MessagesEnum id.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.casino.common.types.game.response.BonusDetailsInfo;
import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetBonusDetailsResponse extends DataResponseMessage<BonusDetailsInfo> {
    public static final int ID = MessagesEnum.UMSGW_GetBonusDetailsResponse.getId();

    public GetBonusDetailsResponse() {
        super(ID);
    }
}
