/*
 * Declares the contract for reading and writing user and app preferences. It holds string
 * constants that name stored values, typed getters and setters for each named setting, and generic
 * custom accessors that take a key. It also declares a change stream over keys and asynchronous
 * lookups for updates and about info. Only the contract is here; how values are kept is left to
 * implementations.
 */
package com.bralevo.middle.settings;

import com.bralevo.middle.lobby.model.AboutInfo;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Set;

public interface Settings {

    /**
     * Observable rather than Single, so an implementation may emit several strings, or none,
     * before completing.
     */
    Observable<String> checkForUpdates();

    /**
     * Interface fields are implicitly public, static and final, so every key string below is a
     * compile-time constant shared by all implementers and callers.
     */
    static final String WIFI_UPDATE_ONLY = "wifi_update_only";
    static final String GAME_LIMIT = "game_limit";
    static final String AGE_VERIFIED = "ageVerified";
    static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    static final String IS_SOUND_ENABLED = "isSoundEnabled";
    static final String IS_LEFT_HANDED = "isLeftHanded";
    static final String SETTINGS = "settings";
    static final String CURRENT_LAYOUT = "currentLayout";

    static final String LOGIN = "login";
    static final String USER_NAME = "userName";
    static final String ENCRYPTED_PASSWORD = "encryptedPassword";

    //_____________ Fingerprint settings _____________
    static final String SHOW_FINGERPRINT_DIALOG = "showFingerprintDialog";
    static final String FINGERPRINT_NOT_NOW_ANSWERS_COUNT = "fingerprintNotNowAnswersCount";
    static final String FINGERPRINT_DISABLED_EXPIRATION = "fingerprintDisabledExpiration";
    static final String IS_FINGERPRINT_ENABLED = "isFingerprintEnabled";
    static final String CREDENTIALS_SAVED_BY_FINGERPRINT = "credentialsSavedByFingerprint";
    static final String FINGERPRINT_OFFER_DIALOG_SHOWN = "fingerprintOfferDialogShown";
    //________ End fingerprint settings _____________

    static final String IS_REMEMBER_ME_ENABLED = "isRememberMeEnabled";
    static final String IS_APP_CONFIGURE_BUTTON_CLOSED = "isAppConfigureButtonClosed";
    static final String IS_SERVER_TIME_ENABLED = "isServerTimeEnabled";

    static final String HIDE_BALANCE_IN_LOBBY = "HideBalanceInLobby";
    static final String GDPR_VERIFIED = "gdprVerified";
    static final String AUTO_REMOVING_PERIOD = "autoPeriodRemove";
    static final String AUTO_REMOVING_ENABLE = "autoPeriodEnable";

    static final String IS_GAME_ADVISOR_TEMPORARY_HIDDEN = "isGameAdvisorTemporaryHidden";

    static final String IS_QUICK_GAME_SWITCHING_TOOLTIP_SHOWN = "isQuickGameSwitchingTooltipShown";

    static final String LOGIN_URL_SET = "loginUrlSet";

    static final String LAST_CLEAR_CACHE_DATE = "lastClearCacheDate";
    static final String LOGIN_TIMER = "loginTimer";

    void setIsRememberMeEnabled(boolean enabled);

    boolean isRememberMeEnabled();

    boolean isGdprVerified();

    void setGdprVerified(boolean gdprVerified);

    void setCurrentLayout(String layout);

    String getCurrentLayout();

    void removeValue(String key);

    int getGameLimit();

    void setGameLimit(int limit);

    /**
     * setCustomValue is overloaded on the value type (boolean here, String below), so the
     * argument's static type picks the overload.
     */
    void setCustomValue(String name, boolean value);

    /**
     * Only this custom getter takes a default; getCustomInt, getCustomString and
     * getCustomStringSet leave the result for a missing key to the implementation.
     */
    boolean getCustomBool(String key, boolean defaultValue);

    int getCustomInt(String key);

    void setCustomInt(String key, int value);

    void setCustomValue(String key, String value);

    void setCustomStringSet(String key, Set<String> stringSet);

    String getCustomString(String key);

    Set<String> getCustomStringSet(String key);

    boolean isWifiUpdateOnly();

    void setWifiUpdateOnly(boolean wifiUpdateOnly);

    void setServerTimeEnabled(boolean b);

    boolean isServerTimeEnabled();

    void setSoundEnabled(boolean b);

    boolean isSoundEnabled();


    void setLeftHanded(boolean isLeftHanded);

    void setAgeVerified(boolean ageVerified);

    boolean isAgeVerified();

    boolean isFirstLaunch();

    void setFirstLaunch(boolean firstLaunch);

    String getLogin();

    void saveLogin(String login);

    String getSavedUserName();

    void saveUsername(String userName);

    String getEncryptedPassword();

    void saveEncryptedPassword(String userName);

    boolean isFingerprintEnabled();

    void setFingerprintEnabled(boolean enabled);

    boolean isLeftHanded();

    boolean isFingerprintOfferDialogShown();

    void setFingerprintOfferDialogShown(boolean fingerprintOfferAnswer);

    boolean needOfferFingerprintLogin();

    void setNeedOfferFingerprintLogin(boolean needOfferFingerprintLogin);

    /* Fingerprint features:*/

    long getFingerprintDisabledExpirationTimeInMillis();

    void setFingerprintDisableExpirationTime(long value);

    /**
     * Varargs lets callers pass one key, several or none; final on a parameter of an abstract
     * method does not bind implementations.
     */
    Observable<String> observeChanges(final String... keys);

    void onAppLaunched();

    int getAutoRemovingPeriod();

    void setAutoRemovingPeriod(int period);

    void setAutoRemovingStatus(boolean enabled);

    boolean getAutoRemovingStatus();

    boolean isAppConfigureButtonClosed();

    void setAppConfigureButtonClosed(boolean closed);

    boolean isGameAdvisorTemporaryHidden();

    void setGameAdvisorTemporaryHidden(boolean gameAdvisorTemporaryHidden);

    boolean isQuickGameSwitchingTooltipShown();

    void setQuickGameSwitchingTooltipShown(boolean quickGameSwitchingTooltipShown);

    String getLoginTimer();

    void setLoginTimer(String loginTimer);

    @Retention(RetentionPolicy.SOURCE)
    @interface Type {
    }

    /**
     * Single delivers exactly one AboutInfo or one error; this method and checkForUpdates use the
     * RxJava 2 types from io.reactivex.
     */
    Single<AboutInfo> getAboutInfo();
}
