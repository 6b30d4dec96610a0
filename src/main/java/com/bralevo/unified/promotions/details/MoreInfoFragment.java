/*
 * Builds the details screen for one promotion id, which the Builder stores in the fragment
 * arguments. createPresenter reads the id back and hands it to the presenter, which answers with
 * showPromotion or showNotFound. The screen reuses the promotions page layout and its banner
 * adapter, fed with a list of at most one item. Banner taps and more-info taps from the adapter go
 * to the presenter. The header has a back button and no search, and its title changes from the
 * generic promotions title to the promotion's name once the promotion loads.
 */
package com.bralevo.unified.promotions.details;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.middle.lobby.model.promotions.PagePromotionInfo;
import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.middle.model.config.lobby.LobbyCommonStyles;
import com.bralevo.unified.R;
import com.bralevo.unified.commons.localization.I18N;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.promotions.PromotionBannersAdapter;
import com.bralevo.unified.view.bannerview.BannerViewListener;

import java.util.Collections;

/**
 * Details of one promotion: its banner with description, action and more-info link.
 */
public class MoreInfoFragment extends HeaderFragment<MoreInfoContract.Presenter, MoreInfoContract.Navigator>
        implements MoreInfoContract.View {

    /**
     * Argument key written by Builder.setupArgs and read by createPresenter; both places must use
     * this same key.
     */
    private static final String ARG_PROMOTION_ID = "promotion_id";

    private PromotionBannersAdapter adapter;
    private TextView emptyLabel;

    public static MoreInfoFragment newInstance(String promotionId) {
        return new Builder(promotionId).withBack().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<MoreInfoFragment> {

        private final String promotionId;

        public Builder(String promotionId) {
            this.promotionId = promotionId;
        }

        @Override
        protected MoreInfoFragment createFragment() {
            return new MoreInfoFragment();
        }

        @Override
        protected void setupArgs(Bundle args) {
            super.setupArgs(args);
            // Android keeps fragment arguments across fragment recreation, so the id is still
            // there when the presenter is created again.
            args.putString(ARG_PROMOTION_ID, promotionId);
        }
    }

    @Override
    protected MoreInfoContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // Relies on the fragment having been made through Builder; without arguments,
        // getArguments() returns null here.
        return new MoreInfoPresenter(this, navigator, getMiddle(), getArguments().getString(ARG_PROMOTION_ID));
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_PROMOTIONS_PAGE;
    }

    @Override
    public String getScreenName() {
        return "promotion_details";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promotions, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerView.addMode(1);
        // Placeholder title, which showPromotion replaces with the promotion's own name.
        headerView.setTitle(I18N.get("LOBBY_PROMOTIONS_SCREEN_TITLE"));
        emptyLabel = findViewById(R.id.promotions_empty);
        emptyLabel.setText(I18N.get("LOBBY_PROMOTIONS_NO_PROMOTIONS"));
        RecyclerView list = findViewById(R.id.promotions_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener turns a banner selection into actionClicked and a more-info tap into
        // moreInfoClicked on the presenter.
        adapter = new PromotionBannersAdapter(getMiddle(), new BannerViewListener() {
            @Override
            public void bannerSelected(PromotionItem promotionItem) {
                presenter.actionClicked(promotionItem);
            }

            @Override
            public void onMoreInfoClicked(String url) {
                presenter.moreInfoClicked(url);
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void showPromotion(PagePromotionInfo promotion) {
        // The promotion item's name is used as a localization key.
        headerView.setTitle(I18N.get(promotion.getPromotionItem().getName()));
        adapter.setPromotions(Collections.singletonList(promotion));
        // Visibility follows the adapter's own count rather than the one-item list passed in.
        emptyLabel.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showNotFound() {
        // The explicit type argument gives the empty list the element type that setPromotions
        // expects.
        adapter.setPromotions(Collections.<PagePromotionInfo>emptyList());
        emptyLabel.setVisibility(View.VISIBLE);
    }
}
