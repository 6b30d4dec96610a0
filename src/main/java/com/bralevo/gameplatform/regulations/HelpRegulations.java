/*
 * Builds the help-settings text for a game as one comma-separated run of key:value pairs. Booleans
 * are written bare and text values sit between single quotes, for example
 * autoPlayEnabled:true,gameCode:'abc',language:'en',... Values come from the regulation record's
 * response, the lobby (language, licensee name), the regulation type and the game's supported
 * orientation. Regulations.getRegulationsString stores the result in the response's
 * helpRegulations field before that response is turned into JSON.
 */
package com.bralevo.gameplatform.regulations;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.bralevo.gameplatform.GameConfig;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;

public class HelpRegulations {

    /**
     * Reads everything from regulation.getRecord() and its getRegulationResponse(), so both must
     * be non-null. The entries are appended in a fixed order, and each one except the last ends
     * with a comma.
     */
    public static String get(Context context, GameConfig gameConfig, AbstractRegulation regulation) {

        StringBuilder skinString = new StringBuilder("");

        RegulationRecord regulationRecord = regulation.getRecord();
        RegulationType regulationType = regulationRecord.getType();
        // Asks the lobby first and falls back to the device locale's language only when the lobby
        // returns null. An empty string from the lobby is kept as it is.
        String language = NCGamePlatform.get().getLobby().getLanguage(true);
        if (language == null) {
            language = context.getResources().getConfiguration().locale.getLanguage();
        }

        skinString.append("autoPlayEnabled:").append(regulationRecord.getRegulationResponse().isAutospin()).append(",");
        String licenseeName = NCGamePlatform.get().getLobby().getLicenseeName();
        // The licenseeName entry is left out entirely when the name is null or empty, so readers
        // of this text cannot count on that key being present.
        if(!TextUtils.isEmpty(licenseeName)) {
            skinString.append("licenseeName:").append("'").append(licenseeName).append("'").append(",");
        }
        skinString.append("turboModeEnabled:").append(regulationRecord.getRegulationResponse().isTurboMode()).append(",");
        skinString.append("marvelJackpotEnabled:").append(regulationRecord.getRegulationResponse().isMarvelJackpot()).append(",");
        skinString.append("untilFeatureAutoplayEnabled:").append(regulationRecord.getRegulationResponse().isUntilFeature()).append(",");
        // The value is the inverse of the response flag. spinStopDisabled=true gives
        // spinStopButtonEnabled:false.
        skinString.append("spinStopButtonEnabled:").append(!regulationRecord.getRegulationResponse().isSpinStopDisabled()).append(",");
        // The game code and the language are placed between single quotes as they are, with no
        // escaping of their contents.
        skinString.append("gameCode:").append("'").append(gameConfig.getSettings().getGameCode()).append("'").append(",");
        skinString.append("language:").append("'").append(language).append("'").append(",");

        // These flags depend on the regulation type, and timeAndLossLimitActive also starts from
        // the record. The switch sets at most one to true. Types with
        // no case below, such as FI, RO or PL, leave all of them false, so noRegulationEnabled is
        // true only for DEFAULT.
        boolean timeAndLossLimitActive = regulationRecord.isTimeAndLossEnabled();
        boolean italyRegulationEnabled = false;
        boolean ukRegulationEnabled = false;
        boolean noRegulationEnabled = false;
        boolean daRegulationEnabled = false;
        boolean czRegulationEnabled = false;
        boolean ptRegulationEnabled = false;

        // SPAIN forces timeAndLossLimitActive to true even when the record's timeAndLossEnabled is
        // false. MX and UK both set ukRegulationEnabled. A null regulationType would make this
        // switch throw a NullPointerException.
        switch (regulationType) {
            case DEFAULT:
                noRegulationEnabled = true;
                break;
            case SPAIN:
                timeAndLossLimitActive = true;
                break;
            case IT:
                italyRegulationEnabled = true;
                break;
            case DK:
                daRegulationEnabled = true;
                break;
            case MX:
            case UK:
                ukRegulationEnabled = true;
                break;
            case PRT:
                ptRegulationEnabled = true;
                break;
            case CZ:
                czRegulationEnabled = true;
                break;
        }

        skinString.append("timeAndLossLimitActive:").append(timeAndLossLimitActive).append(",");
        skinString.append("italyRegulationEnabled:").append(italyRegulationEnabled).append(",");
        skinString.append("ukRegulationEnabled:").append(ukRegulationEnabled).append(",");
        skinString.append("czRegulationEnabled:").append(czRegulationEnabled).append(",");
        skinString.append("ptRegulationEnabled:").append(ptRegulationEnabled).append(",");
        skinString.append("daRegulationEnabled:").append(daRegulationEnabled).append(",");
        skinString.append("noRegulationEnabled:").append(noRegulationEnabled).append(",");


        // This builder always reports a non-desktop client.
        skinString.append("isDesktop:").append(false).append(",");

        // These starting values are the result for any orientation other than the three handled
        // below, which gives landscape only. For example, SCREEN_ORIENTATION_SENSOR_LANDSCAPE ends
        // as landscape true, portrait false, dual false.
        boolean landscapeSupported = true;
        boolean portraitSupported = false;
        boolean dualModeSupported = false;

        switch (gameConfig.getSettings().getSupportedOrientation()) {

            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                landscapeSupported = true;
                portraitSupported = false;
                dualModeSupported = false;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                landscapeSupported = false;
                portraitSupported = true;
                dualModeSupported = false;
                break;
            // Only SCREEN_ORIENTATION_SENSOR turns on dual mode, and it also marks both
            // orientations as supported.
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                landscapeSupported = true;
                portraitSupported = true;
                dualModeSupported = true;
                break;

        }

        skinString.append("isLandscapeSupported:").append(landscapeSupported).append(",");
        skinString.append("isPortraitSupported:").append(portraitSupported).append(",");
        skinString.append("dualModeSupported:").append(dualModeSupported).append(",");
        // The last entry has no trailing comma, so any entry added after it must put a comma
        // before itself.
        skinString.append("timebasedJackpotEnabled:").append(regulationRecord.getRegulationResponse().isTimebasedJackpotEnabled());

        return skinString.toString();
    }
}
