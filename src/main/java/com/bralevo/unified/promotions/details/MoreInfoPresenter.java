/*
 * Looks up one promotion of the promotions page by its id each time the screen resumes. The result
 * is delivered on the main thread to showPromotion, and any error switches the view to its
 * not-found state. The subscription is released on pause. Action taps go to the navigator's
 * promotion handling, and more-info URLs open in the native web view.
 */
package com.bralevo.unified.promotions.details;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.header.HeaderPresenter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads one promotion of the promotions page by id while resumed.
 */
class MoreInfoPresenter extends HeaderPresenter<MoreInfoContract.View, MoreInfoContract.Navigator>
        implements MoreInfoContract.Presenter {

    private final MiddleLayer middleLayer;
    private final String promotionId;
    private Subscription subscription;

    MoreInfoPresenter(MoreInfoContract.View view, MoreInfoContract.Navigator navigator, MiddleLayer middleLayer,
                      String promotionId) {
        super(view, navigator);
        this.middleLayer = middleLayer;
        this.promotionId = promotionId;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every error ends in showNotFound, whatever its cause, so the view never keeps a loading
        // state after a failure.
        subscription = RxBridge.create(middleLayer.getPromotions().getPagePromotion(promotionId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showPromotion, throwable -> view.showNotFound());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check makes a pause without a matching resume do nothing. Clearing the field
        // keeps a repeated pause harmless.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void actionClicked(PromotionItem promotionItem) {
        navigator.handlePromotionClick(promotionItem);
    }

    @Override
    public void moreInfoClicked(String url) {
        navigator.openUrlInNativeWebView(new ExternalPageParams(url), false);
    }
}
