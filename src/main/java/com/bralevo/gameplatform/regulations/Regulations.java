/*
 * Static entry points that turn the active regulation record into a concrete regulation object and
 * produce the JSON regulation settings. createRegulation gets the record from the shared
 * RegulationsProvider, picks a subclass by the record's type and calls updateCurrency on it before
 * returning. getRegulationsString writes the help text and the close-FSB flag into that same
 * record's response and serializes it. The response object is the one held in the provider's map,
 * so these writes stay on it for later calls.
 */
package com.bralevo.gameplatform.regulations;

import android.content.Context;

import com.bralevo.gameplatform.GameConfig;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.data.entity.RegulationResponse;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.dk.DKRegulation;
import com.bralevo.gameplatform.regulations.type.es.SpainRegulation;
import com.bralevo.gameplatform.regulations.type.fi.FIRegulation;
import com.bralevo.gameplatform.regulations.type.it.ItalianRegulation;
import com.bralevo.gameplatform.regulations.type.mock.MockRegulation;
import com.bralevo.gameplatform.regulations.type.prt.PortugalRegulation;
import com.bralevo.gameplatform.regulations.type.uk.UKRegulation;
import com.bralevo.unified.commons.game.GameRegulationConfig;

public final class Regulations {

    /**
     * Private so the class is used only through its static methods.
     */
    private Regulations(){}

    /**
     * Types with no case here, such as FI's neighbours RO, PL and CZ and also DEFAULT, all fall to
     * MockRegulation. SPAIN, UK/MX, IT and PRT receive the component provider, while DK, FI and
     * the mock do not. If the provider has no record for the active type, record is null and
     * record.getType() throws.
     */
    public static AbstractRegulation createRegulation(Context context, ComponentProvider provider) {
        RegulationRecord record = RegulationsProvider.getInstance(context).createRegulationRecord();
        AbstractRegulation regulation;
        switch (record.getType()) {
            case SPAIN:
                regulation = new SpainRegulation(context, record, provider);
                break;
            case DK:
                regulation = new DKRegulation(context, record);
                break;
            case FI:
                regulation = new FIRegulation(context, record);
                break;
            case MX:
            case UK:
                regulation = new UKRegulation(context, record, provider);
                break;
            case IT:
                regulation = new ItalianRegulation(context, record, provider);
                break;
            case PRT:
                regulation = new PortugalRegulation(context, record, provider);
                break;
            default:
                regulation = new MockRegulation(context, record);
        }

        // Runs on every created regulation, whatever its subclass, before the caller sees it.
        regulation.updateCurrency();
        return regulation;
    }

    /**
     * The help text is rebuilt and stored on the response on each call, and the close-FSB flag is
     * copied from the game config. The return value is the response's JSON from
     * RegulationResponse.toString, with the help text carried as one string field inside it.
     */
    public static String getRegulationsString(Context context, GameConfig gameConfig, AbstractRegulation regulation, GameRegulationConfig gameRegulationConfig) {
        RegulationResponse config = regulation.getRecord().getRegulationResponse();
        config.setHelpRegulations(HelpRegulations.get(context, gameConfig, regulation));
        config.setCloseFsbButtonEnabled(gameRegulationConfig.isCloseFsbButtonEnabled());
        return config.toString();
    }

}
