/*
 * Combines the header, external-page and deposit navigators with further requests shared by
 * screens. These cover opening external apps or URLs in a browser, launching a game from
 * LaunchGameParams or in demo mode with analytics parameters, showing game details together with
 * the tapped tile's view, and handling a promotion tap.
 */
package com.bralevo.unified.common;

import android.os.Bundle;

import com.bralevo.middle.lobby.model.promotions.PromotionItem;
import com.bralevo.unified.commons.game.LaunchGameParams;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.commons.webkit.DepositNavigator;
import com.bralevo.unified.commons.webkit.ExternalPageNavigator;
import com.bralevo.unified.header.HeaderContract;
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView;

import java.util.Map;

public interface ICommonNavigator extends
        HeaderContract.Navigator,
        ExternalPageNavigator,
        DepositNavigator {

    void openExternalApp(String url);

    void runGame(LaunchGameParams params);

    void runGameForDemo(GameInfo info, Bundle initParams, Map<String, String> analyticParams);

    void showGameDetails(LobbyGameInfo info, IGameItemView gameItemView);

    void handlePromotionClick(PromotionItem promotionItem);

    void openUrlInBrowser(String url);
}
