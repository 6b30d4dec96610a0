/*
 * Loads the promotions page's promotions into the view while the screen is resumed and forwards
 * the view's taps to the navigator. On resume it subscribes to the middle layer's page promotions,
 * delivers the result to the view on the Android main thread, and only logs failures. On pause it
 * drops the subscription, so the calls must alternate resume, pause. A promotion tap goes to the
 * navigator's promotion handling, and a more-info link opens as an external page in the native web
 * view.
 */
package com.bralevo.unified.promotions;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.commons.utils.rx.RxBridge;
import com.bralevo.unified.commons.webkit.ExternalPageParams;
import com.bralevo.unified.header.HeaderPresenter;
import com.bralevo.unified.utils.Logger;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Shows the promotions page's promotions while resumed; a tap hands the promotion to the
 * navigator, which performs its action.
 */
class PromotionsPresenter extends HeaderPresenter<PromotionsContract.View, PromotionsContract.Navigator>
        implements PromotionsContract.Presenter {

    private static final String LOG_TAG = "PromotionsPresenter";

    private final MiddleLayer middleLayer;
    private Subscription subscription;

    PromotionsPresenter(PromotionsContract.View view, PromotionsContract.Navigator navigator, MiddleLayer middleLayer) {
        super(view, navigator);
        this.middleLayer = middleLayer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume opens a new subscription, so onPause has to release it before the next
        // resume. A failure is only logged, so the view keeps whatever it showed before.
        subscription = RxBridge.create(middleLayer.getPromotions().getPagePromotions())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showPromotions, throwable -> Logger.e(LOG_TAG, "Promotions failed: " + throwable.getMessage()));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check makes a pause without a resume, or a second pause, do nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void promotionClicked(PromotionItem promotionItem) {
        navigator.handlePromotionClick(promotionItem);
    }

    @Override
    public void moreInfoClicked(String url) {
        // The raw URL is wrapped in ExternalPageParams before it goes to the navigator.
        navigator.openUrlInNativeWebView(new ExternalPageParams(url), false);
    }
}
