package com.bralevo.middle.data;

import com.bralevo.middle.model.config.LicenseeSdkConfig;

/**
 * Defines actions which can be performed with data source
 */
public interface RepositoryDataSource {
    /**
     * May return null; Repository then asks again next time.
     */
    LicenseeSdkConfig getSdkConfig();

    void setSdkConfig(LicenseeSdkConfig sdkConfig);
}
