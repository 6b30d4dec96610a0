package com.bralevo.ngm.games.common.core.platform;

public interface IPlatformRequest {

	/**
	 * All values in this interface are pairwise distinct, so a string that equals one constant
	 * never equals another.
	 */
	String SET_SOUND_REQUEST = "ISetSoundRequest";
	/**
	 * Four balance constants hold four different strings: IBalanceRequest here, plus
	 * ISetBalanceRequest, ISetGameBalanceRequest and ChangeBalanceRequest further down; none can
	 * stand in for another.
	 */
	String BALANCE_REQUEST = "IBalanceRequest";
	String SHOW_HELP_PANEL_REQUEST = "IShowHelpRequest";
	String SHOW_PAYTABLE_REQUEST = "IShowPaytableRequest";
	String GAME_BUSY_REQUEST = "IGameBusyRequest";
	String BACK_BUTTON_REQUEST = "IBackButtonRequest";
	String CASINO_LOGGED_IN_REQUEST = "ICasinoLoggedInRequest";
	String DISABLE_GAME_SCREEN_REQUEST = "IDisableGameScreenRequest";
	String OPEN_MENU_REQUEST = "IOpenMenuRequest";
	String SAVE_GAME_REQUEST = "ISaveGameRequest";
	String RESIZE_SCREEN_REQUEST = "IResizeScreenRequest";
	String ROTATION_SCREEN_REQUEST = "IRotationScreenRequest";
	String SHOW_SETTINGS_REQUEST = "IShowSettingsRequest";
	String USER_DATA_REQUEST = "IUserDataRequest";
	String GAME_LOGGED_IN_REQUEST = "IGameLoggedInRequest";
	String TEST_REQUEST = "ITestRequest";
	/**
	 * Despite the Notification suffix in its name, the value is IGameRefreshRequest, and
	 * comparisons must use that string.
	 */
	String GAME_CRASH_NOTIFICATION = "IGameRefreshRequest";
	String ADD_GAME_BUTTON_REQUEST = "AddMenuButtonRequest";
	String SWITCH_TO_REAL = "ISwitchToReal";
	String LOG_NOTIFICATION = "LogNotification";
	String SPIN_ANIMATION_STOPPED = "SpinAnimationStopped";
	/**
	 * Different from LOADING_PROGRESS near the end, whose value is
	 * GameLoadingProgressNotification.
	 */
	String LOADING_PROGRESS_REQUEST = "IProgressRequest";
	String SHOW_TUTORIAL_REQUEST = "ShowTutorialRequest";
	String RESOURCES_MAP_REQUEST = "ResourcesMapRequest";
	String CLOSE_TUTORIAL_REQUEST = "CloseTutorialRequest";
	String UPDATE_TUTORIAL_PAGE_REQUEST = "UpdateTutorialPageRequest";
	String SHOW_TUTORIAL_PAGE_REQUEST = "ShowTutorialPageRequest";
	String SHOW_TUTORIAL_PAGE_RESPONSE = "ShowTutorialPageResponse";
	String SWITCH_GAME_MODE = "SwitchGameModeRequest";
	String AUTOPLAY_START_REQUEST = "AutoPlayStartRequest";
	String STOP_AUTOPLAY_REQUEST = "StopAutoPlayRequest";
	String SET_GAME_LOGOUT_CONFIRM_REQUEST = "SetGameLogoutConfirmRequest";
	String GAME_START_FSB_REQUEST = "GameStartFSBRequest";
	String GAME_STOP_FSB_REQUEST = "GameStopFSBRequest";
	/**
	 * Neither this value nor the next one can be derived from its constant name: they are
	 * GameCanSwitchMainHandLayoutRequest and MainHandLayoutRequest.
	 */
	String GAME_HAND_LAYOUT_REQUEST = "GameCanSwitchMainHandLayoutRequest";
	String PLATFORM_HAND_LAYOUT_CHANGED_REQUEST = "MainHandLayoutRequest";
	String WIDGET_MOVE_START = "IWidgetMoveStart";
	String WIDGET_MOVE_END = "IWidgetMoveEnd";
	String BLOCK_UI_REQUEST = "UiBlockedRequest";
	String GAME_CONFIG_REQUEST = "GameConfigRequest";
	String GAME_RUNTIME_PARAMETERS = "GameRuntimeParameters";
	String GAME_LOGOUT_REQUEST = "GameLogoutRequest";
	String GAME_MODE_NOTIFICATION = "GameModeNotification";
	String REGULATED_REQUEST = "IRegulatedRequest";
	String GET_REGULATION_REQUEST = "IGetRegulationsRequest";
	String CLOSE_BUTTON_NOTIFICATION = "CloseGamePageNotification";
	String TIMEOUT_NOTIFICATION = "OGWTimeoutNotification";
	String OPEN_TUTORIAL_REQUEST = "OpenTutorialRequest";
	String CLOSE_TUTORIAL_RESPONSE = "CloseTutorialResponse";
	String CHANGE_BALANCE_REQUEST = "ChangeBalanceRequest";
	String FREEZE_BALANCE_NOTIFICATION = "FreezeBalanceNotification";
	String GO_TO_PAGE_REQUEST = "GoToPageRequest";
	String GOLDEN_CHIPS_REQUEST = "GoldenChipRequest";
	String HELP_PARAMS_REQUEST = "GetHelpUrlRequest";
	String HELP_PARAMS_RESPONSE = "GetHelpUrlResponse";
	String SET_UI_ELEMENTS_STATE_REQUEST = "ISetUiElementsStateRequest";
	String SHOW_TUTORIAL_BUTTON_REQUEST = "ShowTutorialButtonRequest";
	String GAME_ERROR_NOTIFICATION = "GameErrorNotification";
	/**
	 * Named as a notification, but its value is ISetDisableWarningsRequest.
	 */
	String WARNINGS_STATE_NOTIFICATION = "ISetDisableWarningsRequest";
	String SET_PLATFORM_SUPPORTED_ORIENTATION_REQUEST = "ISetPlatformSupportedOrientationRequest";
	String INFO_MESSAGE_REQUEST = "IInfoMessageRequest";
	/**
	 * The value includes Help, ISetSettingsHelpStateRequest, although the constant name does not.
	 */
	String SET_SETTINGS_STATE_REQUEST = "ISetSettingsHelpStateRequest";
	String SET_BALANCE_REQUEST = "ISetBalanceRequest";
	String SET_GAME_BALANCE_REQUEST = "ISetGameBalanceRequest";
	String INSUFFICIENT_BALANCE_REQUEST = "IInsufficientBalanceRequest";
	String GAME_POPUP_NOTIFICATION = "GamePopupNotification";
	String SET_ACTIVE_SCENE_REQUEST = "ISetActiveSceneRequest";
	String DEVICE_SPECIFIC_RESIZE_REQUEST = "DeviceSpecificResizeRequest";
	String GOLDEN_CHIPS_NOTIFICATION = "GoldenChipNotification";
	String GOLDEN_CHIPS_INFO_NOTIFICATION = "GoldenChipInfoPageNotification";
	String PLATFORM_START_FSB_REQUEST = "PlatformStartFSBRequest";
	String PLATFORM_UPDATE_FSB_REQUEST = "UpdateFSBRequest";
	String JACKPOT_WON_NOTIFICATION = "JackpotWonNotification";
	String JACKPOT_UPDATES_REQUEST = "JackpotUpdatesRequest";
	String JACKPOT_UPDATES_REDESIGN_REQUEST = "JackpotUpdatesRedesignRequest";
	String LOGOUT_CONFIRM_REQUEST = "LogoutConfirmRequest";
	/**
	 * Paired with LOGOUT_CONFIRM_REQUEST; the value is LogoutConfirmResponse.
	 */
	String LOGOUT_CONFIRM_RESPONS = "LogoutConfirmResponse";
	String AUTOPLAY_STOPPED_NOTIFICATION = "AutoPlayStoppedNotification";
	String GAME_BUTTON_ACTION_REQUEST = "MenuButtonActionRequest";
	String GAME_MESSENGER_READY_NOTIFICATION = "GameMessengerReadyNotification";
	String LOADING_PROGRESS = "GameLoadingProgressNotification";
	String PERFORM_ACTION = "PerformAction";
	String PAUSE_GAME_REQUEST = "PauseGameRequest";
}
