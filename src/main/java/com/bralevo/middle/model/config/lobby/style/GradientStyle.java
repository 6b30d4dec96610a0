/*
 * Gson-mapped gradient description: ordered colors, ordered float positions and an orientation
 * string, plus single start and end colors that are marked deprecated. Every field except
 * orientation accepts two JSON key spellings through SerializedName alternates. The copy
 * constructor builds an independent instance from an existing one.
 */
package com.bralevo.middle.model.config.lobby.style;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.OrderedJSONObject;

public class GradientStyle {
    
    /**
     * Read from either the plain key or the "color:"-prefixed key; the same alternate scheme
     * applies to colors and positions below.
     */
    @SerializedName(value = "gradient_start_color", alternate = "color:gradient_start_color")
    @Deprecated
    private String gradientStartColor;

    @SerializedName(value = "gradient_end_color", alternate = "color:gradient_end_color")
    @Deprecated
    private String gradientEndColor;

    @SerializedName(value = "gradient_colors", alternate = "colors:colors_")
    private OrderedJSONObject<String> gradientColors;

    @SerializedName("gradient_orientation")
    private String gradientOrientation;

    @SerializedName(value = "gradient_positions", alternate = "numbers:locations_")
    private OrderedJSONObject<Float> gradientPositions;

    @Deprecated
    public String getGradientStartColor() {
        return gradientStartColor;
    }

    @Deprecated
    public String getGradientEndColor() {
        return gradientEndColor;
    }

    public OrderedJSONObject<String> getGradientColors() {
        return gradientColors;
    }

    public String getGradientOrientation() {
        return gradientOrientation;
    }

    public OrderedJSONObject<Float> getGradientPositions() {
        return gradientPositions;
    }

    /**
     * Strings are shared, since they are immutable. The colors and positions maps are replaced
     * with clone() results instead of the source's references, and nulls stay null. A null source
     * throws NullPointerException on the first field read.
     */
    public GradientStyle(GradientStyle style) {
        super();
        this.gradientStartColor = style.gradientStartColor;
        this.gradientEndColor = style.gradientEndColor;
        this.gradientColors = style.gradientColors != null ? (OrderedJSONObject<String>) style.gradientColors.clone() : null;
        this.gradientPositions = style.gradientPositions != null ? (OrderedJSONObject<Float>) style.gradientPositions.clone() : null;
        this.gradientOrientation = style.gradientOrientation;
    }
}
