/*
 * Carries the terms-and-conditions URL and a version reference. The reference has the same name as
 * the value that IAuthenticationService.acceptTermsAndConds binds into
 * UMSGW_AcceptTermsAndCondsRequest.
 */
package com.bralevo.ums.common.types.authentication.response;

import java.io.Serializable;

public class TermsAndCondsNotificationInfo implements Serializable {
    private String tcVersionUrl;
    private String termVersionReference;

    public String getTcVersionUrl() {
        return tcVersionUrl;
    }

    public String getTermVersionReference() {
        return termVersionReference;
    }

    @Override
    public String toString() {
        return "TermsAndCondsNotificationInfo [tcVersionUrl=" + tcVersionUrl + ", termVersionReference="
                + termVersionReference + "]";
    }
}
