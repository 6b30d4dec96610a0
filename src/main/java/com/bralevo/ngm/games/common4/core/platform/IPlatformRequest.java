/*
 * Names the messages exchanged between game and platform as String constants. Fields in an
 * interface are implicitly public static final, and these compile-time constants are copied into
 * the code that uses them, so changing a value takes effect only where that code is recompiled.
 * The string, not the field name, is the value the code works with. Several fields differ in
 * wording from their values, so look values up rather than deriving them from names.
 */
package com.bralevo.ngm.games.common4.core.platform;

public interface IPlatformRequest {

    /**
     * Interface methods setUiElementsState and the deprecated sendSetUiElementsStateRequest share
     * this one message name.
     */
    String SET_UI_ELEMENTS_STATE_REQUEST = "ISetUiElementsStateRequest";
    String DEVICE_SPECIFIC_RESIZE_REQUEST = "DeviceSpecificResizeRequest";
    String CASINO_LOGGED_IN_REQUEST = "ICasinoLoggedInRequest";
    String GET_REGULATION_REQUEST = "IGetRegulationsRequest";
    String USER_DATA_REQUEST = "IUserDataRequest";
    String INFO_MESSAGE_REQUEST = "IInfoMessageRequest";
    String ADD_GAME_BUTTON_REQUEST = "AddMenuButtonRequest";
    String GAME_BUTTON_ACTION_REQUEST = "MenuButtonActionRequest";
    String PLATFORM_HAND_LAYOUT_CHANGED_REQUEST = "MainHandLayoutRequest";
    String GAME_HAND_LAYOUT_REQUEST = "GameCanSwitchMainHandLayoutRequest";
    String RESIZE_SCREEN_REQUEST = "IResizeScreenRequest";
    String ROTATION_SCREEN_REQUEST = "IRotationScreenRequest";
    String BACK_BUTTON_REQUEST = "IBackButtonRequest";
    String SHOW_PAYTABLE_REQUEST = "IShowPaytableRequest";
    String SHOW_SETTINGS_REQUEST = "IShowSettingsRequest";
    String SHOW_HELP_PANEL_REQUEST = "IShowHelpRequest";
    String OPEN_MENU_REQUEST = "IOpenMenuRequest";
    String SAVE_GAME_REQUEST = "ISaveGameRequest";
    String DISABLE_GAME_SCREEN_REQUEST = "IDisableGameScreenRequest";
    String INSUFFICIENT_BALANCE_REQUEST = "IInsufficientBalanceRequest";
    String GAME_BUSY_REQUEST = "IGameBusyRequest";
    String GAME_LOGGED_IN_REQUEST = "IGameLoggedInRequest";
    String LOGOUT_CONFIRM_REQUEST = "LogoutConfirmRequest";
    /**
     * The field name is spelled as it stands; its value carries the full word "Response".
     */
    String LOGOUT_CONFIRM_RESPONS = "LogoutConfirmResponse";
    String SET_GAME_LOGOUT_CONFIRM_REQUEST = "SetGameLogoutConfirmRequest";
    String GAME_LOGOUT_REQUEST = "GameLogoutRequest";
    String SWITCH_GAME_MODE = "SwitchGameModeRequest";
    String GAME_MODE_NOTIFICATION = "GameModeNotification";
    String PAUSE_GAME_REQUEST = "PauseGameRequest";
    String SET_SOUND_REQUEST = "ISetSoundRequest";
    String BALANCE_REQUEST = "IBalanceRequest";
    String SET_BALANCE_REQUEST = "ISetBalanceRequest";
    String SET_GAME_BALANCE_REQUEST = "ISetGameBalanceRequest";
    String SET_PLATFORM_SUPPORTED_ORIENTATION_REQUEST = "ISetPlatformSupportedOrientationRequest";
    String GAME_MESSENGER_READY_NOTIFICATION = "GameMessengerReadyNotification";
    String SWITCH_TO_REAL = "ISwitchToReal";
    String REGULATED_REQUEST = "IRegulatedRequest";
    /**
     * The value reads as a refresh request even though the field calls it a crash notification;
     * match on the string.
     */
    String GAME_CRASH_NOTIFICATION = "IGameRefreshRequest";
    String SET_ACTIVE_SCENE_REQUEST = "ISetActiveSceneRequest";
    String GAME_CONFIG_REQUEST = "GameConfigRequest";
    String RESOURCES_MAP_REQUEST = "ResourcesMapRequest";

    /**
     * FSB messages come in game-side and platform-side pairs. Start and stop are each split by the
     * side named in the prefix, and the update message carries neither prefix.
     */
    String GAME_START_FSB_REQUEST = "GameStartFSBRequest";
    String PLATFORM_START_FSB_REQUEST = "PlatformStartFSBRequest";
    String PLATFORM_UPDATE_FSB_REQUEST = "UpdateFSBRequest";
    String GAME_STOP_FSB_REQUEST = "GameStopFSBRequest";

    /**
     * As with other fields here, the value's wording differs from the field name.
     */
    String TIMEOUT_NOTIFICATION = "OGWTimeoutNotification";
    String GAME_ERROR_NOTIFICATION = "GameErrorNotification";

    String BLOCK_UI_REQUEST = "UiBlockedRequest";

    /**
     * Two distinct message names concern loading progress; they are not interchangeable.
     */
    String LOADING_PROGRESS = "GameLoadingProgressNotification";
    String LOADING_PROGRESS_REQUEST = "IProgressRequest";

    String GAME_RUNTIME_PARAMETERS = "GameRuntimeParameters";

    String GOLDEN_CHIPS_INFO_NOTIFICATION = "GoldenChipInfoPageNotification";
    String CHANGE_BALANCE_REQUEST = "ChangeBalanceRequest";

    String CLOSE_BUTTON_NOTIFICATION = "CloseGamePageNotification";

    String AUTOPLAY_START_REQUEST = "AutoPlayStartRequest";
    String AUTOPLAY_STOPPED_NOTIFICATION = "AutoPlayStoppedNotification";
    String STOP_AUTOPLAY_REQUEST = "StopAutoPlayRequest";
    String JACKPOT_WON_NOTIFICATION = "JackpotWonNotification";

    String GOLDEN_CHIPS_NOTIFICATION = "GoldenChipNotification";
    String GOLDEN_CHIPS_REQUEST = "GoldenChipRequest";

    /**
     * The value is worded as a request although the field is named a notification.
     */
    String WARNINGS_STATE_NOTIFICATION = "ISetDisableWarningsRequest";

    String PERFORM_ACTION = "PerformAction";

    String SETTINGS_REQUEST = "SettingsRequest";
    String SETTINGS_NOTIFICATION = "SettingsNotification";

    String GO_TO_PAGE_REQUEST = "GoToPageRequest";

    String SET_SETTINGS_STATE_REQUEST = "ISetSettingsHelpStateRequest";

    String FREEZE_BALANCE_NOTIFICATION = "FreezeBalanceNotification";

    String SPIN_ANIMATION_STOPPED = "SpinAnimationStopped";

    String GAME_POPUP_NOTIFICATION = "GamePopupNotification";

    String HELP_FRAME_STATE_NOTIFICATION = "HelpFrameStateNotification";

    String JACKPOT_UPDATES_REQUEST = "JackpotUpdatesRequest";
    String JACKPOT_UPDATES_REDESIGN_REQUEST = "JackpotUpdatesRedesignRequest";

    String TEST_REQUEST = "ITestRequest";
    String LOG_NOTIFICATION = "LogNotification";

    String WIDGET_MOVE_START = "IWidgetMoveStart";
    String WIDGET_MOVE_END = "IWidgetMoveEnd";
}
