/*
 * Denmark regulation that keeps all base defaults except its type and the login timer.
 */
package com.bralevo.gameplatform.regulations.type.dk;

import android.content.Context;

import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;

/**
 * Regulation implementation for DK (Denmark)
 */
public class DKRegulation extends AbstractRegulation {

    public DKRegulation(Context context, RegulationRecord record) {
        super(context, record);
    }

    @Override
    public RegulationType getType() {
        return RegulationType.DK;
    }

    @Override
    public boolean canShowLoginTimer() {
        // Unlike the base default of false, the login timer follows the lobby's setting.
        return lobby.isLoginTimerEnabled();
    }
}
