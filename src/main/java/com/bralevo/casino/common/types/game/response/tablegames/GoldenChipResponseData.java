/*
 * Empty IData payload with no fields; toString always prints {}.
 */
package com.bralevo.casino.common.types.game.response.tablegames;

import com.bralevo.core.common.types.api.IData;

public class GoldenChipResponseData implements IData {

    @Override
    public String toString() {
        return "{}";
    }
}
