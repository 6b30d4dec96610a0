/*
 * A LinearLayout row for a drop-down menu that inflates a title-and-icon item layout and reads
 * four corner-rounding flags from XML when it is built. Callers set the title, then call
 * applyItemStyle with the row's position. That call picks text color, pressed color, bold and
 * background from lists in the style's properties, cycling through each list by position.
 * createItemBackground turns the chosen colors or gradient into a drawable with the stored rounded
 * corners, and adds a divider strip on top when the style defines one.
 */
package com.bralevo.unified.dialogs.dropdown.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.utils.StyleHelper

class DropDownItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Set only from XML attributes in init and read when the background is built, so corner
     * rounding cannot change after construction.
     */
    private var roundTopLeftCorner = false
    private var roundTopRightCorner = false
    private var roundBottomLeftCorner = false
    private var roundBottomRightCorner = false

    private object Const {
        val BOLD = "bold"
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_3_dots_menu_item, this, true)
        // Defaults of 0 mean only attributes given directly on the view or its theme are read.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.DropDownItemView, 0, 0)
        attributes?.apply {
            // DropDownItemView styleable indices: 0 bottom-left, 1 bottom-right, 2 top-left, 3 top-right
            roundTopLeftCorner = getBoolean(2, false)
            roundTopRightCorner = getBoolean(3, false)
            roundBottomLeftCorner = getBoolean(0, false)
            roundBottomRightCorner = getBoolean(1, false)
        }
        // The typed array is recycled once the four flags are copied out.
        attributes?.recycle()
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.menuItemTitle).apply {
            text = title
        }
    }

    /**
     * Each list is indexed by position modulo its size, so a list shorter than the menu repeats;
     * with three colors, position 4 uses index 1. Empty or missing lists are skipped.
     */
    fun applyItemStyle(style: Style, position: Int) {
        val itemProperties = style.properties
        val textColors = itemProperties?.textColors
        val textColorsPressed = itemProperties?.textColorsPressed
        if (textColors != null && !textColors.isEmpty()) {
            // These color changes are made before applyLabelStyle reads the "item_title" content
            // style below.
            style.getContentStyle("item_title")?.setTextColor(textColors[position % textColors.size])
        }
        val textBold = itemProperties?.textBoldsType
        if (textBold != null && !textBold.isEmpty()) {
            val isBold = textBold[position % textBold.size]
            // Only the exact string "bold" sets a bold typeface; any other value leaves the
            // current typeface as it is.
            if (isBold != null && Const.BOLD.contentEquals(isBold)) {
                findViewById<TextView>(R.id.menuItemTitle).apply {
                    typeface = Typeface.DEFAULT_BOLD
                }
            }
        }
        if (textColorsPressed != null && !textColorsPressed.isEmpty()) {
            style.getContentStyle("item_title")?.setLabelColorPressed(textColorsPressed[position % textColorsPressed.size])
        }
        StyleHelper.applyLabelStyle(findViewById<TextView>(R.id.menuItemTitle), style.getContentStyle("item_title"))
        background = createItemBackground(style, position)
    }

    fun applyImageStyle(style: Style?) {
        StyleHelper.applyImageStyle(findViewById<ImageView>(R.id.menuItemIcon), style)
    }

    private fun createItemBackground(itemStyle: Style, position: Int): Drawable {
        val itemProperties = itemStyle.properties
        val buttonColors = itemProperties?.buttonColors
        val buttonColorsPressed = itemProperties?.buttonColorsPressed
        val gradientStyleList = itemProperties?.gradientStyleList
        // Solid button colors win over gradients; if neither list exists, the properties supply
        // their own background style. If that is null too, an empty Style is used.
        val background = when {
            buttonColors != null -> Style().apply {
                setProperties(itemProperties)
                setBackgroundColor(buttonColors.orderedContent[position % buttonColors.size])
                if (buttonColorsPressed != null) {
                    setButtonPressedColor(buttonColorsPressed[position % buttonColorsPressed.size])
                }
            }
            gradientStyleList != null -> Style().apply {
                setGradientStyle(gradientStyleList.orderedContent[position % gradientStyleList.size])
            }
            else -> itemProperties?.toButtonBackgroundStyle()
        }
        val itemBackground = StyleHelper.createButtonBackgroundDrawable(
            context, background ?: Style(),
            roundTopLeftCorner,
            roundTopRightCorner,
            roundBottomLeftCorner,
            roundBottomRightCorner
        )
        // With a divider style, the background is pushed down by the divider height and the
        // divider fills the top strip. For example, an 48px item with a 1px divider gets a bottom
        // inset of 47px, leaving the divider in the top 1px.
        return itemStyle.getContentStyle("item_divider")?.let { dividerStyle ->
            val resources = context.resources
            val menuItemHeight = resources.getDimensionPixelSize(R.dimen._3dots_menu_item_height)
            val menuItemDividerHeight = resources.getDimensionPixelSize(R.dimen._3dots_menu_item_divider_height)
            val dividerBackground = createDividerDrawable(context, dividerStyle)
            LayerDrawable(arrayOf(itemBackground, dividerBackground)).apply {
                setLayerInset(0, 0, menuItemDividerHeight, 0, 0)
                setLayerInset(1, 0, 0, 0, menuItemHeight - menuItemDividerHeight)
            }
        } ?: itemBackground
    }

    /**
     * Dividers are drawn with no rounded corners.
     */
    private fun createDividerDrawable(context: Context, style: Style): Drawable {
        return StyleHelper.createButtonBackgroundDrawable(context, style, false, false, false, false)
    }
}
