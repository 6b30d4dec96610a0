/*
 * Data record for one table position: its number, the total bet placed there and a nested golden
 * chip entry. It implements IData and has no logic beyond its accessors. Its toString embeds the
 * nested chip's own text.
 */
package com.bralevo.casino.common.types.game.response.tablegames;

import com.bralevo.core.common.types.api.IData;

public class GoldenChipPositionResponseData implements IData {

    private Integer position;
    private Long totalPositionBet;
    private GoldenChipResponseData positionGoldenChip;

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Long getTotalPositionBet() {
        return totalPositionBet;
    }

    public void setTotalPositionBet(Long totalPositionBet) {
        this.totalPositionBet = totalPositionBet;
    }

    public GoldenChipResponseData getPositionGoldenChip() {
        return positionGoldenChip;
    }

    public void setPositionGoldenChip(GoldenChipResponseData positionGoldenChip) {
        this.positionGoldenChip = positionGoldenChip;
    }

    /**
     * The text has no class-name prefix, for example {position=5, totalPositionBet=200,
     * positionGoldenChip=null}.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("position=").append(position);
        sb.append(", totalPositionBet=").append(totalPositionBet);
        sb.append(", positionGoldenChip=").append(positionGoldenChip);
        sb.append('}');
        return sb.toString();
    }

}
