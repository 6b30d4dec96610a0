/*
 * Loads a one-time installer configuration. tryToInitFromExternalStorage reads config.json from
 * the external storage root and uses Gson to parse it into this class and its nested Data of
 * branding and affiliate strings. It then hands the result to Repository and deletes the file. The
 * getters only return what Gson filled, which is null for any missing key.
 */
package com.bralevo.middle.model.config;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.data.Repository;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;

public class InstallerConfig {

    public static final String FILE_NAME = "config.json";

    public static final String INTENT_KEY = "configJson";

    @SerializedName("configVersion")
    private String configVersion;

    @SerializedName("data")
    private Data data;

    public String getConfigVersion() {
        return configVersion;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("lobbytextColor")
        private String lobbyTextColor;
        @SerializedName("lobbyBGColor")
        private String lobbyBackGroundColor;
        @SerializedName("licenseeName")
        private String licenseeName;
        @SerializedName("lobbyLogoURL")
        private String lobbyLogoURL;
        @SerializedName("affiliateName")
        private String affiliateName;
        @SerializedName("crefferer")
        private String cRefferer;
        @SerializedName("domainsList")
        private String domainsList;

        public String getLobbyTextColor() {
            return lobbyTextColor;
        }

        public String getLobbyBackGroundColor() {
            return lobbyBackGroundColor;
        }

        public String getLicenseeName() {
            return licenseeName;
        }

        public String getLobbyLogoURL() {
            return lobbyLogoURL;
        }

        public String getAffiliateName() {
            return affiliateName;
        }

        public String getcRefferer() {
            return cRefferer;
        }

        public String getDomainsList() {
            return domainsList;
        }
    }



    public static void tryToInitFromExternalStorage(Context context, Repository repository) {

        // The file sits directly in the root of external storage and is named by FILE_NAME.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), InstallerConfig.FILE_NAME);
        String config = null;
        try {
            config = IoUtils.readStream(new FileInputStream(file));
            // Parsing happens before the Repository call and the delete, so malformed JSON leaves
            // the file in place and the Repository untouched.
            InstallerConfig installerConfig = new Gson().fromJson(config, InstallerConfig.class);
            repository.setInstallerConfig(installerConfig);
            // Deleted only after the config is stored, so a file that was read successfully is
            // consumed once; the result of delete is not checked.
            file.delete();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

    }
}
