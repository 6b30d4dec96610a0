/*
 * Gson-bound form of a style's "properties:properties_" block. Colors, images and style ids are
 * nullable strings, while the numbers and flags are primitives that read as 0 or false when their
 * keys are absent. setParentStyle fills the action, the button colors and the gradient list from
 * another Style's Properties where these are null here. toButtonBackgroundStyle builds a new Style
 * from three of the fields. A few setters let code change values after parsing.
 */
package com.bralevo.middle.model.config.lobby.style;

import com.google.gson.annotations.SerializedName;
import com.bralevo.unified.commons.model.OrderedJSONObject;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.MutablePropertyReference0;

/**
 * The "properties:properties_" block of a style: background, corners, margins and the per-item
 * color lists of menus and category buttons.
 */
public class Properties {

    @SerializedName("string:action")
    private String action;

    /**
     * buttonColors and gradientStyleList are OrderedJSONObject maps and, with action, the only
     * values setParentStyle can take over from a parent.
     */
    @SerializedName("colors:button_colors")
    private OrderedJSONObject<String> buttonColors;

    /**
     * The pressed, border and text color lists are plain Lists, unlike buttonColors, and none of
     * them takes part in parent inheritance.
     */
    @SerializedName("colors:button_colors_pressed")
    private List<String> buttonColorsPressed;

    @SerializedName("colors:button_border_colors")
    private List<String> buttonBorderColors;

    /**
     * gradientStyleList and gradientStyle come from different keys ("gradients:" and "gradient:");
     * toButtonBackgroundStyle uses only the single gradientStyle.
     */
    @SerializedName("gradients:gradient_style_list")
    private OrderedJSONObject<GradientStyle> gradientStyleList;

    @SerializedName("gradient:gradient_style")
    private GradientStyle gradientStyle;

    @SerializedName("colors:text_colors")
    private List<String> textColors;

    @SerializedName("colors:text_colors_pressed")
    private List<String> textColorsPressed;

    @SerializedName("strings:text_bolds_type")
    private List<String> textBoldsType;

    @SerializedName("color:background_color")
    private String backgroundColor;

    /**
     * The alpha values are strings kept beside each color; nothing in this class combines them
     * with their color.
     */
    @SerializedName("string:background_color_alpha")
    private String backgroundColorAlpha;

    @SerializedName("color:background_activated_color")
    private String backgroundActivatedColor;

    @SerializedName("string:background_activated_color_alpha")
    private String backgroundActivatedColorAlpha;

    @SerializedName("color:background_pressed_color")
    private String backgroundPressedColor;

    @SerializedName("string:background_pressed_color_alpha")
    private String backgroundPressedColorAlpha;

    @SerializedName("image:background_image_landscape")
    private String backgroundImageLandscape;

    @SerializedName("image:background_image_portrait")
    private String backgroundImagePortrait;

    @SerializedName("string:category_button_type")
    private String categoryButtonType;

    @SerializedName("images:category_images")
    private OrderedJSONObject<String> categoryImages;

    /**
     * Float rather than float, so an absent corner radius stays null and can be told apart from 0.
     */
    @SerializedName("number:corner_radius")
    private Float cornerRadius;

    /**
     * An absent "number:elevation" reads as 0; noElevation is a separate flag, read through
     * isNoElevation.
     */
    @SerializedName("number:elevation")
    private int elevation;

    @SerializedName("color:game_item_border_color")
    private String gameItemBorderColor;

    @SerializedName("string:game_tile_style")
    private String gameTileStyle;

    @SerializedName("string:grid_game_tile_style")
    private String gridGameTileStyle;

    @SerializedName("string:list_game_tile_style")
    private String listGameTileStyle;

    @SerializedName("color:selected_tab_indicator_color")
    private String selectedTabIndicatorColor;

    @SerializedName("color:error_color")
    private String errorColor;

    @SerializedName("color:background_description_color")
    private String backgroundDescriptionColor;

    /**
     * The margins, offsets and heights below are ints that read as 0 when their keys are absent;
     * no unit is applied here.
     */
    @SerializedName("number:margin_left")
    private int marginLeft;

    @SerializedName("number:margin_right")
    private int marginRight;

    @SerializedName("number:margin_top")
    private int marginTop;

    @SerializedName("number:list_item_top_offset")
    private int listItemTopOffset;

    @SerializedName("number:list_item_bottom_offset")
    private int listItemBottomOffset;

    @SerializedName("number:tab_height")
    private int tabHeight;

    @SerializedName("number:phone_height")
    private int phoneHeight;

    /**
     * Gson turns the JSON object's string keys into Integer, so a key that isn't a whole number
     * makes parsing fail.
     */
    @SerializedName("map:seek_values")
    private Map<Integer, String> seekValuesMap;

    @SerializedName("boolean:image_borders")
    private boolean imageBorders;

    @SerializedName("boolean:hide_game_title")
    private boolean hideGameTitle;

    @SerializedName("boolean:no_elevation")
    private boolean noElevation;

    @SerializedName("boolean:ripple_disabled")
    private boolean rippleDisabled;

    /**
     * roundedCorners and the four per-corner flags below are separate booleans, and each is false
     * when its key is absent.
     */
    @SerializedName("boolean:rounded_corners")
    private boolean roundedCorners;

    @SerializedName("boolean:round_left_top")
    private boolean roundLeftTop;

    @SerializedName("boolean:round_right_top")
    private boolean roundRightTop;

    @SerializedName("boolean:round_right_bottom")
    private boolean roundRightBottom;

    @SerializedName("boolean:round_left_bottom")
    private boolean roundLeftBottom;

    public String getAction() {
        return action;
    }

    /**
     * Setters exist only for action, buttonColors, gradientStyleList and categoryButtonType. They
     * change this object in place, so every Style that holds the same Properties, copies made by
     * Style's copy constructor included, sees the change.
     */
    public void setAction(String action) {
        this.action = action;
    }

    public OrderedJSONObject<String> getButtonColors() {
        return buttonColors;
    }

    public void setButtonColors(OrderedJSONObject<String> buttonColors) {
        this.buttonColors = buttonColors;
    }

    public List<String> getButtonColorsPressed() {
        return buttonColorsPressed;
    }

    public List<String> getButtonBorderColors() {
        return buttonBorderColors;
    }

    public OrderedJSONObject<GradientStyle> getGradientStyleList() {
        return gradientStyleList;
    }

    public void setGradientStyleList(OrderedJSONObject<GradientStyle> gradientStyleList) {
        this.gradientStyleList = gradientStyleList;
    }

    public GradientStyle getGradientStyle() {
        return gradientStyle;
    }

    public List<String> getTextColors() {
        return textColors;
    }

    public List<String> getTextColorsPressed() {
        return textColorsPressed;
    }

    public List<String> getTextBoldsType() {
        return textBoldsType;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundColorAlpha() {
        return backgroundColorAlpha;
    }

    public String getBackgroundActivatedColor() {
        return backgroundActivatedColor;
    }

    public String getBackgroundActivatedColorAlpha() {
        return backgroundActivatedColorAlpha;
    }

    public String getBackgroundPressedColor() {
        return backgroundPressedColor;
    }

    public String getBackgroundPressedColorAlpha() {
        return backgroundPressedColorAlpha;
    }

    public String getBackgroundImageLandscape() {
        return backgroundImageLandscape;
    }

    public String getBackgroundImagePortrait() {
        return backgroundImagePortrait;
    }

    public String getCategoryButtonType() {
        return categoryButtonType;
    }

    public void setCategoryButtonType(String categoryButtonType) {
        this.categoryButtonType = categoryButtonType;
    }

    public OrderedJSONObject<String> getCategoryImages() {
        return categoryImages;
    }

    public Float getCornerRadius() {
        return cornerRadius;
    }

    public int getElevation() {
        return elevation;
    }

    public String getGameItemBorderColor() {
        return gameItemBorderColor;
    }

    public String getGameTileStyle() {
        return gameTileStyle;
    }

    public String getGridGameTileStyle() {
        return gridGameTileStyle;
    }

    public String getListGameTileStyle() {
        return listGameTileStyle;
    }

    public String getSelectedTabIndicatorColor() {
        return selectedTabIndicatorColor;
    }

    public String getErrorColor() {
        return errorColor;
    }

    public String getBackground_description_color() {
        return backgroundDescriptionColor;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getListItemTopOffset() {
        return listItemTopOffset;
    }

    public int getListItemBottomOffset() {
        return listItemBottomOffset;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public int getPhoneHeight() {
        return phoneHeight;
    }

    public Map<Integer, String> getSeekValuesMap() {
        return seekValuesMap;
    }

    public boolean hasImageBorders() {
        return imageBorders;
    }

    public boolean isHideGameTitle() {
        return hideGameTitle;
    }

    public boolean isNoElevation() {
        return noElevation;
    }

    public boolean isRippleDisabled() {
        return rippleDisabled;
    }

    public boolean isRoundedCorners() {
        return roundedCorners;
    }

    public boolean isRoundLeftTop() {
        return roundLeftTop;
    }

    public boolean isRoundRightTop() {
        return roundRightTop;
    }

    public boolean isRoundRightBottom() {
        return roundRightBottom;
    }

    public boolean isRoundLeftBottom() {
        return roundLeftBottom;
    }

    /**
     * Takes over the action, button colors and gradient list of the style this one derives from
     * ("#parent") where these properties have none.
     */
    public void setParentStyle(Style parentStyle) {
        // A null parent style, a parent without properties, or a parent whose properties are this
        // very object leaves everything unchanged.
        Properties parent = parentStyle != null ? parentStyle.getProperties() : null;
        if (parent != null && parent != this) {
            // Each property is taken over only while its own value is null. Example: own action
            // null and parent action "open" gives action "open"; own buttonColors already set
            // keeps its own.
            inherit(new PropertiesActionReference(this), new PropertiesActionReference(parent));
            // The parent's values are read as they are at this moment, so a grandparent's values
            // reach this style only if the parent's own setParentStyle ran first.
            inherit(new PropertiesButtonColorsReference(this), new PropertiesButtonColorsReference(parent));
            inherit(new PropertiesGradientStyleListReference(this), new PropertiesGradientStyleListReference(parent));
        }
    }

    private static void inherit(MutablePropertyReference0 own, MutablePropertyReference0 parent) {
        // Nothing is written when own already has a value, so calling setParentStyle twice, or
        // later with another parent, never replaces a value taken over earlier.
        if (own.get() == null) {
            own.set(parent.get());
        }
    }

    /**
     * A style that draws the button background these properties describe: background color,
     * pressed color and gradient.
     */
    public Style toButtonBackgroundStyle() {
        // A new Style on each call; only the background color, the pressed color and the gradient
        // are set, and every other field keeps its default.
        Style style = new Style();
        // backgroundColorAlpha and backgroundPressedColorAlpha are not carried over, and the
        // gradient object is passed by reference, so the new style shares it with these
        // properties.
        style.setBackgroundColor(backgroundColor);
        style.setButtonPressedColor(backgroundPressedColor);
        style.setGradientStyle(gradientStyle);
        return style;
    }
}
