package com.bralevo.unified.main;

import com.bralevo.middle.model.Category;

/**
 * Receives taps on category buttons and badges.
 */
public interface OnCategoryClickListener {

    void onCategoryClicked(Category category);
}
