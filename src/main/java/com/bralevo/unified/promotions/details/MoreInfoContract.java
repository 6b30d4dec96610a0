/*
 * Declares the roles of the promotion details screen. The view shows either one promotion or a
 * not-found state, and the presenter takes the banner's action and more-info taps.
 */
package com.bralevo.unified.promotions.details;

import com.bralevo.middle.lobby.model.promotions.PagePromotionInfo;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.common.ICommonNavigator;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.ui.IView;

/**
 * Contract of the details screen of one promotion.
 */
public final class MoreInfoContract {

    /**
     * Only holds the nested interfaces, so it is never instantiated.
     */
    private MoreInfoContract() {
        //hidden
    }

    public interface View extends IView {

        void showPromotion(PagePromotionInfo promotion);

        void showNotFound();
    }

    public interface Presenter extends HeaderContract.Presenter {

        void actionClicked(PromotionItem promotionItem);

        void moreInfoClicked(String url);
    }

    public interface Navigator extends ICommonNavigator {
    }
}
