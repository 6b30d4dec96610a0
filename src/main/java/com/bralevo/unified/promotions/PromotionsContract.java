/*
 * Groups the view, presenter and navigator interfaces of the promotions screen; the private
 * constructor keeps the holder class from being instantiated.
 */
package com.bralevo.unified.promotions;

import com.bralevo.middle.lobby.model.promotions.PagePromotionInfo;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

import java.util.List;

/**
 * Contract of the promotions screen.
 */
public final class PromotionsContract {

    private PromotionsContract() {
        //hidden
    }

    public interface View extends IView {

        void showPromotions(List<PagePromotionInfo> promotions);
    }

    /**
     * Beyond the header presenter's calls, it receives banner taps and more info taps with their
     * link.
     */
    public interface Presenter extends HeaderContract.Presenter {

        void promotionClicked(PromotionItem promotionItem);

        void moreInfoClicked(String url);
    }

    public interface Navigator extends ICommonNavigator {

        void openPromotionDetails(PromotionItem promotionItem);
    }
}
