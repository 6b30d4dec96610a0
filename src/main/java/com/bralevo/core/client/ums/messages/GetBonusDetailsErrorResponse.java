/*
 * Error reply to a GetBonusDetailsRequest, with a BaseError as its data, sent under its
 * MessagesEnum id.
 */
package com.bralevo.core.client.ums.messages;

import com.bralevo.core.messages.api.DataResponseMessage;
import com.bralevo.system.common.types.api.error.BaseError;
import com.bralevo.system.common.types.messages.MessagesEnum;

public class GetBonusDetailsErrorResponse extends DataResponseMessage<BaseError> {
    public static final int ID = MessagesEnum.UMSGW_GetBonusDetailsErrorResponse.getId();

    public GetBonusDetailsErrorResponse() {
        super(ID);
    }
}
