/*
 * Starts the Dynamic Yield SDK with the build type's key as secret, forwards events to it and lets
 * it override promotions. init registers this object as the SDK's listener, so
 * experimentsReadyWithState arrives only after a successful init; that callback reads two smart
 * variables, parses each with Gson and hands the result to the shared Promotions. The initialized
 * flag, set only when a secret was found, gates event sending; tags are ignored.
 */
package com.bralevo.middle.analytics.dysdk;

import android.app.Application;
import android.text.TextUtils;

import com.dynamicyield.dyapi.DYApi;
import com.dynamicyield.dyapi.DYExperimentsState;
import com.dynamicyield.dyapi.DYListenerItf;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralevo.middle.analytics.BaseTracker;
import com.bralevo.middle.analytics.TrackerEvent;
import com.bralevo.middle.analytics.TrackerTag;
import com.bralevo.middle.model.config.promotions.PromotionsPageContentConfig;
import com.bralevo.middle.model.promotions.PromotionBannerInfo;
import com.bralevo.middle.model.sdk.SdkInfo;
import com.bralevo.middle.promotions.Promotions;
import com.bralevo.unified.utils.Logger;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Sends events to Dynamic Yield. When its experiments are ready, the promotions it personalises
 * (the smart variables banner_promotions and page_promotions) replace the configured ones.
 */
public class DyApiTracker extends BaseTracker implements DYListenerItf {

    private static final String LOG_TAG = "DyApiTracker";

    private static final String BANNER_PROMOTIONS_VARIABLE = "banner_promotions";
    private static final String PAGE_PROMOTIONS_VARIABLE = "page_promotions";

    private final Promotions promotions;
    private final Gson gson = new Gson();
    /**
     * Stays false when init found no secret, which makes sendTrackerEvent a no-op.
     */
    private boolean initialized;

    public DyApiTracker(SdkInfo sdkInfo, Promotions promotions) {
        super(sdkInfo);
        this.promotions = promotions;
    }

    @Override
    public void init(Application application) {
        String secret = getSdkInfo().getSdkInfoForBuildType(application).getKey();
        // Without a secret the SDK is not started, and every later call is skipped.
        if (TextUtils.isEmpty(secret)) {
            Logger.e(LOG_TAG, "Dynamic Yield secret is absent");
            return;
        }
        DYApi.setContextAndSecret(application, secret);
        // Registering the listener is what brings experimentsReadyWithState; without it the
        // promotions never get the personalised values.
        DYApi.getInstance().setListener(this);
        initialized = true;
    }

    @Override
    protected void sendTrackerEvent(TrackerEvent event) {
        if (initialized) {
            // The event goes out under its SDK name with the parameters as one JSON object.
            DYApi.getInstance().trackEvent(event.getName(), paramsJSON(event));
        }
    }

    @Override
    protected void sendTrackerTag(TrackerTag tag) {
        // Dynamic Yield gets no tags
    }

    @Override
    public void experimentsReadyWithState(DYExperimentsState state) {
        // Only DY_NOT_READY is ignored; any other state reads both variables, so a repeated
        // callback applies them again.
        if (state == DYExperimentsState.DY_NOT_READY) {
            return;
        }
        // A variable that is not set keeps the configured promotions.
        Object bannerPromotions = DYApi.getInstance().getSmartVariable(BANNER_PROMOTIONS_VARIABLE, null);
        if (bannerPromotions != null) {
            try {
                // The TypeToken keeps the element type that erasure would lose, so Gson builds
                // PromotionBannerInfo objects rather than maps.
                Type type = new TypeToken<List<PromotionBannerInfo>>() {
                }.getType();
                // The variable reaches Gson through toString(), so it has to print as a JSON
                // array; anything else throws and is only logged.
                List<PromotionBannerInfo> banners = gson.fromJson(bannerPromotions.toString(), type);
                // A null parse result leaves the current banners in place.
                if (banners != null) {
                    promotions.updateBannerInfos(banners);
                }
            } catch (Exception e) {
                // Each variable has its own try, so a malformed banner variable does not stop the
                // page promotions from being applied.
                Logger.e(LOG_TAG, "Wrong " + BANNER_PROMOTIONS_VARIABLE + ": " + e.getMessage());
            }
        }
        Object pagePromotions = DYApi.getInstance().getSmartVariable(PAGE_PROMOTIONS_VARIABLE, null);
        if (pagePromotions != null) {
            try {
                // Same path as the banners, with a single PromotionsPageContentConfig object
                // expected.
                PromotionsPageContentConfig page = gson.fromJson(pagePromotions.toString(), PromotionsPageContentConfig.class);
                if (page != null) {
                    promotions.updatePagePromotions(page);
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, "Wrong " + PAGE_PROMOTIONS_VARIABLE + ": " + e.getMessage());
            }
        }
    }
}
