package com.bralevo.gameplatform.regulations.type.mock;

import android.content.Context;

import com.bralevo.gameplatform.regulations.data.entity.RegulationRecord;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.regulations.type.RegulationType;

/**
 * Regulation without rules of its own, for DEFAULT and the types that have no class. It reports
 * the type of its record, so the help settings and feature checks still see the real type.
 */
public class MockRegulation extends AbstractRegulation {

    public MockRegulation(Context context, RegulationRecord record) {
        super(context, record);
    }

    @Override
    public RegulationType getType() {
        return mRecord.getType();
    }
}
