/*
 * Shows a paged grid of category buttons: a ViewPager whose pages each hold up to columns × rows
 * categories, with a dot indicator that follows the selected page. onFinishInflate reads the grid
 * size from resources and installs the adapter and page listener. updateFrom then styles the view,
 * drops categories without games, gives each remaining category its own style, cuts them into
 * pages and hands those to the adapter. The menu style stored by updateFrom is read by applyStyle
 * during the same call, so it must be assigned before the pages are built.
 */
package com.bralevo.unified.main.categories.table;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.GradientStyle;
import com.bralevo.middle.model.config.lobby.style.Properties;
import com.bralevo.middle.model.config.lobby.style.Style;
import com.bralevo.unified.R;
import com.bralevo.unified.main.OnCategoryClickListener;
import com.bralevo.unified.utils.Logger;
import com.bralevo.unified.utils.StyleHelper;
import com.bralevo.unified.view.bannerview.BannersIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class CategoriesTableView extends LinearLayout {

    /**
     * Content-style key for the separator image; CategoryPageView reads each button's separator
     * style back under the same key.
     */
    public static final String STYLE_BUTTON_SEPARATOR = "imageview:category_button_separator";


    private static final String TAG = CategoriesTableView.class.getSimpleName();

    /*
        Layout views
     */
    private ViewPager pager;
    private BannersIndicatorView dots;

    /**
     * Set by updateFrom and read by applyStyle; it is null until the first update.
     */
    Style categoriesMenuStyle;

    private int numColumns;
    private int numRows;
    /**
     * Bottom padding used only when there is a single page and the dots are hidden.
     */
    private int verticalPadding;
    /**
     * Created in onFinishInflate, so setOnCategoryClickListener works only after inflation has
     * finished.
     */
    private CategoriesAdapter adapter;

    public CategoriesTableView(Context context) {
        super(context);
    }

    public CategoriesTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoriesTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static CategoriesTableView newInstance(Context ctx, ViewGroup parent) {
        return (CategoriesTableView) LayoutInflater.from(ctx).inflate(R.layout.view_categories_top_bar, parent, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources resources = getResources();

        numColumns = resources.getInteger(R.integer.sections_categories_table_column_count);
        numRows = resources.getInteger(R.integer.sections_categories_table_row_count);
        verticalPadding = resources.getDimensionPixelOffset(R.dimen.section_categories_table_top_margin);

        pager = (ViewPager) findViewById(R.id.view_sections_pager);
        dots = (BannersIndicatorView) findViewById(R.id.view_sections_dots);

        pager.setAdapter(adapter = new CategoriesAdapter());

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the indicator in step with swipes; updateFrom sets it back to 0 whenever
                // there are several pages.
                dots.setSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setOnCategoryClickListener(OnCategoryClickListener callback) {
        adapter.setOnCategoryClickListener(callback);
    }

    public void updateFrom(List<Category> categories, Style categoriesMenuStyle) {
        this.categoriesMenuStyle = categoriesMenuStyle;

        StyleHelper.applyViewStyle(this, categoriesMenuStyle);

        List<CategoryPage> pages = splitCategoriesToPages(categories);

        // Happens when the list is empty or no category has any games; the whole view is then
        // hidden.
        if (pages.isEmpty()) {
            Logger.i(TAG, "Pages for categories is empty: " + categories);
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            adapter.updateFrom(pages);

            // Dots appear only for more than one page; a single page hides them and uses bottom
            // padding instead.
            if (pages.size() > 1) {
                dots.setBannersCount(pages.size());
                dots.setSelected(0);
                dots.setVisibility(VISIBLE);
                setPadding(0, 0, 0, 0);
            } else {
                dots.setVisibility(GONE);
                setPadding(0, 0, 0, verticalPadding);
            }

            // Resize the pager so each page fits numRows rows.
            adjustPagerSize();
        }
    }

    private List<CategoryPage> splitCategoriesToPages(List<Category> categories) {
        List<CategoryPage> pages = new ArrayList<>();

        // Styles are assigned after filtering, so the colour and image cycles skip categories that
        // were dropped.
        List<Category> filtered = filterVisibleCategories(categories);
        List<CategoryPage.CategoryRecord> categoryRecords = applyStyle(filtered);

        int itemsOnPage = numColumns * numRows;
        // Example: 3 columns × 2 rows = 6 per page; 14 visible categories give ceil(14/6) = 3
        // pages covering indices 0–5, 6–11 and 12–13. Zero categories give zero pages.
        int pagesNum = (int) Math.ceil((double) filtered.size() / (double) itemsOnPage);


        for (int i = 0; i < pagesNum; ++i) {
            int fromIndex = i * itemsOnPage;
            int toIndex = Math.min(fromIndex + itemsOnPage, categoryRecords.size());

            // subList returns a view backed by categoryRecords, which is not changed afterwards,
            // so each page keeps its slice.
            List<CategoryPage.CategoryRecord> pageCategories = categoryRecords.subList(fromIndex, toIndex);

            pages.add(new CategoryPage(numRows, numColumns, pageCategories));
        }
        return pages;
    }

    private List<Category> filterVisibleCategories(List<Category> categories) {
        List<Category> result = new ArrayList<>(categories.size());

        for (Category c : categories) {
            // A category is kept only if it has at least one game; getGames() must not return
            // null.
            if (!c.getGames().isEmpty()) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Apply style for every category
     *
     * @param categories Categories list
     * @return list of CategoryRecord
     */
    private List<CategoryPage.CategoryRecord> applyStyle(List<Category> categories) {
        List<CategoryPage.CategoryRecord> categoryRecords = new ArrayList<>();
        // properties is dereferenced directly, so the menu style must carry a Properties object.
        Properties properties = categoriesMenuStyle.getProperties();

        List<String> stringColors = properties.getButtonColors() == null ? null : properties.getButtonColors().getOrderedContent();

        List<String> stringBorderColors = properties.getButtonBorderColors();
        List<GradientStyle> gradientStyles = properties.getGradientStyleList() == null ? null : properties.getGradientStyleList().getOrderedContent();

        List<String> categoryImages = properties.getCategoryImages() == null ? null : properties.getCategoryImages().getOrderedContent();
        // One Properties instance is shared by every item style and carries only the button type,
        // which CategoryPageView uses to pick margins and background.
        Properties itemProperties = new Properties();
        String categoryButtonStyle = properties.getCategoryButtonType();
        if (categoryButtonStyle != null) {
            itemProperties.setCategoryButtonType(categoryButtonStyle);
        }

        Style categoryButtonSeparatorStyle = categoriesMenuStyle.getContentStyle(STYLE_BUTTON_SEPARATOR);

        // Each optional list is cycled with i modulo its size, e.g. two colours over five
        // categories give colours 0,1,0,1,0. A null or empty list leaves its position at -1 and
        // that attribute unset.
        for (int i = 0; i < categories.size(); i++) {

            int colorPosition = -1;
            if (stringColors != null && !stringColors.isEmpty()) {
                colorPosition = i % stringColors.size();
            }

            int borderColorPosition = -1;
            if (stringBorderColors != null && !stringBorderColors.isEmpty()) {
                borderColorPosition = i % stringBorderColors.size();
            }

            int gradientStylePosition = -1;
            if (gradientStyles != null && !gradientStyles.isEmpty()) {
                gradientStylePosition = i % gradientStyles.size();
            }

            int imagePosition = -1;
            if (categoryImages != null && !categoryImages.isEmpty()) {
                imagePosition = i % categoryImages.size();
            }

            // Each item gets a new Style built from the button:category content style, and the
            // per-item overrides below are set on it.
            Style itemStyle = new Style(categoriesMenuStyle.getContentStyle("button:category"));
            if (colorPosition >= 0) {
                itemStyle.setBackgroundColor(stringColors.get(colorPosition));
            }
            if (imagePosition >= 0) {
                itemStyle.setButtonImage(categoryImages.get(imagePosition));
            }

            if (stringBorderColors != null && !stringBorderColors.isEmpty()) {
                itemStyle.setBorderColor(stringBorderColors.get(borderColorPosition));
            }

            if (gradientStyles != null && !gradientStyles.isEmpty()) {
                itemStyle.setGradientStyle(gradientStyles.get(gradientStylePosition));
            }

            // Attach the separator style to every item so its button can find it under the same
            // key.
            if (categoryButtonSeparatorStyle != null) {
                itemStyle.addContentStyle(STYLE_BUTTON_SEPARATOR,categoryButtonSeparatorStyle);
            }
            itemStyle.setProperties(itemProperties);
            categoryRecords.add(new CategoryPage.CategoryRecord(categories.get(i), itemStyle));
        }
        return categoryRecords;
    }

    private void adjustPagerSize() {
        int categoryHeight = getResources().getDimensionPixelSize(R.dimen.section_categories_table_height);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.section_categories_table_top_margin);

        // Height is rows × (item height + top margin); e.g. 2 rows with 40px items and an 8px
        // margin give 96px. The layout params are edited in place.
        pager.getLayoutParams().height = numRows * (categoryHeight + topMargin);
    }
}
