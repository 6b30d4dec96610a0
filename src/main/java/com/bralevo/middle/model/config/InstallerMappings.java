package com.bralevo.middle.model.config;

import android.text.TextUtils;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.middle.model.config.lobby.style.Style;

/**
 * Puts the lobby colors of the installer config (the config an installer app hands over) into the
 * loaded lobby styles: the shared style and the launch screen take its background and text color.
 */
public final class InstallerMappings {

    private InstallerMappings() {
    }

    public static void initRepository(Repository repository) {
        InstallerConfig installerConfig = repository.getInstallerConfig();
        LobbyCommonStyles commonStyles = repository.getCommonStyles();
        if (installerConfig == null || installerConfig.getData() == null || commonStyles == null) {
            return;
        }
        InstallerConfig.Data data = installerConfig.getData();
        apply(commonStyles.get(LobbyCommonStyles.CONFIG_SHARED), data);
        apply(commonStyles.get(LobbyCommonStyles.CONFIG_LAUNCH_SCREEN), data);
    }

    private static void apply(Style style, InstallerConfig.Data data) {
        if (style == null) {
            return;
        }
        if (!TextUtils.isEmpty(data.getLobbyBackGroundColor())) {
            style.setBackgroundColor(data.getLobbyBackGroundColor());
        }
        if (!TextUtils.isEmpty(data.getLobbyTextColor())) {
            style.setTextColor(data.getLobbyTextColor());
        }
    }
}
