/*
 * Empty payload of UMSGW_GetPlayerLoginInfoResponse, so toString always prints empty brackets.
 */
package com.bralevo.ums.common.types.authentication.response;

import java.io.Serializable;

public class GetPlayerLoginInfoInfo implements Serializable {

    @Override
    public String toString() {
        return "GetPlayerLoginInfoInfo []";
    }
}
