/*
 * Lays out one page of category buttons in a GridLayout and reports taps to a listener. updateFrom
 * fills every cell with an empty ViewStub placeholder and then swaps placeholders for inflated
 * buttons, going down each column before moving to the next. createButton styles each button from
 * its CategoryRecord, and setButtonBackground builds its background according to the category
 * button type. On the first measure that finds children, onMeasure rewrites every child's width so
 * the columns share the width left after margins, then measures again. Clicks go through onClick,
 * which reads the Category stored as the clicked view's tag.
 */
package com.bralevo.unified.main.categories.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.view.MarginLayoutParamsCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.utils.StyleHelper;

import java.util.Iterator;
import java.util.List;

public class CategoryPageView extends GridLayout implements View.OnClickListener {

    /**
     * May be null; clicks are then ignored.
     */
    private OnCategoryClickListener callback;

    /**
     * Makes child widths get recalculated only once for the lifetime of this view, on the first
     * measure that has children.
     */
    private boolean firstTime = true;

    public CategoryPageView(Context context) {
        this(context, null);
    }

    public CategoryPageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CategoryPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void onClick(View v) {
        // The tag is set to the record's Category in createButton; views without a tag are
        // ignored.
        Category category = (Category) v.getTag();

        if (category != null && callback != null) {
            callback.onCategoryClicked(category);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Widths depend on the measured width, so the first pass must run before
        // adjustChildrenWidths, and a second pass is needed to apply them.
        if (firstTime && getChildCount() > 0) {
            firstTime = false;
            adjustChildrenWidths();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener callback) {
        this.callback = callback;
    }

    public void updateFrom(CategoryPage page) {
        List<CategoryPage.CategoryRecord> categories = page.categories;
        int rows = page.rows;
        int cols = page.columns;

        // The column count is set before children are added so GridLayout wraps them into rows of
        // cols cells.
        setColumnCount(page.columns);

        // The matrix is row-major: cell (row i, col j) maps to child index i*cols + j, which
        // matches the order in which GridLayout places sequential children.
        int[][] matrix = createIndexMatrix(rows, cols);
        // Placeholders reserve every cell so a button can later be swapped in at any index; the
        // indices assume the grid held no children before this call.
        fillLayoutWithStubViews(rows, cols);

        Iterator<CategoryPage.CategoryRecord> iterator = categories.iterator();

        // Buttons fill column by column. With 2 rows, 3 columns and 4 categories they land at
        // indices 0, 3, 1 and 4 (column 0 top and bottom, then column 1), and indices 2 and 5 stay
        // stubs.
        for (int j = 0; j < cols; j++) {
            for (int i = 0; i < rows && iterator.hasNext(); i++) {
                CategoryPage.CategoryRecord category = iterator.next();
                View btn = createButton(category);
                removeViewAt(matrix[i][j]); // remove empty stub view from container for current index
                // Removing and then adding at the same index keeps the child count and every other
                // cell's position unchanged.
                addView(btn, matrix[i][j]);
            }
        }

    }

    private View createButton(CategoryPage.CategoryRecord categoryRecord) {
        Context context = getContext();
        Resources resources = context.getResources();
        Style style = categoryRecord.categoryStyle;

        // Inflating with this as parent but not attaching gives the button layout params generated
        // by the grid, which adjustChildrenWidths later edits.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.category_item_view, this, false);

        // Extract icon, separator and title views
        ImageView icon = (ImageView) view.findViewById(R.id.categoryIcon);
        ImageView separator = (ImageView) view.findViewById(R.id.categorySeparator);
        TextView titleView = (TextView) view.findViewById(R.id.categoryTitle);

        StyleHelper.applyImageStyle(separator, style.getContentStyle(CategoriesTableView.STYLE_BUTTON_SEPARATOR));
        titleView.setText(categoryRecord.category.getName());
        // Color.parseColor throws IllegalArgumentException if the style's text colour string
        // cannot be parsed.
        titleView.setTextColor(Color.parseColor(style.getTextColor()));
        titleView.setAllCaps(style.isTextAllCaps());
        StyleHelper.setTextSize(titleView, style.getTextSize().intValue());
        StyleHelper.setBgImage(icon, style.getButtonImage());

        
        // Calculate structure item margins
        ViewGroup.MarginLayoutParams iconLayoutParams = (ViewGroup.MarginLayoutParams) icon.getLayoutParams();
        int iconMarginStart;
        int iconMarginEnd;
        // The button type selects which pair of dimension resources sets the icon's start and end
        // margins; a missing or unrecognised type falls back to the default pair.
        String type = "default";
        Properties properties = style.getProperties();
        if( properties != null && properties.getCategoryButtonType() != null) {
            type = properties.getCategoryButtonType();
        }

        switch (type) {
            case "default_with_separator":
                iconMarginStart = R.dimen.section_categories_table_item_with_separator_icon_margin_start;
                iconMarginEnd = R.dimen.section_categories_table_item_with_separator_icon_margin_end;
                break;
            case "start_overlay":
                iconMarginStart = R.dimen.section_categories_table_item_start_overlay_icon_margin_start;
                iconMarginEnd = R.dimen.section_categories_table_item_start_overlay_icon_margin_end;
                break;
            case "default_with_border":
                iconMarginStart = R.dimen.section_categories_table_item_with_border_icon_margin_start;
                iconMarginEnd = R.dimen.section_categories_table_item_with_border_icon_margin_end;
                break;
            case "default":
            default:
                iconMarginStart = R.dimen.section_categories_table_item_icon_margin_start;
                iconMarginEnd = R.dimen.section_categories_table_item_icon_margin_end;
        }
        // Until here iconMarginStart and iconMarginEnd hold resource ids, not pixels; they are
        // resolved here.
        int iconMarginStartPixels = resources.getDimensionPixelSize(iconMarginStart);
        int iconMarginEndPixels = resources.getDimensionPixelSize(iconMarginEnd);
        MarginLayoutParamsCompat.setMarginStart(iconLayoutParams, iconMarginStartPixels);
        MarginLayoutParamsCompat.setMarginEnd(iconLayoutParams, iconMarginEndPixels);

        // Set background and click
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View backgroundButton = view.findViewById(R.id.backgroundButton);
            setButtonBackground(backgroundButton, style);
            backgroundButton.setOnClickListener(this);
            backgroundButton.setTag(categoryRecord.category);
        } else {
            setButtonBackground(view, style);
            view.setOnClickListener(this);
            view.setTag(categoryRecord.category);
        }

        return view;
    }

    private void adjustChildrenWidths() {

        int margin = getResources().getDimensionPixelOffset(R.dimen.main_screen_category_margin_right);
        // Two margins per column. Example: measured width 1080, 3 columns and a 10px margin give
        // 60px of margins, so each child becomes 340px wide.
        int allMargins = getColumnCount() * (margin * 2);
        // Calculate new width for elements in GridLayout
        double containerWidthNoMargins = getMeasuredWidth() - allMargins;

        // Stub placeholders are resized too, so empty cells keep the same width as buttons.
        for (int i = 0; i < getChildCount(); ++i) {
            ViewGroup.LayoutParams layoutParams = getChildAt(i).getLayoutParams();
            // The params are edited in place without setLayoutParams; the second super.onMeasure
            // in onMeasure picks up the new widths.
            layoutParams.width = (int) (containerWidthNoMargins / getColumnCount());
        }
    }

    private int[][] createIndexMatrix(int rows, int cols) {
        int indexCounter = 0;
        int[][] matrix = new int[rows][cols];

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                matrix[i][j] = indexCounter++;
            }
        }
        return matrix;
    }

    private void fillLayoutWithStubViews(int rows, int cols) {
        int maxGridElementsNumber = rows * cols;

        for (int i = 0; i < maxGridElementsNumber; i++) {
            addView(new ViewStub(getContext()));
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void setButtonBackground(View buttonView, Style style) {
        Context context = buttonView.getContext();
        // Same type rule as in createButton: missing properties or a missing type mean default,
        // and a type that matches no case leaves the background unchanged.
        String type = "default";

        Properties properties = style.getProperties();
        if( properties != null && properties.getCategoryButtonType() != null) {
            type = properties.getCategoryButtonType();
        }

        switch (type) {
            case "default_with_border":
                // The border colour becomes the fill of a separate style, so the border is drawn
                // as its own rectangle beneath the main one.
                Style borderStyle = new Style();
                borderStyle.setBackgroundColor(style.getBorderColor());
                int borderSize = context.getResources().getDimensionPixelSize(R.dimen.section_categories_table_item_with_border_border_size);
                int imageBorderInset = context.getResources().getDimensionPixelSize(R.dimen.phone_45dp_w);

                // Each of the two layer pairs puts the main shape over a border shape, passing
                // borderSize for all four insets.
                Drawable bottomBorderDrawable = StyleHelper.createRectangleDrawable(context,
                        borderStyle,
                        true, true, true, true);


                Drawable bottomMainDrawable = StyleHelper.createRectangleDrawable(context,
                        style,
                        true, true, true, true);

                LayerDrawable bottomLayerDrawable = StyleHelper.createLayerDrawable(bottomBorderDrawable, bottomMainDrawable,
                        borderSize, borderSize, borderSize, borderSize);


                Drawable topBorderDrawable = StyleHelper.createRectangleDrawable(context,
                        borderStyle,
                        false, true, true, false);

                Drawable topMainDrawable = StyleHelper.createRectangleDrawable(context,
                        style,
                        false, true, true, false);

                LayerDrawable topLayerDrawable = StyleHelper.createLayerDrawable(topBorderDrawable, topMainDrawable,
                        borderSize, borderSize, borderSize, borderSize);

                // The full-corner pair and the pair built with different corner flags are stacked,
                // the latter offset by imageBorderInset on the first inset argument and by zero on
                // the others.
                Drawable button = StyleHelper.createLayerDrawable(bottomLayerDrawable, topLayerDrawable,
                        imageBorderInset, 0, 0, 0);

                buttonView.setBackground(button);

                break;
            case "start_overlay":
                // If no gradient background - do nothing
                if (style.getGradientStyle() != null) {
                    // The gradient state list is layered over a plain rectangle, with startInset
                    // passed as the first inset and zero for the others.
                    StateListDrawable topLayer = StyleHelper.createGradientDrawable(context,
                            style,
                            false, true, true, false);

                    Drawable backgroundDrawable = StyleHelper.createRectangleDrawable(context,
                            style,
                            true, true, true, true);

                    int startInset = context.getResources().getDimensionPixelSize(R.dimen.section_categories_table_item_start_overlay_inset);
                    LayerDrawable layerDrawable = StyleHelper.createLayerDrawable(backgroundDrawable, topLayer,
                            startInset, 0, 0, 0);
                    // If gradient exists use it as background drawable
                    buttonView.setBackground(layerDrawable);
                }
                break;
            case "default":
            case "default_with_separator":
                // If gradient background exists
                if (style.getGradientStyle() != null) {
                    StateListDrawable gradientButton = StyleHelper.createGradientDrawable(context,
                            style,
                            false);
                    // If gradient exists use it as background drawable
                    buttonView.setBackground(gradientButton);
                } else { // If gradient do not exists
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) // Old android style
                    {
                        StyleHelper.setButtonBackgroundColor(buttonView, style, true);
                    } else {
                        // Two drawables are loaded from the same resource: one is tinted with the
                        // background colour for the normal state and one with a darker shade for
                        // the pressed state, and MULTIPLY tints the white shape toward that
                        // colour.
                        Drawable backgroundDrawable = this.getResources().getDrawable(R.drawable.categories_table_item_background_white);
                        Drawable backgroundDrawablePressed = this.getResources().getDrawable(R.drawable.categories_table_item_background_white);

                        int col = Color.parseColor(style.getBackgroundColor());
                        backgroundDrawable.setColorFilter(col, PorterDuff.Mode.MULTIPLY);
                        backgroundDrawablePressed.setColorFilter(StyleHelper.createDarkerColor(col), PorterDuff.Mode.MULTIPLY);

                        StateListDrawable gd = new StateListDrawable();
                        // Pressed is added before normal so it is checked first, because a state
                        // list picks the first entry that matches the view's state.
                        gd.addState(StyleHelper.pressedState, backgroundDrawablePressed);
                        gd.addState(StyleHelper.normalState, backgroundDrawable);
                        buttonView.setBackground(gd);
                    }
                }

                break;
        }
    }

}
