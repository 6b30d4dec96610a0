/*
 * Finnish regulation with no rules of its own: it only reports RegulationType.FI and leaves all
 * other behaviour to AbstractRegulation.
 */
package com.bralevo.gameplatform.regulations.type.fi;

import android.content.Context;

import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;

/**
 * Regulation implementation for FI (Finland)
 */
public class FIRegulation extends AbstractRegulation {

    public FIRegulation(Context context, RegulationRecord record) {
        super(context, record);
    }

    @Override
    public RegulationType getType() {
        return RegulationType.FI;
    }
}
