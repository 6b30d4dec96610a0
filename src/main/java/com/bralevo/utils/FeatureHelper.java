/*
 * Static checks that read feature and regulation flags from the middle layer's repository,
 * deciding whether login and password change use popups and whether system time applies.
 */
package com.bralevo.utils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.RegulationConfig;

public final class FeatureHelper {

    private FeatureHelper() {
    }

    public static boolean isLoginPopup(MiddleLayer middleLayer) {
        return middleLayer.getRepository().getFeatureConfig().isPopupLoginEnabled();
    }

    public static boolean isChangePasswordPopup(MiddleLayer middleLayer) {
        return middleLayer.getRepository().getFeatureConfig().isPopupChangePasswordEnabled();
    }

    public static boolean isSystemTimeEnabled(Repository repository) {
        RegulationConfig regulationConfig = repository.getRegulationConfig();
        // A missing regulation config counts as disabled; either the server-time or the
        // session-timer flag makes this true.
        return regulationConfig != null && (regulationConfig.isServerTimeEnabled() || regulationConfig.isSessionTimerEnabled());
    }
}
