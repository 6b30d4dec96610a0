/*
 * Gson-bound model of one lobby element's look, forming a tree. content and footerContent hold
 * child Styles by key, navigationStyleList holds the navigation entries, and properties holds the
 * extra Properties block, which can draw values from the style under "#parent". Most fields are
 * nullable strings, Floats or enums that stay null when a key is absent, while the primitive ones
 * read as 0 or false. The copy constructor and applySharedConfigStyle merge a shared style's
 * children into another style. The setters let code such as InstallerMappings and
 * Properties.toButtonBackgroundStyle change colors, images and text after parsing.
 */
package com.bralevo.middle.model.config.lobby.style;

import com.google.gson.annotations.SerializedName;
import com.bralevo.middle.model.config.lobby.Section;
import com.bralevo.unified.commons.menu.ActionData;
import com.bralevo.unified.commons.model.OrderedJSONObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * Look of one lobby element, read from the layout configs. Keys are "kind:name"; child elements
 * are in the content map under their own "kind:id" keys. Colors are strings for
 * StyleHelper.parseColor, images are URLs or image library paths.
 */
public class Style {

    /**
     * Source-only marker for the values of "string:empty_list_explanation_type", such as
     * "explanation_image_top"; an empty or unknown value selects the default explanation view.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EmptyExplanationType {
    }

    @SerializedName("string:type")
    private String type;

    @SerializedName("string:text")
    private String text;

    @SerializedName("image:url")
    private String url;

    @SerializedName("string:empty_list_explanation_type")
    private String emptyListExplanationType;

    @SerializedName("string:text_field_input_type")
    private String textFieldInputType;

    /**
     * Gson matches the config value against Alignment's constant names; a value that matches none
     * reads as null, as does an absent key.
     */
    @SerializedName("alignment:text_alignment")
    private Alignment textAlignment;

    /**
     * Font carries its own text size, separate from textSize below, and nothing in this class
     * chooses between the two.
     */
    @SerializedName("font:font")
    private Font font;

    /**
     * Float, so an absent text size stays null, unlike Font's primitive text size, which reads as
     * 0.
     */
    @SerializedName("number:text_size")
    private Float textSize;

    /**
     * An int, so an absent "number:size" reads as 0.
     */
    @SerializedName("number:size")
    private int genericSize;

    /**
     * Same key name as the corner radius in Properties, but at the style level; a Float, so null
     * means the config gave none, and setViewCornerRadius can replace it.
     */
    @SerializedName("number:corner_radius")
    private Float viewCornerRadius;

    /**
     * InstallerMappings overwrites this color with the installer's lobby background color, and
     * toButtonBackgroundStyle fills it from the properties' background color.
     */
    @SerializedName("color:background_color")
    private String backgroundColor;

    @SerializedName("color:border_color")
    private String borderColor;

    @SerializedName("color:button_border_pressed_color")
    private String buttonBorderPressedColor;

    @SerializedName("color:button_color_disabled")
    private String buttonColorDisabled;

    @SerializedName("color:button_font_color_disabled")
    private String buttonFontColorDisabled;

    @SerializedName("color:button_font_color_highlighted")
    private String buttonFontColorHighlighted;

    /**
     * toButtonBackgroundStyle sets this from the properties' pressed background color.
     */
    @SerializedName("color:button_pressed_color")
    private String buttonPressedColor;

    @SerializedName("color:button_selected_color")
    private String buttonSelectedColor;

    @SerializedName("color:label_color_activated")
    private String labelColorActivated;

    /**
     * Can be replaced through setLabelColorPressed; labelColorActivated and labelLinkColor have
     * getters only.
     */
    @SerializedName("color:label_color_pressed")
    private String labelColorPressed;

    @SerializedName("color:label_link_color")
    private String labelLinkColor;

    /**
     * InstallerMappings overwrites this with the installer's lobby text color when that color is
     * non-empty.
     */
    @SerializedName("color:text_color")
    private String textColor;

    @SerializedName("color:text_background")
    private String textBackground;

    @SerializedName("color:text_field_hint_color")
    private String textFieldHintColor;

    @SerializedName("color:progress_active_color")
    private String progressActiveColor;

    @SerializedName("color:progress_color")
    private String progressColor;

    @SerializedName("color:progress_color_max")
    private String progressColorMax;

    @SerializedName("color:progress_color_min")
    private String progressColorMin;

    @SerializedName("color:progress_inactive_color")
    private String progressInactiveColor;

    @SerializedName("color:progress_inner_circle_color")
    private String progressInnerCircleColor;

    @SerializedName("color:progress_outer_circle_color")
    private String progressOuterCircleColor;

    @SerializedName("color:seek_bar_thumb_color")
    private String seekBarThumbColor;

    @SerializedName("color:seek_bar_thumb_disabled_color")
    private String seekBarThumbDisabledColor;

    @SerializedName("color:switch_background_color")
    private String switchBackgroundColor;

    @SerializedName("color:switch_background_unselected_color")
    private String switchBackgroundUnselectedColor;

    @SerializedName("color:switch_color")
    private String switchColor;

    @SerializedName("color:switch_color_tint")
    private String switchColorTint;

    @SerializedName("image:view_image")
    private String viewImage;

    @SerializedName("image:background_image_landscape")
    private String backgroundImageLandscape;

    @SerializedName("image:background_image_portrait")
    private String backgroundImagePortrait;

    /**
     * Has a setter, unlike the other button images, so code can replace the default image while
     * the activated, disabled, pressed and selected images stay as parsed.
     */
    @SerializedName("image:button_image")
    private String buttonImage;

    @SerializedName("image:button_image_activated")
    private String buttonImageActivated;

    @SerializedName("image:button_image_disabled")
    private String buttonImageDisabled;

    @SerializedName("image:button_image_pressed")
    private String buttonImagePressed;

    @SerializedName("image:button_image_selected")
    private String buttonImageSelected;

    @SerializedName("image:button_left_icon")
    private String buttonLeftIcon;

    @SerializedName("image:button_right_icon")
    private String buttonRightIcon;

    @SerializedName("image:url_activated")
    private String imageUrlActivated;

    @SerializedName("image:url_pressed")
    private String imageUrlPressed;

    @SerializedName("image:url_land")
    private String imageUrlLand;

    @SerializedName("image:url_land_activated")
    private String imageUrlLandActivated;

    @SerializedName("image:url_land_pressed")
    private String imageUrlLandPressed;

    @SerializedName("image:progress_animation_image_url")
    private String progressAnimationUmageUrl;

    @SerializedName("image:progress_play_image_url")
    private String progressPlayImageUrl;

    @SerializedName("image:text_field_image_left")
    private String textFieldImageLeft;

    @SerializedName("image:text_field_image_right")
    private String textFieldImageRight;

    /**
     * The plain gradient can be replaced through setGradientStyle; the pressed and selected
     * gradients have getters only.
     */
    @SerializedName("gradient:gradient_style")
    private GradientStyle gradientStyle;

    @SerializedName("gradient:gradient_style_pressed")
    private GradientStyle gradientStylePressed;

    @SerializedName("gradient:gradient_style_selected")
    private GradientStyle gradientStyleSelected;

    /**
     * This flag and the boolean flags below read as false when their keys are absent.
     */
    @SerializedName("boolean:no_elevation")
    private boolean noElevation;

    @SerializedName("boolean:round_left_top")
    private boolean roundLeftTop;

    @SerializedName("boolean:round_right_top")
    private boolean roundRightTop;

    @SerializedName("boolean:round_right_bottom")
    private boolean roundRightBottom;

    @SerializedName("boolean:round_left_bottom")
    private boolean roundLeftBottom;

    @SerializedName("boolean:text_all_caps")
    private boolean textAllCaps;

    @SerializedName("boolean:text_bold")
    private boolean textBold;

    @SerializedName("boolean:text_field_secured")
    private boolean textFieldSecured;

    @SerializedName("boolean:text_underline")
    private boolean textUnderline;

    @SerializedName("action_data:action_data_")
    private ActionData actionData;

    /**
     * The copy constructor shares this object by reference, so Properties setters and
     * setParentStyle change it for the source and for every copy.
     */
    @SerializedName("properties:properties_")
    private Properties properties;

    /**
     * "#parent" has no kind prefix and holds a whole Style, whose properties
     * Properties.setParentStyle reads. Within this class, only the getter and the copy constructor
     * touch it.
     */
    @SerializedName("#parent")
    private Style parentStyle;

    /**
     * Created on first use by addContentStyle when null; getContentStyle and
     * applySharedConfigStyle read through it.
     */
    @SerializedName("content:content_")
    private OrderedJSONObject<Style> content;

    /**
     * Gets a new map in the copy constructor, as content does, but addContentStyle and
     * applySharedConfigStyle work only on content.
     */
    @SerializedName("content:footer_content")
    private OrderedJSONObject<Style> footerContent;

    /**
     * Uses the same key as LobbyContent's navigation, but here it belongs to one style; the copy
     * constructor shares it rather than building a new map.
     */
    @SerializedName("navigation:navigation_")
    private OrderedJSONObject<NavigationStyle> navigationStyleList;

    @SerializedName("sections:header_sections")
    private List<Section> headerSectionList;

    /**
     * Gson and toButtonBackgroundStyle create styles through this constructor, so every field
     * starts null, 0 or false.
     */
    public Style() {
    }

    /**
     * Copy of the given style (an empty style for null). The content map is copied so that
     * children added to the copy don't reach the original; child styles and properties are
     * shared.
     */
    public Style(Style style) {
        if (style != null) {
            // Every field is assigned one by one, so a field added to the class must also be added
            // here, or copies will silently lack it.
            this.type = style.type;
            this.text = style.text;
            this.url = style.url;
            this.emptyListExplanationType = style.emptyListExplanationType;
            this.textFieldInputType = style.textFieldInputType;
            this.textAlignment = style.textAlignment;
            this.font = style.font;
            this.textSize = style.textSize;
            this.genericSize = style.genericSize;
            this.viewCornerRadius = style.viewCornerRadius;
            this.backgroundColor = style.backgroundColor;
            this.borderColor = style.borderColor;
            this.buttonBorderPressedColor = style.buttonBorderPressedColor;
            this.buttonColorDisabled = style.buttonColorDisabled;
            this.buttonFontColorDisabled = style.buttonFontColorDisabled;
            this.buttonFontColorHighlighted = style.buttonFontColorHighlighted;
            this.buttonPressedColor = style.buttonPressedColor;
            this.buttonSelectedColor = style.buttonSelectedColor;
            this.labelColorActivated = style.labelColorActivated;
            this.labelColorPressed = style.labelColorPressed;
            this.labelLinkColor = style.labelLinkColor;
            this.textColor = style.textColor;
            this.textBackground = style.textBackground;
            this.textFieldHintColor = style.textFieldHintColor;
            this.progressActiveColor = style.progressActiveColor;
            this.progressColor = style.progressColor;
            this.progressColorMax = style.progressColorMax;
            this.progressColorMin = style.progressColorMin;
            this.progressInactiveColor = style.progressInactiveColor;
            this.progressInnerCircleColor = style.progressInnerCircleColor;
            this.progressOuterCircleColor = style.progressOuterCircleColor;
            this.seekBarThumbColor = style.seekBarThumbColor;
            this.seekBarThumbDisabledColor = style.seekBarThumbDisabledColor;
            this.switchBackgroundColor = style.switchBackgroundColor;
            this.switchBackgroundUnselectedColor = style.switchBackgroundUnselectedColor;
            this.switchColor = style.switchColor;
            this.switchColorTint = style.switchColorTint;
            this.viewImage = style.viewImage;
            this.backgroundImageLandscape = style.backgroundImageLandscape;
            this.backgroundImagePortrait = style.backgroundImagePortrait;
            this.buttonImage = style.buttonImage;
            this.buttonImageActivated = style.buttonImageActivated;
            this.buttonImageDisabled = style.buttonImageDisabled;
            this.buttonImagePressed = style.buttonImagePressed;
            this.buttonImageSelected = style.buttonImageSelected;
            this.buttonLeftIcon = style.buttonLeftIcon;
            this.buttonRightIcon = style.buttonRightIcon;
            this.imageUrlActivated = style.imageUrlActivated;
            this.imageUrlPressed = style.imageUrlPressed;
            this.imageUrlLand = style.imageUrlLand;
            this.imageUrlLandActivated = style.imageUrlLandActivated;
            this.imageUrlLandPressed = style.imageUrlLandPressed;
            this.progressAnimationUmageUrl = style.progressAnimationUmageUrl;
            this.progressPlayImageUrl = style.progressPlayImageUrl;
            this.textFieldImageLeft = style.textFieldImageLeft;
            this.textFieldImageRight = style.textFieldImageRight;
            this.gradientStyle = style.gradientStyle;
            this.gradientStylePressed = style.gradientStylePressed;
            this.gradientStyleSelected = style.gradientStyleSelected;
            this.noElevation = style.noElevation;
            this.roundLeftTop = style.roundLeftTop;
            this.roundRightTop = style.roundRightTop;
            this.roundRightBottom = style.roundRightBottom;
            this.roundLeftBottom = style.roundLeftBottom;
            this.textAllCaps = style.textAllCaps;
            this.textBold = style.textBold;
            this.textFieldSecured = style.textFieldSecured;
            this.textUnderline = style.textUnderline;
            // actionData, properties, parentStyle, the navigation list and the header section list
            // are shared with the source by reference, so a change made through one style's
            // Properties shows in the other.
            this.actionData = style.actionData;
            this.properties = style.properties;
            this.parentStyle = style.parentStyle;
            this.navigationStyleList = style.navigationStyleList;
            this.headerSectionList = style.headerSectionList;
            this.content = style.content != null ? new OrderedJSONObject<>(style.content) : null;
            this.footerContent = style.footerContent != null ? new OrderedJSONObject<>(style.footerContent) : null;
        }
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /**
     * setText and the other setters only assign, with no null check, so passing null clears the
     * value.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getEmptyListExplanationType() {
        return emptyListExplanationType;
    }

    public String getTextFieldInputType() {
        return textFieldInputType;
    }

    public Alignment getTextAlignment() {
        return textAlignment;
    }

    public Font getFont() {
        return font;
    }

    public Float getTextSize() {
        return textSize;
    }

    public int getGenericSize() {
        return genericSize;
    }

    public Float getViewCornerRadius() {
        return viewCornerRadius;
    }

    public void setViewCornerRadius(Float viewCornerRadius) {
        this.viewCornerRadius = viewCornerRadius;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public String getButtonBorderPressedColor() {
        return buttonBorderPressedColor;
    }

    public String getButtonColorDisabled() {
        return buttonColorDisabled;
    }

    public String getButtonFontColorDisabled() {
        return buttonFontColorDisabled;
    }

    public String getButtonFontColorHighlighted() {
        return buttonFontColorHighlighted;
    }

    public String getButtonPressedColor() {
        return buttonPressedColor;
    }

    public void setButtonPressedColor(String buttonPressedColor) {
        this.buttonPressedColor = buttonPressedColor;
    }

    public String getButtonSelectedColor() {
        return buttonSelectedColor;
    }

    public String getLabelColorActivated() {
        return labelColorActivated;
    }

    public String getLabelColorPressed() {
        return labelColorPressed;
    }

    public void setLabelColorPressed(String labelColorPressed) {
        this.labelColorPressed = labelColorPressed;
    }

    public String getLabelLinkColor() {
        return labelLinkColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getTextBackground() {
        return textBackground;
    }

    public String getTextFieldHintColor() {
        return textFieldHintColor;
    }

    public String getProgressActiveColor() {
        return progressActiveColor;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public String getProgressColorMax() {
        return progressColorMax;
    }

    public String getProgressColorMin() {
        return progressColorMin;
    }

    public String getProgressInactiveColor() {
        return progressInactiveColor;
    }

    public String getProgressInnerCircleColor() {
        return progressInnerCircleColor;
    }

    public String getProgressOuterCircleColor() {
        return progressOuterCircleColor;
    }

    public String getSeekBarThumbColor() {
        return seekBarThumbColor;
    }

    public String getSeekBarThumbDisabledColor() {
        return seekBarThumbDisabledColor;
    }

    public String getSwitchBackgroundColor() {
        return switchBackgroundColor;
    }

    public String getSwitchBackgroundUnselectedColor() {
        return switchBackgroundUnselectedColor;
    }

    public String getSwitchColor() {
        return switchColor;
    }

    public String getSwitchColorTint() {
        return switchColorTint;
    }

    public String getViewImage() {
        return viewImage;
    }

    public String getBackgroundImageLandscape() {
        return backgroundImageLandscape;
    }

    public String getBackgroundImagePortrait() {
        return backgroundImagePortrait;
    }

    public String getButtonImage() {
        return buttonImage;
    }

    public void setButtonImage(String buttonImage) {
        this.buttonImage = buttonImage;
    }

    public String getButtonImageActivated() {
        return buttonImageActivated;
    }

    public String getButtonImageDisabled() {
        return buttonImageDisabled;
    }

    public String getButtonImagePressed() {
        return buttonImagePressed;
    }

    public String getButtonImageSelected() {
        return buttonImageSelected;
    }

    public String getButtonLeftIcon() {
        return buttonLeftIcon;
    }

    public String getButtonRightIcon() {
        return buttonRightIcon;
    }

    public String getImageUrlActivated() {
        return imageUrlActivated;
    }

    public String getImageUrlPressed() {
        return imageUrlPressed;
    }

    public String getImageUrlLand() {
        return imageUrlLand;
    }

    public String getImageUrlLandActivated() {
        return imageUrlLandActivated;
    }

    public String getImageUrlLandPressed() {
        return imageUrlLandPressed;
    }

    public String getProgressAnimationUmageUrl() {
        return progressAnimationUmageUrl;
    }

    public String getProgressPlayImageUrl() {
        return progressPlayImageUrl;
    }

    public String getTextFieldImageLeft() {
        return textFieldImageLeft;
    }

    public String getTextFieldImageRight() {
        return textFieldImageRight;
    }

    public GradientStyle getGradientStyle() {
        return gradientStyle;
    }

    /**
     * toButtonBackgroundStyle passes the properties' gradient object here, so the new style shares
     * it.
     */
    public void setGradientStyle(GradientStyle gradientStyle) {
        this.gradientStyle = gradientStyle;
    }

    public GradientStyle getGradientStylePressed() {
        return gradientStylePressed;
    }

    public GradientStyle getGradientStyleSelected() {
        return gradientStyleSelected;
    }

    public boolean isNoElevation() {
        return noElevation;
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

    public boolean isTextAllCaps() {
        return textAllCaps;
    }

    public boolean isTextBold() {
        return textBold;
    }

    public boolean isTextFieldSecured() {
        return textFieldSecured;
    }

    public boolean isTextUnderline() {
        return textUnderline;
    }

    public ActionData getActionData() {
        return actionData;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Replaces only this style's reference; copies made earlier keep the old Properties.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public Style getParentStyle() {
        return parentStyle;
    }

    /**
     * Returns the map itself, so callers that put into it go around the key-order handling in
     * addContentStyle.
     */
    public OrderedJSONObject<Style> getContent() {
        return content;
    }

    /**
     * No method here adds to footerContent; it is only parsed or copied.
     */
    public OrderedJSONObject<Style> getFooterContent() {
        return footerContent;
    }

    public OrderedJSONObject<NavigationStyle> getNavigationStyleList() {
        return navigationStyleList;
    }

    public List<Section> getHeaderSectionList() {
        return headerSectionList;
    }

    /**
     * Returns null both when there is no content map and when the key isn't in it.
     */
    public Style getContentStyle(String key) {
        return content != null ? content.get(key) : null;
    }

    /**
     * Adds the child under key, or replaces an existing one; together with getContentStyle this is
     * how applySharedConfigStyle reads and extends the tree.
     */
    public void addContentStyle(String key, Style style) {
        // The map is created on first use, so a style parsed without "content:content_" can still
        // receive children.
        if (content == null) {
            content = new OrderedJSONObject<>();
        }
        // put stores the child, and the check below then walks entrySet to see whether the map
        // yields the key among its listed keys.
        content.put(key, style);
        // A content map with its own key order only shows the keys listed there.
        if (!isListed(content, key)) {
            // putOrdered runs only when the scan missed the key, so a key the map already yields
            // isn't passed to it again.
            content.putOrdered(key, style);
        }
    }

    /**
     * A linear scan over entrySet, one pass per call; key must not be null, because key.equals
     * would throw NullPointerException.
     */
    private static boolean isListed(OrderedJSONObject<Style> map, String key) {
        for (Map.Entry<String, Style> entry : map.entrySet()) {
            // Keys are compared with equals, so case matters: "Text" and "text" are different
            // children.
            if (key.equals(entry.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds copies of the children of the shared style that this style lacks; children present in
     * both get the shared child's children the same way. The key is the one this style is stored
     * under.
     */
    public void applySharedConfigStyle(String key, Style sharedStyle) {
        // Only children are merged: a shared style with colors but no content map changes nothing,
        // and this style's own fields are never overwritten.
        if (sharedStyle == null || sharedStyle == this || sharedStyle.content == null) {
            return;
        }
        // Children are visited in the order the shared map's entrySet yields them, and missing
        // ones are added to this style in that order.
        for (Map.Entry<String, Style> entry : sharedStyle.content.entrySet()) {
            // Children are matched by key only; an existing child keeps all its own fields and
            // just receives missing grandchildren through the recursive call.
            Style child = getContentStyle(entry.getKey());
            if (child == null) {
                // A null child in the shared map is skipped when this style lacks the key; when
                // this style has the key, the recursive call returns at once on the null.
                if (entry.getValue() != null) {
                    // Example: this style has children {a} and the shared style has {a:{x},
                    // b:{y}}. A copy of b is added with its own map holding y, and a, already
                    // present, gets a copy of x, leaving this style with {a:{x}, b:{y}}.
                    addContentStyle(entry.getKey(), new Style(entry.getValue()));
                }
            } else {
                // Each call goes one level down and stops at shared children that have no content
                // map.
                child.applySharedConfigStyle(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Font of a label or button; a size of 0 keeps the view's size.
     */
    public static class Font {
        /**
         * The font name as the config gives it; nothing here checks that such a font exists.
         */
        @SerializedName("string:font_name")
        private String fontName;

        @SerializedName("number:text_size")
        private float textSize;

        public String getFontName() {
            return fontName;
        }

        public float getTextSize() {
            return textSize;
        }
    }
}
