/*
 * Shows the promotions page under the common header. onViewCreated sets the title and the empty
 * label, and builds a list backed by PromotionBannersAdapter whose banner taps go to the
 * presenter. The presenter pushes promotions through showPromotions, which needs onViewCreated to
 * have run first, since the adapter and the label are set there.
 */
package com.bralevo.unified.promotions;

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
import com.bralevo.unified.commons.menu.Action;
import com.bralevo.unified.header.HeaderFragment;
import com.bralevo.unified.view.bannerview.BannerViewListener;

import java.util.List;

/**
 * The promotions page: every promotion as a banner.
 */
public class PromotionsFragment extends HeaderFragment<PromotionsContract.Presenter, PromotionsContract.Navigator>
        implements PromotionsContract.View {

    private PromotionBannersAdapter adapter;
    private TextView emptyLabel;

    public static PromotionsFragment newInstance() {
        // The header is built with the menu and without search.
        return new Builder().withMenu().noSearch().build();
    }

    public static class Builder extends HeaderFragment.Builder<PromotionsFragment> {

        @Override
        protected PromotionsFragment createFragment() {
            return new PromotionsFragment();
        }
    }

    @Override
    protected PromotionsContract.Presenter createPresenter(@Nullable Bundle savedInstanceState) {
        // The fragment itself is passed to the presenter as the view, together with the navigator
        // and the middle layer.
        return new PromotionsPresenter(this, navigator, getMiddle());
    }

    @Override
    protected String getConfigType() {
        return LobbyCommonStyles.CONFIG_PROMOTIONS_PAGE;
    }

    @Override
    protected Action getAction() {
        return Action.OpenPromotions;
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
        headerView.setTitle(I18N.get("LOBBY_PROMOTIONS_SCREEN_TITLE"));
        emptyLabel = findViewById(R.id.promotions_empty);
        emptyLabel.setText(I18N.get("LOBBY_PROMOTIONS_NO_PROMOTIONS"));
        RecyclerView list = findViewById(R.id.promotions_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener only forwards: a banner tap goes to promotionClicked, and a more info tap
        // goes to moreInfoClicked with its link.
        adapter = new PromotionBannersAdapter(getMiddle(), new BannerViewListener() {
            @Override
            public void bannerSelected(PromotionItem promotionItem) {
                presenter.promotionClicked(promotionItem);
            }

            @Override
            public void onMoreInfoClicked(String url) {
                presenter.moreInfoClicked(url);
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void showPromotions(List<PagePromotionInfo> promotions) {
        adapter.setPromotions(promotions);
        // The label follows the adapter's count after filtering, so it also shows when promotions
        // arrive but none has a corner radius: two such promotions leave the list empty and the
        // label visible.
        emptyLabel.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
