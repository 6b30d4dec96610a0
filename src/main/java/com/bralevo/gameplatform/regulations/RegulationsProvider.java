/*
 * Loads the list of regulation records once from a raw JSON resource and then returns the record
 * that matches the lobby's current regulation type. The single instance is created lazily on the
 * first getInstance call, which parses the resource into a map keyed by RegulationType. After
 * that, each createRegulationRecord call reads the lobby's type again, converts it to
 * RegulationType and looks it up in the same map. Repeated calls for the same type therefore
 * return the same record object.
 */
package com.bralevo.gameplatform.regulations;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;

import com.google.gson.Gson;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.R;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.RegulationType;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class RegulationsProvider {

    private static final int RAW_REGULATIONS_LIST = R.raw.regulations_list;

    /**
     * Only the context passed to the first getInstance call is used to read the resource. Contexts
     * passed later are ignored.
     */
    private static RegulationsProvider INSTANCE;
    private Map<RegulationType, RegulationRecord> regulationMap;

    public static RegulationsProvider getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new RegulationsProvider(context);
        }
        return INSTANCE;
    }

    private RegulationsProvider(Context context) {
        regulationMap = fetchRegulationsMap(context, RAW_REGULATIONS_LIST);
    }

    /**
     * Returns null when the resource has no entry for the active type. The type is read from the
     * lobby on every call, so the result can change while the map itself stays fixed.
     */
    public RegulationRecord createRegulationRecord() {
        return fetchActiveRegulation();
    }

    /**
     * Parses the resource as a JSON array of RegulationRecord and indexes it by type. The reader
     * is closed in the finally block even when parsing throws, and an IOException from close is
     * dropped.
     */
    private Map<RegulationType, RegulationRecord> fetchRegulationsMap(Context context, @RawRes int resourceId) {
        Resources res = context.getResources();
        InputStreamReader reader = new InputStreamReader(res.openRawResource(resourceId));
        RegulationRecord[] list;
        try {
            list = new Gson().fromJson(reader, RegulationRecord[].class);
        } finally {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        Map<RegulationType, RegulationRecord> map = new HashMap<>(list.length);
        for (RegulationRecord r : list) {
            // When two records share a type, the later one in the list replaces the earlier one.
            map.put(r.getType(), r);
        }
        return map;
    }

    private RegulationRecord fetchActiveRegulation() {
        RegulationType activeType = getRegulationType();
        return regulationMap.get(activeType);
    }

    /**
     * Converts the lobby's own regulation enum into RegulationType. ES becomes SPAIN and PT
     * becomes PRT, and any lobby value not listed falls back to DEFAULT.
     */
    private RegulationType getRegulationType() {
        RegulationType type;

        switch (NCGamePlatform.get().getLobby().getRegulationType()) {
            case UK:
                type = RegulationType.UK;
                break;
            case MX:
            	type = RegulationType.MX;
            	break;
            case IT:
                type = RegulationType.IT;
                break;
            case ES:
                type = RegulationType.SPAIN;
                break;
            case DK:
                type = RegulationType.DK;
                break;
            case FI:
                type = RegulationType.FI;
                break;
            case RO:
                type = RegulationType.RO;
                break;
            case PL:
                type = RegulationType.PL;
                break;
            case PT:
                type = RegulationType.PRT;
                break;
            case CZ:
                type = RegulationType.CZ;
                break;
            default:
                type = RegulationType.DEFAULT;
        }

        return type;
    }

}
