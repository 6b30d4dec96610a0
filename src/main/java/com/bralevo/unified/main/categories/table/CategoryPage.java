/*
 * Holds the data for one page of the categories table: its grid size and the categories, each with
 * the style its button is drawn in.
 */
package com.bralevo.unified.main.categories.table;

import com.bralevo.middle.model.Category;
import com.bralevo.middle.model.config.lobby.style.Style;

import java.util.List;

/**
 * One page of the categories table: up to rows x columns styled category buttons.
 */
class CategoryPage {

    final int rows;
    final int columns;
    final List<CategoryRecord> categories;

    CategoryPage(int rows, int columns, List<CategoryRecord> categories) {
        this.rows = rows;
        this.columns = columns;
        this.categories = categories;
    }

    /**
     * Pairs a category with its button style; unrelated to the gameicons CategoryRecord of the
     * same name.
     */
    static class CategoryRecord {

        final Category category;
        final Style categoryStyle;

        CategoryRecord(Category category, Style categoryStyle) {
            this.category = category;
            this.categoryStyle = categoryStyle;
        }
    }
}
