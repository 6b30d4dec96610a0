/*
 * Builds JSON request strings by concatenation and sends them through an IRemoteMessenger to the
 * peer addressed as "parent". Replies are parsed with JMM.parse and then either handed to a
 * caller's Handler or Callback, written into shared GameContext state (Regulations, MoneyFormat),
 * or re-dispatched as events through Events or the Network manager. Most methods go through
 * sendRequest, which does nothing when the messenger is null, so without a messenger most sends
 * are silent no-ops and their reply handlers never run. Tutorial messages read pages from
 * GameContext.config(), and sendOpenTutorialRequest also needs a non-null Regulations in
 * GameContext, such as the one the sendRegulationsRequest reply creates.
 */
package com.bralevo.ngm.games.common.core.platform;

import com.bralevo.casino.common.types.game.response.JackpotUpdateInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdateRedesignInfo;
import com.bralevo.casino.common.types.game.response.JackpotUpdates;
import com.bralevo.casino.common.types.game.response.JackpotUpdatesRedesign;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesNotification;
import com.bralevo.casino.gateway.game.messages.JackpotUpdatesRedesignNotification;
import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.games.common.core.context.GameContext;
import com.bralevo.ngm.games.common.core.context.Network;
import com.bralevo.ngm.games.common.core.model.GameMode;
import com.bralevo.ngm.games.common.core.model.MoneyFormat;
import com.bralevo.ngm.games.common.core.model.Regulations;
import com.bralevo.ngm.games.common.core.model.config.GameConfiguration;
import com.bralevo.ngm.games.common.core.model.tutorial.TooltipArrow;
import com.bralevo.ngm.games.common.core.model.tutorial.TutorialPage;
import com.bralevo.ngm.games.common.core.model.tutorial.TutorialTooltip;
import com.bralevo.ngm.games.common.core.platform.data.MainHandData;
import com.bralevo.ngm.games.common.core.platform.data.UserData;
import com.bralevo.ngm.games.common.core.platform.events.RegulationEvent;
import com.bralevo.ngm.messenger.api.IMessageCallback;
import com.bralevo.ngm.messenger.api.IRemoteMessenger;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.utils.concurrent.Callback;
import com.bralevo.utils.concurrent.Handler;
import com.bralevo.utils.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlatformMessenger {

    /**
     * Package-visible classifier sent by animationFinished.
     */
    static final String ANIMATION_FINISHED = "SpinAnimationStopped";

    /**
     * Classifiers and field names shared by several builders below, kept as constants so a request
     * and its matching reply use the same spelling.
     */
    private final static String SET_ACTIVE_SCENE_REQUEST = "ISetActiveSceneRequest";
    private final static String SHOW_TUTORIAL_PAGE_RESPONSE = "ShowTutorialPageResponse";
    private final static String CLOSE_TUTORIAL_RESPONSE_RESPONSE = "CloseTutorialResponse";
    private static final String ADD_MENU_BUTTON_REQUEST = "AddMenuButtonRequest";
    private static final String GOLDEN_CHIP_REQUEST = "GoldenChipRequest";
    private static final String GOLDEN_CHIP_NOTIFICATION = "GoldenChipNotification";
    private static final String AVAILABLE_GOLDEN_CHIPS = "availableChips";
    private static final String GET_HELP_URL_RESPONSE = "GetHelpUrlResponse";

    /**
     * May be null; that turns most methods into no-ops, and a few of them answer their handler
     * locally instead.
     */
    private final IRemoteMessenger<String> messenger;

    public PlatformMessenger(IRemoteMessenger<String> messenger) {
        this.messenger = messenger;
    }

    /**
     * Shared send path for most methods and the only null guard they have; addGameButtonToMenu and
     * showCloseButton call the messenger directly after their own check.
     */
    protected void sendRequest(String appId, String request, IMessageCallback<String> callback) {
        if (messenger != null) {
            messenger.sendRequest(appId, request, callback);
        }
    }

    /**
     * Sends a message with only a classifier; the value is inserted without escaping, so it must
     * not contain a double quote or backslash.
     */
    public void sendRequest(String classifier, IMessageCallback<String> callback) {
        sendRequest("parent", "{\"classifier\": \"" + classifier + "\"}", callback);
    }

    /**
     * Inverts disabled into enableMenuButton and, through the two-argument overload, applies both
     * values to the right menu button too; for example disabled=true, visible=false sends all four
     * menu keys as false and no bottom panel or branding keys.
     */
    @Deprecated
    public void sendMenuStateRequest(boolean disabled, boolean visible) {
        sendSetUiElementsStateRequest((Boolean) visible, (Boolean) !disabled);
    }

    /**
     * Same inversion as above, with btmpanel sent as bottomPanelVisibility.
     */
    @Deprecated
    public void sendMenuStateRequest(boolean disabled, boolean visible, boolean btmpanel) {
        sendSetUiElementsStateRequest(visible, !disabled, btmpanel);
    }

    /**
     * The bet is written as a bare JSON number with no scaling.
     */
    public void sendInsufficientBalanceRequest(long bet) {
        sendRequest("parent", "{\"classifier\":\"IInsufficientBalanceRequest\", \"bet\": " + bet + "}", null);
    }

    /**
     * The handler runs only if a reply arrives, so with no messenger it is never called.
     */
    public void sendBalanceRequest(final Handler<Long> callback) {
        sendRequest("parent", "{\"classifier\":\"IBalanceRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String response) {
                JMObject<JMNode> requestObject = JMM.parse(response);
                // The platform reports the balance in currency units. It is scaled to cents and
                // rounded to the nearest cent, so 1.5 becomes 150.
                callback.handle(Math.round(requestObject.getDouble("amount") * 100));
            }
        });
    }

    /**
     * The amount is sent exactly as given; no scaling is applied on this path.
     */
    public void sendSetBalanceRequest(long amount) {
        sendRequest("parent", "{\"classifier\":\"ISetBalanceRequest\", \"amount\": " + amount + "}", null);
    }

    public void sendSetSettingsStateRequest(boolean settings, boolean help, boolean fsbActive) {
        sendRequest("parent", "{\"classifier\":\"ISetSettingsHelpStateRequest\", \"settings\": " + settings + ", \"help\": " + help + ", \"fsbActive\": " + fsbActive + "}", null);
    }

    public void sendPlatformSupportedOrientationRequest(boolean landscape, boolean portrait) {
        sendRequest("parent", "{\"classifier\":\"ISetPlatformSupportedOrientationRequest\", \"landscape\": " + landscape + ", \"portrait\": " + portrait + "}", null);
    }

    /**
     * Reuses the menu values for the right menu button and passes null for bottom panel and
     * branding, so those two keys are left out of the message.
     */
    public void sendSetUiElementsStateRequest(Boolean menuVisibility, Boolean enableMenuButton) {
        sendSetUiElementsStateRequest(menuVisibility, enableMenuButton, menuVisibility, enableMenuButton, null, null);
    }

    /**
     * The menu values are also reused for the right menu button here; only branding is omitted.
     */
    public void sendSetUiElementsStateRequest(boolean menuVisibility, boolean enableMenuButton, boolean bottomPanelVisibility) {
        sendSetUiElementsStateRequest((Boolean) menuVisibility, (Boolean) enableMenuButton, (Boolean) menuVisibility, (Boolean) enableMenuButton, (Boolean) bottomPanelVisibility, null);
    }

    /**
     * Sends all six UI keys, with the right menu button mirroring the menu button.
     */
    public void sendSetUiElementsStateRequest(boolean menuVisibility, boolean enableMenuButton, boolean bottomPanelVisibility, boolean brandingGuidelineVisibility) {
        sendSetUiElementsStateRequest((Boolean) menuVisibility, (Boolean) enableMenuButton, (Boolean) menuVisibility, (Boolean) enableMenuButton, (Boolean) bottomPanelVisibility, (Boolean) brandingGuidelineVisibility);
    }

    /**
     * Each null argument drops its key entirely, so the platform only receives the flags the
     * caller chose to set; for example (true, false, null, null, null, null) yields
     * {"classifier":"ISetUiElementsStateRequest", "menuButtonVisibility": true,
     * "enableMenuButton": false}.
     */
    public void sendSetUiElementsStateRequest(Boolean menuVisibility, Boolean enableMenuButton, Boolean rightMenuButtonVisibility, Boolean rightMenuButtonEnabled, Boolean bottomPanelVisibility, Boolean brandingGuidelineVisibility) {
        String request = "{\"classifier\":\"ISetUiElementsStateRequest\"";
        request = request + (menuVisibility != null ? ", \"menuButtonVisibility\": " + menuVisibility : "");
        request = request + (enableMenuButton != null ? ", \"enableMenuButton\": " + enableMenuButton : "");
        request = request + (rightMenuButtonVisibility != null ? ", \"rightMenuButtonVisibility\": " + rightMenuButtonVisibility : "");
        request = request + (rightMenuButtonEnabled != null ? ", \"rightMenuButtonEnabled\": " + rightMenuButtonEnabled : "");
        request = request + (bottomPanelVisibility != null ? ", \"bottomPanelVisibility\": " + bottomPanelVisibility : "");
        request = request + (brandingGuidelineVisibility != null ? ", \"brandingGuidelineVisibility\": " + brandingGuidelineVisibility : "");
        request = request + "}";
        sendRequest("parent", request, null);
    }

    /**
     * The busy flag is sent first and then the same value is used to freeze or unfreeze the
     * balance, so the two states always change together.
     */
    public void sendGameBusyRequest(boolean busy) {
        sendRequest("parent", "{\"classifier\": \"IGameBusyRequest\", \"isBusy\": " + Boolean.toString(busy) + "}", null);
        freezeBalance(busy);
    }

    public void freezeBalance(boolean freeze) {
        sendRequest("parent", "{\"classifier\": \"FreezeBalanceNotification\", \"freeze\": " + Boolean.toString(freeze) + "}", null);
    }

    public void sendSetGameLogoutConfirmRequest() {
        sendRequest("parent", "{\"classifier\": \"SetGameLogoutConfirmRequest\"}", null);
    }

    /**
     * The reply updates the shared Regulations and MoneyFormat in place, creating either one in
     * GameContext first if it is missing, so later readers keep the same instances.
     */
    public void sendRegulationsRequest() {
        sendRequest("parent", "{\"classifier\": \"IGetRegulationsRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String responseMessage) {
                if (GameContext.regulations() == null) {
                    GameContext.setRegulations(new Regulations());
                }
                Regulations regulation = GameContext.regulations();
                if (GameContext.moneyFormat() == null) {
                    GameContext.setMoneyFormat(new MoneyFormat());
                }
                MoneyFormat moneyFormat = GameContext.moneyFormat();
                JMObject<JMNode> response = JMM.parse(responseMessage);
                // When turboMode is absent, the current setting is kept as the default.
                regulation.setTurboModeEnabled(response.getBoolean("turboMode", regulation.isTurboModeEnabled()));
                // These three flags are stored inverted: a true permission in the reply becomes a
                // false skip or forbid value, for example autospin=true gives
                // forbidAutoplayMode=false.
                regulation.setSkipMarvelPlayingRound(!response.getBoolean("marvelJackpot"));
                regulation.setForbidAutoplayMode(!response.getBoolean("autospin"));
                regulation.setForbidUntilFeature(response.getBoolean("untilFeature") ? false : true);
                regulation.setShowConfirmAutoplayDialog(response.getBoolean("confirmDialog"));
                regulation.setSpinStopDisabled(response.getBoolean("spinStopDisabled"));
                // The autoplay entries are collected as integers into a fresh list.
                regulation.setAutoplayValues(JMM.intCollection(response.get("autoplay"), new ArrayList<>()));
                // A missing min_spin_duration means no minimum (0).
                regulation.setMinSpinDuration(response.getInt("min_spin_duration", 0));
                regulation.setHelpRegulations(response.getString("helpRegulations"));
                // Both of these features default to enabled when their key is absent.
                regulation.setJackpotTickersAvailable(response.getBoolean("jackpotTickersAvailable", true));
                regulation.setAllowCloseFSB(response.getBoolean("closeFSBButtonEnabled", true));
                moneyFormat.setCurrencyCode(response.getString("currency"));
                // Read without a null check, so the reply is expected to carry a currencyFormat
                // object or the lines below fail.
                JMObject<JMNode> currencyFormat = (JMObject<JMNode>) response.get("currencyFormat");
                moneyFormat.setCurrencySign(currencyFormat.getString("sybmol"));
                moneyFormat.setDecimalSeparator(currencyFormat.getString("decimalSeparator"));
                moneyFormat.setGroupSeparator(currencyFormat.getString("groupSeparator"));
                moneyFormat.setSignPrefix(currencyFormat.getBoolean("isSymbolPrefix"));
                moneyFormat.setCurrencySeparator(currencyFormat.getString("currencySeparator"));
                // Fired only after every regulation and money-format field is written, so
                // listeners see the complete state.
                Events.fire(new RegulationEvent());
            }
        });
    }

    public void sendGameLoggedInRequest(boolean loggedIn) {
        sendRequest("parent", "{\"classifier\": \"IGameLoggedInRequest\", \"loggedIn\": " + Boolean.toString(loggedIn) + "}", null);
    }

    /**
     * The message text is inserted between quotes without escaping.
     */
    public void sendInfoMessageRequest(String message, IMessageCallback<String> callback) {
        sendRequest("parent", "{\"classifier\": \"IInfoMessageRequest\", \"message\": \"" + message + "\"}", callback);
    }

    /**
     * Reuses the info-message classifier to show the failed list, and no reply is awaited.
     */
    public void sendListOfFailedJmms(String failedJmms) {
        sendRequest("parent", "{\"classifier\": \"IInfoMessageRequest\", \"message\": \"" + failedJmms + "\"}", null);
    }

    /**
     * getTutorialPage throws IllegalArgumentException for an unknown pageId before anything is
     * sent, and offsetsMap must hold an entry for every tooltip and arrow group on that page.
     */
    public void sendUpdateTutorialPageRequest(String pageId, Map<String, IPoint2D> offsetsMap) {
        if (messenger != null) {
            TutorialPage tutorialPage = getTutorialPage(pageId);
            StringBuilder sb = new StringBuilder();
            sb.append("{\"classifier\": \"").append("UpdateTutorialPageRequest").append("\", ")
                    .append(generateTooltipsInformation(tutorialPage, offsetsMap))
                    .append("}");
            sendRequest("parent", sb.toString(), null);
        }
    }

    /**
     * Returns the exact message it sent, or null when there is no messenger.
     */
    public String sendOpenTutorialRequest() {
        String s = null;
        if (messenger != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"classifier\": \"").append("OpenTutorialRequest").append("\", ")
                    .append("\"pages\": [");
            Regulations regulation = GameContext.regulations();
            GameConfiguration gameConfig = GameContext.config();
            List<TutorialPage> pages = gameConfig.getTutorialPages();
            // An empty list is only logged; the request still goes out with "pages": [].
            if (pages.isEmpty()) {
                Logger.error("Tutorial pages are empty");
            }
            for (int i = 0; i < pages.size(); i++) {
                // When autoplay is forbidden the last page is skipped; for pages A, B, C this
                // gives ["A","B"], otherwise ["A","B","C"]. Only the final index is ever skipped
                // and each comma goes before an element with i != 0, so no stray comma appears.
                if ((!regulation.isForbidAutoplayMode()) || i != pages.size() - 1) {
                    if (i != 0) {
                        sb.append(",");
                    }
                    TutorialPage page = pages.get(i);
                    sb.append("\"").append(page.getPageId()).append("\"");
                }
            }
            sb.append("]}");
            sendRequest("parent", sb.toString(), null);
            s = sb.toString();
        }
        return s;
    }

    /**
     * Produces the same pageId and tooltip payload as sendUpdateTutorialPageRequest but under the
     * response classifier, and returns it instead of sending it.
     */
    public static String generateShowTutorialPageResponse(String pageId, Map<String, IPoint2D> offsetsMap) {
        TutorialPage tutorialPage = getTutorialPage(pageId);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"classifier\": \"").append(SHOW_TUTORIAL_PAGE_RESPONSE).append("\", ");
        sb.append(generateTooltipsInformation(tutorialPage, offsetsMap));
        sb.append("}");
        return sb.toString();
    }

    /**
     * Fixed message with only the close-tutorial classifier.
     */
    public static String generateCloseTutorialResponse() {
        return "{\"classifier\": \"" + CLOSE_TUTORIAL_RESPONSE_RESPONSE + "\"}";
    }

    /**
     * The image URLs and caption are quoted without escaping, and the reply is only logged.
     */
    public void addGameButtonToMenu(String buttonId, String caption, String enabledImageUrl,
                                    String pressedImageUrl, String disabledImageUrl,
                                    List<GameMode> allowedModes, int order) {
        if (messenger != null) {
            StringBuilder message = new StringBuilder("{\"classifier\": \"");
            message.append(ADD_MENU_BUTTON_REQUEST).append("\", ");
            message.append("\"id\":\"").append(buttonId).append("\", ");
            message.append("\"caption\":\"").append(caption).append("\", ");
            message.append("\"images\":{");
            message.append("\"enabled\":\"").append(enabledImageUrl).append("\",");
            message.append("\"pressed\":\"").append(pressedImageUrl).append("\",");
            message.append("\"disabled\":\"").append(disabledImageUrl).append("\"");
            message.append("}, ");
            // availableInMode is added only for a non-empty list; FOR_FUN is sent as "FUN" and
            // every other mode as its enum name, so [FOR_FUN, X] becomes ["FUN","X"].
            if (allowedModes != null && allowedModes.size() > 0) {
                message.append("\"availableInMode\":[");
                for (GameMode mode : allowedModes) {
                    if (mode == GameMode.FOR_FUN) {
                        message.append("\"FUN\"").append(",");
                    } else {
                        message.append("\"").append(mode.name()).append("\",");
                    }
                }
                // remove last comma
                message.replace(message.length() - 1, message.length(), "");
                message.append("], ");
            }
            // orderIndex is always the last field, which is why every earlier field ends with ",
            // ".
            message.append("\"orderIndex\":").append(order);
            message.append("}");
            Logger.debug(message.toString());
            messenger.sendRequest("parent", message.toString(), new IMessageCallback<String>() {
                @Override
                public void done(String response) {
                    Logger.debug(response);
                }
            });
        }
    }

    /**
     * Builds the pageId and tooltips fields without outer braces, which the caller adds. Each body
     * position is the tooltip position plus the offset of its group: (100, 40) with delta (10, -5)
     * gives bodyX 110 and bodyY 35.
     */
    private static String generateTooltipsInformation(TutorialPage tutorialPage, Map<String, IPoint2D> offsetsMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"pageId\":").append("\"").append(tutorialPage.getPageId()).append("\", ");
        sb.append("\"tooltips\": [");
        for (int i = 0; i < tutorialPage.getTooltips().size(); i++) {
            TutorialTooltip tooltip = tutorialPage.getTooltips().get(i);
            if (i != 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append(generateParam("title", tooltip.getHeader())).append(", ");
            sb.append(generateParam("text", tooltip.getText())).append(", ");
            // A group missing from offsetsMap yields null here, and reading delta.x() then throws.
            final IPoint2D delta = offsetsMap.get(tooltip.getGroup());
            sb.append(generateParam("bodyX", tooltip.getPosition().x() + delta.x())).append(", ");
            sb.append(generateParam("bodyY", tooltip.getPosition().y() + delta.y())).append(", ");
            // The width is truncated to an int before it is written.
            sb.append(generateParam("width", tooltip.getWidth().intValue())).append(", ");
            sb.append(generateArrowsInformation(tooltip, offsetsMap));
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Arrow end points are shifted by their own group's offset, which may differ from the
     * tooltip's group.
     */
    private static String generateArrowsInformation(TutorialTooltip tooltip, Map<String, IPoint2D> offsetsMap) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"arrows\": [");
        for (int i = 0; i < tooltip.getArrows().size(); i++) {
            TooltipArrow arrow = tooltip.getArrows().get(i);
            if (i != 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append(generateParam("start", arrow.getStartSide())).append(", ");
            final IPoint2D delta = offsetsMap.get(arrow.getGroup());
            sb.append(generateParam("endX", arrow.getEndPosition().x() + delta.x())).append(", ");
            sb.append(generateParam("endY", arrow.getEndPosition().y() + delta.y()));
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * The value is quoted without escaping; a null value is written as the text "null" inside
     * quotes.
     */
    private static String generateParam(String name, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("\"").append(name).append("\":\"").append(value).append("\"");
        return sb.toString();
    }

    /**
     * Written unquoted as a JSON number.
     */
    private static String generateParam(String name, int value) {
        return "\"" + name + "\":" + value;
    }

    /**
     * The cast truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3.
     */
    private static String generateParam(String name, float value) {
        return generateParam(name, (int) value);
    }

    /**
     * Linear search that returns the first page with a matching id; a null pageId throws
     * NullPointerException on the equals call.
     */
    private static TutorialPage getTutorialPage(String pageId) {
        List<TutorialPage> pages = GameContext.config().getTutorialPages();
        TutorialPage tutorialPage = null;
        for (TutorialPage page : pages) {
            if (pageId.equals(page.getPageId())) {
                tutorialPage = page;
                break;
            }
        }
        if (tutorialPage == null) {
            throw new IllegalArgumentException("Cannot find Tutorial Page by pageId: ".concat(pageId));
        }
        return tutorialPage;
    }

    /**
     * Copies four string fields into a new UserData; only onSuccess is ever called, and only when
     * a reply arrives.
     */
    public void getUserData(final Callback<UserData> callback) {
        sendRequest("parent", "{\"classifier\":\"IUserDataRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String responseMessage) {
                JMObject<JMNode> response = JMM.parse(responseMessage);
                UserData data = new UserData();
                data.setUserName(response.getString("userName"));
                data.setMode(response.getString("mode"));
                data.setLanguage(response.getString("language"));
                data.setWindowId(response.getString("windowId"));
                callback.onSuccess(data);
            }
        });
    }

    /**
     * The page value is placed in quotes without escaping.
     */
    public void redirect(String page) {
        sendRequest("parent", "{\"classifier\":\"GoToPageRequest\",\"page\":\"" + page + "\"}", null);
    }

    public void sendServerTimeoutNotification() {
        sendRequest("parent", "{\"classifier\":\"OGWTimeoutNotification\"}", null);
    }

    public void sendActiveSceneRequest(String sceneName) {
        sendRequest("parent", "{\"classifier\":\"" + SET_ACTIVE_SCENE_REQUEST + "\",\"sceneName\":\"" + sceneName + "\"}", null);
    }

    public void sendGameErrorNotification(boolean isFatal) {
        sendRequest("parent", "{\"classifier\":\"GameErrorNotification\",\"isFatal\":" + isFatal + "}", null);
    }

    /**
     * The isStatusReady argument is sent under the key isStatusOk.
     */
    public void sendStartFSBRequest(boolean isStatusReady) {
        sendRequest("parent", "{\"classifier\":\"GameStartFSBRequest\",\"isStatusOk\":" + isStatusReady + "}", null);
    }

    public void sendStopFSBRequest(int remainingSpinsCount) {
        sendRequest("parent", "{\"classifier\":\"GameStopFSBRequest\",\"freeSpinsCountRemaining\":" + remainingSpinsCount + "}", null);
    }

    /**
     * Sends the current remaining free-spin count.
     */
    public void setFSBCount(int spinsLeft){
        sendRequest("parent", "{\"classifier\":\"UpdateFSBRequest\",\"freeSpinsCount\":" + spinsLeft + "}", null);
    }

    /**
     * Reports whether the platform uses the left-hand layout, read from isLeft.
     */
    public void sendMainHandLayoutRequest(final Callback<MainHandData> callback) {
        sendRequest("parent", "{\"classifier\":\"GameCanSwitchMainHandLayoutRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String responseMessage) {
                JMObject<JMNode> response = JMM.parse(responseMessage);
                MainHandData data = new MainHandData();
                data.setLeft(response.getBoolean("isLeft"));
                callback.onSuccess(data);
            }
        });
    }

    public void setGameId(String gameId) {
        sendRequest("parent", "{\"classifier\":\"GameRuntimeParameters\",\"gameId\":\"" + gameId + "\"}", null);
    }

    /**
     * Offline or without a messenger, the handler is told true right away and nothing is sent.
     * Online, a null handler sends without awaiting a reply, a null reply is ignored, and a reply
     * missing playerCanBet counts as allowed.
     */
    public void changeBalance(long diff, final Handler<Boolean> handler) {
        if (messenger == null || GameContext.user().isOfflineMode()) {
            if (handler != null) {
                handler.handle(true);
            }
        } else {
            sendRequest("parent",
                    "{\"classifier\":\"ChangeBalanceRequest\",\"balanceChangeInCents\":" + diff + "}",
                    handler == null ? null : new IMessageCallback<String>() {
                        @Override
                        public void done(String responseMessage) {
                            if (responseMessage != null) {
                                JMObject<JMNode> response = JMM.parse(responseMessage);
                                handler.handle(response.getBoolean("playerCanBet", true));
                            }
                        }
                    });
        }
    }

    /**
     * The decimal string is cut to at most five characters, so 0.123456 is sent as 0.123 and 0.5
     * stays 0.5.
     */
    public void sendLoadingProgress(float progress) {
        String p = String.valueOf(progress);
        if (p.length() > 5) {
            p = p.substring(0, 5);
        }
        sendRequest("parent", "{\"classifier\":\"GameLoadingProgressNotification\",\"progress\":" + p + "}", null);
    }

    /**
     * Uses the same UI classifier as sendSetUiElementsStateRequest but carries only the close-page
     * button key.
     */
    public void showCloseButton(boolean show) {
        if (messenger != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"classifier\":\"").append("ISetUiElementsStateRequest").append("\", ");
            sb.append("\"closeGamePageButtonVisibility\": ").append(show);
            sb.append("}");
            messenger.sendRequest("parent", sb.toString(), null);
        }
    }

    /**
     * Mirrors changeBalance: offline or without a messenger it answers true locally. Online, the
     * handler is called without a null check, so it must be non-null there, and it receives the
     * reply's allow value.
     */
    public void autoPlayStartRequest(long totalBet, final Handler<Boolean> handler) {
        if (messenger == null || GameContext.user().isOfflineMode()) {
            if (handler != null) {
                handler.handle(true);
            }
        } else {
            String request = "{\"classifier\": \"AutoPlayStartRequest\", \"totalBetPerSpinCents\": " + totalBet + "}";
            sendRequest("parent", request, new IMessageCallback<String>() {
                @Override
                public void done(String responseMessage) {
                    Boolean allowAutoplay = JMM.parse(responseMessage).getBoolean("allow");
                    handler.handle(allowAutoplay);
                }
            });
        }
    }

    public void autoPlayStopped() {
        String request = "{\"classifier\": \"AutoPlayStoppedNotification\"}";
        sendRequest("parent", request, null);
    }

    /**
     * The amount is sent as winCents without scaling.
     */
    public void jackpotWon(long amount) {
        String request = "{\"classifier\": \"JackpotWonNotification\", \"winCents\": " + amount + "}";
        sendRequest("parent", request, null);
    }

    public void animationFinished() {
        String request = "{\"classifier\": \"" + ANIMATION_FINISHED + "\"}";
        sendRequest("parent", request, null);
    }

    /**
     * Unlike changeBalance, this ignores offline mode, and without a messenger it passes null
     * rather than an empty map.
     */
    public void getGoldenChips(final Handler<Map<Long, Integer>> handler) {
        if (messenger == null) {
            handler.handle(null);
        } else {
            String request = "{\"classifier\": \"" + GOLDEN_CHIP_REQUEST + "\"}";
            sendRequest("parent", request, new IMessageCallback<String>() {
                @Override
                public void done(String response) {
                    handler.handle(parseGoldenChips(JMM.parse(response)));
                }
            });
        }
    }

    /**
     * Chip values in cents become currency-unit keys via value / 100.0, so 150 becomes "1.5" and
     * 100 becomes "1.0"; each count is stored under its key and the object is sent in its toString
     * form.
     */
    public void setGoldenChips(Map<Long, Integer> goldenChips) {
        JMObject<JMNode> result = new JMBasicObject<>();
        JMObject<JMNode> cfg = new JMBasicObject<>();
        result.put("classifier", GOLDEN_CHIP_NOTIFICATION);
        result.put(AVAILABLE_GOLDEN_CHIPS, cfg);
        for (Long value : goldenChips.keySet()) {
            String key = String.valueOf(value / 100.0);
            cfg.put(key, goldenChips.get(value));
        }
        sendRequest("parent", result.toString(), null);
    }

    /**
     * The inverse of setGoldenChips: key "1.5" maps back to 150 cents. Any failure, such as a
     * missing availableChips field or an unparsable key, discards the partly built map, logs an
     * error and returns an immutable empty map.
     */
    public Map<Long, Integer> parseGoldenChips(JMObject<JMNode> cfg) {
        Map<Long, Integer> map;
        try {
            map = new HashMap<>();
            JMObject object = (JMObject) cfg.get(AVAILABLE_GOLDEN_CHIPS);
            for (String key : (Iterable<String>) object.fields()) {
                // The value is rounded to the nearest cent after scaling by 100, so a product
                // falling just short of a whole number still gives that whole number.
                Long value = Math.round(Double.parseDouble(key.replaceAll("[\"]", "")) * 100);
                // The field value is the number of chips available for that denomination.
                Integer amount = object.getInt(key);
                map.put(value, amount);
            }
        } catch (Throwable e) {
            Logger.error("[PlatformMessenger] Cannot parse golden chips");
            map = Collections.emptyMap();
        }
        return map;
    }

    /**
     * The flag is sent inverted, so warningsEnabled=true becomes warningsDisabled=false.
     */
    public void warningsStateNotification(boolean warningsEnabled) {
        String request = "{\"classifier\":\"ISetDisableWarningsRequest\","
                + "\"warningsDisabled\":" + !warningsEnabled + "}";
        sendRequest("parent", request, null);
    }

    /**
     * Both the URL and the parameters are sent as quoted strings without escaping.
     */
    public void sendHelpParameters(String url, String parameters) {
        String request = "{\"classifier\": \"" + GET_HELP_URL_RESPONSE + "\","
                        + "\"helpUrl\":\"" + url + "\", "
                        + "\"helpParams\":\"" + parameters + "\"}";
        sendRequest("parent", request, null);
    }

    /**
     * The popup type is quoted and visibility is sent as a JSON boolean.
     */
    public void gamePopup(String type, boolean visible) {
        String request = "{\"classifier\":\"GamePopupNotification\","
                + "\"type\":\"" + type + "\","
                + "\"visible\":" + visible + "}";
        sendRequest("parent", request, null);
    }

    /**
     * Without a messenger the handler is never called, and a null reply is also ignored; otherwise
     * the handler receives only the nested config object.
     */
    public void getGameConfiguration(final Handler<JMObject<JMNode>> handler) {
        if (messenger != null) {
            String request = "{\"classifier\": \"GameConfigRequest\"}";
            sendRequest("parent", request, new IMessageCallback<String>() {
                @Override
                public void done(String response) {
                    if (response != null) {
                        JMObject<JMNode> jmm = JMM.parse(response);
                        handler.handle((JMObject<JMNode>) jmm.get("config"));
                    }
                }
            });
        }
    }

    public void messengerReady() {
        sendRequest("parent", "{\"classifier\": \"GameMessengerReadyNotification\"}", null);
    }

    /**
     * The crash notice is sent with the refresh-request classifier.
     */
    public void sendGameCrashNotification() {
        sendRequest("parent", "{\"classifier\":\"IGameRefreshRequest\"}", null);
    }

    /**
     * The Double values are concatenated directly, so 12.5 is sent as 12.5 and a null is written
     * as a bare null.
     */
    public void logNotification(String type, Double time, Double timeCompleted) {
        String request = "{\"classifier\":\"LogNotification\", "
                + "\"time\":" + time + ", "
                + "\"timeCompleted\":" + timeCompleted + ", "
                + "\"type\":\"" + type + "\"}";
        sendRequest("parent", request, null);
    }

    /**
     * The handler receives the url field, and only when the reply is non-null.
     */
    public void getResourcesMap(final Handler<String> handler) {
        sendRequest("parent", "{\"classifier\": \"ResourcesMapRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String response) {
                if (response != null) {
                    JMObject<JMNode> json = JMM.parse(response);
                    handler.handle(json.getString("url"));
                }
            }
        });
    }

    /**
     * Each jackpot code in the reply maps to an array of coinSize and jackpot pairs, and these are
     * gathered per code into the info object that the notification wraps.
     */
    public void getJackpotUpdates() {
        sendRequest("parent", "{\"classifier\": \"JackpotUpdatesRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String response) {
                JackpotUpdateInfo info = new JackpotUpdateInfo();
                JackpotUpdatesNotification notification = new JackpotUpdatesNotification(info);
                JMObject<JMNode> msgJson = JMM.parse(response);
                // Once the reply parses, the notification is dispatched even when data or
                // jackpotUpdates is missing, in which case it carries an empty info.
                if (msgJson != null) {
                    notification.setUmid(msgJson.getInt("umid"));
                    JMObject<JMNode> mgsData = (JMObject<JMNode>) msgJson.get("data");
                    if (mgsData != null) {
                        JMObject<JMNode> msgUpdates = (JMObject<JMNode>) mgsData.get("jackpotUpdates");
                        if (msgUpdates != null) {
                            //update jackpot data
                            for (String code : msgUpdates.fields()) {
                                List<JackpotUpdates> updatesList = new LinkedList<>();
                                // Each code holds an array here, unlike the redesign reply, where
                                // each code holds a single object.
                                JMArray<JMObject<JMNode>> msgCounters = (JMArray) msgUpdates.get(code);
                                for (JMObject<JMNode> msgCounter : msgCounters) {
                                    JackpotUpdates updateData = new JackpotUpdates();
                                    updateData.setCoinSize(msgCounter.getLong("coinSize"));
                                    updateData.setJackpot(msgCounter.getLong("jackpot"));
                                    updatesList.add(updateData);
                                }
                                info.addUpdate(code, updatesList);
                            }
                        }
                    }
                    // The umid from the reply is kept on the notification so listeners can match
                    // it.
                    Network.getManager().dispatchEvent(notification);
                }
            }
        });
    }

    /**
     * Same flow as getJackpotUpdates, but each code maps to one object carrying level, timing and
     * multiplier fields instead of an array.
     */
    public void getJackpotRedesignUpdates() {
        sendRequest("parent", "{\"classifier\": \"JackpotUpdatesRedesignRequest\"}", new IMessageCallback<String>() {
            @Override
            public void done(String response) {
                JackpotUpdateRedesignInfo info = new JackpotUpdateRedesignInfo();
                JackpotUpdatesRedesignNotification notification = new JackpotUpdatesRedesignNotification(info);
                JMObject<JMNode> msgJson = JMM.parse(response);
                if (msgJson != null) {
                    notification.setUmid(msgJson.getInt("umid"));
                    JMObject<JMNode> mgsData = (JMObject<JMNode>) msgJson.get("data");
                    if (mgsData != null) {
                        JMObject<JMNode> msgUpdates = (JMObject<JMNode>) mgsData.get("jackpotUpdates");
                        if (msgUpdates != null) {
                            JMObject<JMNode> msgUpdate;
                            //update jackpot data
                            for (String code : msgUpdates.fields()) {
                                msgUpdate = (JMObject<JMNode>) msgUpdates.get(code);
                                JackpotUpdatesRedesign updateData = new JackpotUpdatesRedesign();
                                updateData.setGameCode(msgUpdate.getString("gameCode"));
                                updateData.setLevel(msgUpdate.getString("level"));
                                updateData.setGuaranteedHitTime(msgUpdate.getString("guaranteedHitTime"));
                                updateData.setBetMult(msgUpdate.getDouble("betMult"));
                                updateData.setSeedMult(msgUpdate.getDouble("seedMult"));
                                updateData.setFixedWin(msgUpdate.getDouble("fixedWin"));
                                updateData.setMaxBet(msgUpdate.getDouble("maxBet"));
                                updateData.setMaxWin(msgUpdate.getDouble("maxWin"));
                                info.addUpdate(code, updateData);
                            }
                        }
                    }
                    // Dispatched whenever the reply parses, even if it held no updates.
                    Network.getManager().dispatchEvent(notification);
                }
            }
        });
    }
}
