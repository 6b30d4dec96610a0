package com.bralevo.unified.main.withtabs;

import com.bralevo.middle.model.Category;
import com.bralevo.unified.category.CategoryContract;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.main.MainScreenContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the main screen variant with a fixed bar of category tabs; its tabs host the main
 * screen and the category screens, so its navigator serves both.
 */
public final class MainScreenWithTabsContract {

    private MainScreenWithTabsContract() {
        //hidden
    }

    public interface View extends IView {

        /**
         * Tabs after the first one, which always shows the main screen.
         */
        void showTabs(List<Category> categories);
    }

    public interface Presenter extends HeaderContract.Presenter {
    }

    public interface Navigator extends MainScreenContract.Navigator, CategoryContract.Navigator {
    }
}
