/*
 * A login error that carries a code; the no-argument constructor passes 0 as that code.
 */
package com.bralevo.core.client.ums.info;

import com.bralevo.system.common.types.api.error.BaseError;

public class UMSLoginError extends BaseError {

    public UMSLoginError() {
        this(0);
    }

    public UMSLoginError(int errorCode) {
        super(errorCode);
    }
}
