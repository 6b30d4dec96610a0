/*
 * Builds the tab list when the view is created. It fetches categories with getCategories(1), keeps
 * only those whose game list is non-null and non-empty, and passes them in repository order to the
 * view's showTabs. This runs after the header presenter's own setup.
 */
package com.bralevo.unified.main.withtabs;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.Category;
import com.bralevo.unified.header.HeaderPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the top-level categories that have games as tabs.
 */
class MainScreenWithTabsPresenter extends HeaderPresenter<MainScreenWithTabsContract.View, MainScreenWithTabsContract.Navigator>
        implements MainScreenWithTabsContract.Presenter {

    private final MiddleLayer middleLayer;

    MainScreenWithTabsPresenter(MainScreenWithTabsContract.View view, MainScreenWithTabsContract.Navigator navigator,
                                MiddleLayer middleLayer) {
        super(view, navigator);
        this.middleLayer = middleLayer;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        List<Category> categories = new ArrayList<>();
        for (Category category : middleLayer.getLobbyRepository().getCategories(1)) {
            // A null game list counts as empty, so such a category gets no tab and does not shift
            // the positions of the others.
            if (category.getGames() != null && !category.getGames().isEmpty()) {
                categories.add(category);
            }
        }
        view.showTabs(categories);
    }
}
