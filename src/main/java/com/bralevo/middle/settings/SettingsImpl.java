/*
 * Stores app settings in one private SharedPreferences file and reports each successful write to
 * observers as the key that changed. Each setter wraps a single put-and-commit in a
 * SettingChangeCallable, and changeSetting runs it on a dedicated write thread, then pushes the
 * callable's key into a PublishSubject on the main thread. observeChanges exposes that subject,
 * optionally filtered to some keys. Getters read the preferences synchronously with per-key
 * defaults, and the auto-removal defaults come from the repository's config. The constructor also
 * builds version info from the package manager and stores it in the repository, which getAboutInfo
 * reads back.
 */
package com.bralevo.middle.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bralevo.middle.data.Repository;
import com.bralevo.middle.lobby.model.AboutInfo;
import com.bralevo.nativeclient.game.CoreBuildConfig;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

public class SettingsImpl implements Settings {

    /**
     * All keys below live in this one file, and the custom-key methods write to the same file, so
     * a custom key equal to one of these constants reads and overwrites that setting.
     */
    private static final String SETTINGS_PREFERENCES_NAME = "settings";
    private static final String SOUND_KEY = "isSoundEnabled";
    private static final String LEFT_HANDED_KEY = "isLeftHanded";
    private static final String USER_NAME_KEY = "userName";
    private static final String REMEMBER_ME_KEY = "isRememberMeEnabled";
    private static final String TIMEOUT_SIGN_OUT_KEY = "loginTimer";
    private static final String GAME_ADVISOR_HIDDEN_KEY = "isGameAdvisorTemporaryHidden";
    private static final String SERVER_TIME_KEY = "isServerTimeEnabled";
    private static final String QUICK_GAME_SWITCHING_TOOLTIP_SHOWN_KEY = "isQuickGameSwitchingTooltipShown";
    private static final String LAST_LAYOUT_KEY = "currentLayout";
    private static final String APP_CONFIGURE_BUTTON_CLOSED_KEY = "isAppConfigureButtonClosed";
    private static final String ENCRYPTED_PASSWORD_KEY = "encryptedPassword";
    private static final String FINGERPRINT_ENABLED_KEY = "isFingerprintEnabled";
    private static final String LOGIN_KEY = "login";
    private static final String FINGERPRINT_OFFER_KEY = "showFingerprintDialog";
    private static final String FINGERPRINT_OFFER_DIALOG_SHOWN_KEY = "fingerprintOfferDialogShown";
    private static final String FINGERPRINT_DISABLE_EXPIRATION_KEY = "fingerprintDisabledExpiration";
    private static final String GDPR_VERIFIED_KEY = "gdprVerified";
    private static final String AGE_VERIFIED_KEY = "ageVerified";
    private static final String IS_FIRST_LAUNCH = "isFirstLaunch";
    private static final String WIFI_UPDATE_KEY = "wifi_update_only";
    private static final String GAME_LIMIT_KEY = "game_limit";
    private static final String AUTO_REMOVAL_STATUS_KEY = "autoPeriodEnable";
    private static final String AUTO_REMOVAL_VALUE_KEY = "autoPeriodRemove";

    /**
     * Opened once in the constructor. Getters read it on the caller's thread, and the change
     * callables write to it on the write thread.
     */
    private final SharedPreferences settingsPreferences;

    private final Repository repository;

    /**
     * Emits the key of each committed change. A PublishSubject keeps no history, so a subscriber
     * added after a write never sees that key.
     */
    private final PublishSubject<String> publishSubject;

    /**
     * Backed by a single thread, so two setters called back to back commit in the same order they
     * were called.
     */
    private final Scheduler writeScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    public SettingsImpl(Context context, Repository repository) {
        this.repository = repository;
        settingsPreferences = context.getSharedPreferences(SETTINGS_PREFERENCES_NAME, Context.MODE_PRIVATE);
        publishSubject = PublishSubject.create();
        // Must run after the repository field is assigned, because getPackageInfo stores its
        // result through it.
        getPackageInfo(context);
    }

    private void getPackageInfo(Context context) {
        PackageInfo pInfo;
        try {
            // Flag 0 asks for no extra package details; only versionName and versionCode are read
            // from the result.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The date field is not the current time: a fixed epoch-millisecond constant is
            // formatted as day/month/year in the device's default time zone. The third argument is
            // passed as an empty string.
            AboutInfo aboutInfo = new AboutInfo(pInfo.versionName, pInfo.versionCode, "", simpleDateFormat.format(new Date(1583849020525L)), CoreBuildConfig.VERSIONS);
            repository.setAboutInfo(aboutInfo);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure nothing is stored, so the repository keeps whatever about info it held
            // before.
            e.printStackTrace();
        }
    }

    /**
     * @return Observable that will be notified when values of settings with given types will be changed.
     */
    @Override
    public Observable<String> observeChanges(final String... types) {
        // With no keys given, the caller receives every change unfiltered.
        if (types == null || types.length == 0) {
            return publishSubject;
        }
        // For observeChanges("isSoundEnabled"), an emitted "isSoundEnabled" passes and "login" is
        // dropped. Each emission scans the captured varargs array, so a caller that passes its own
        // array and later edits it changes the filter.
        return publishSubject.filter(new Predicate<String>() {
            @Override
            public boolean test(@io.reactivex.annotations.NonNull String s) {
                for (String type: types) {
                    if (s.equals(type)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public Observable<String> checkForUpdates() {
        // defer builds the source only on subscription. It emits a single empty string on an io
        // thread, which is then delivered on the main thread, and completes.
        return Observable.defer(new Callable<Observable<String>>() {
            @Override
            public Observable<String> call() {
                return Observable.just("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<AboutInfo> getAboutInfo() {
        // Single.just takes the repository value when this method is called, not when the Single
        // is subscribed.
        return Single.just(repository.getAboutInfo());
    }

    @Override
    public void onAppLaunched() {
        // Clears the closed flag on each launch, so closing the configure button only lasts until
        // the next launch.
        changeSetting(booleanSettingChange(APP_CONFIGURE_BUTTON_CLOSED_KEY, false));
    }

    @Override
    public void setFirstLaunch(boolean isFirstLaunch) {
        changeSetting(booleanSettingChange(IS_FIRST_LAUNCH, isFirstLaunch));
    }

    @Override
    public boolean isFirstLaunch() {
        // Defaults to true, so before anything has been written the app counts as on its first
        // launch.
        return settingsPreferences.getBoolean(IS_FIRST_LAUNCH, true);
    }

    @Override
    public void setAgeVerified(boolean isVerified) {
        changeSetting(booleanSettingChange(AGE_VERIFIED_KEY, isVerified));
    }

    @Override
    public boolean isAgeVerified() {
        return settingsPreferences.getBoolean(AGE_VERIFIED_KEY, false);
    }

    @Override
    public void setGdprVerified(boolean isVerified) {
        changeSetting(booleanSettingChange(GDPR_VERIFIED_KEY, isVerified));
    }

    @Override
    public boolean isGdprVerified() {
        return settingsPreferences.getBoolean(GDPR_VERIFIED_KEY, false);
    }

    @Override
    public void setNeedOfferFingerprintLogin(boolean showFpDialog) {
        changeSetting(booleanSettingChange(FINGERPRINT_OFFER_KEY, showFpDialog));
    }

    @Override
    public boolean needOfferFingerprintLogin() {
        // Defaults to true, so the offer stays pending until it is set to false.
        return settingsPreferences.getBoolean(FINGERPRINT_OFFER_KEY, true);
    }

    @Override
    public void setFingerprintOfferDialogShown(boolean isShown) {
        changeSetting(booleanSettingChange(FINGERPRINT_OFFER_DIALOG_SHOWN_KEY, isShown));
    }

    @Override
    public boolean isFingerprintOfferDialogShown() {
        return settingsPreferences.getBoolean(FINGERPRINT_OFFER_DIALOG_SHOWN_KEY, false);
    }

    @Override
    public void setFingerprintEnabled(boolean isEnabled) {
        changeSetting(booleanSettingChange(FINGERPRINT_ENABLED_KEY, isEnabled));
    }

    @Override
    public boolean isFingerprintEnabled() {
        return settingsPreferences.getBoolean(FINGERPRINT_ENABLED_KEY, false);
    }

    @Override
    public void saveEncryptedPassword(String password) {
        // The string is stored as passed. This method does no encryption itself.
        changeSetting(stringSettingChange(ENCRYPTED_PASSWORD_KEY, password));
    }

    @Override
    public long getFingerprintDisabledExpirationTimeInMillis() {
        // Returns 0 when no expiration has ever been stored.
        return settingsPreferences.getLong(FINGERPRINT_DISABLE_EXPIRATION_KEY, 0);
    }

    @Override
    public void setFingerprintDisableExpirationTime(long value) {
        changeSetting(longSettingChange(FINGERPRINT_DISABLE_EXPIRATION_KEY, value));
    }

    @Override
    public String getEncryptedPassword() {
        // Returns an empty string rather than null when absent, unlike getCustomString.
        return settingsPreferences.getString(ENCRYPTED_PASSWORD_KEY, "");
    }

    @Override
    public void saveLogin(String login) {
        changeSetting(stringSettingChange(LOGIN_KEY, login));
    }

    @Override
    public String getLogin() {
        return settingsPreferences.getString(LOGIN_KEY, "");
    }

    @Override
    public void setSoundEnabled(boolean isEnabled) {
        changeSetting(booleanSettingChange(SOUND_KEY, isEnabled));
    }

    @Override
    public boolean isSoundEnabled() {
        // Sound is on until a false value is stored.
        return settingsPreferences.getBoolean(SOUND_KEY, true);
    }

    @Override
    public void saveUsername(String username) {
        // The username is stored only while remember-me is enabled. The flag is read from the
        // stored preferences, so an enabling write that has not yet run on the write thread is not
        // seen here.
        if (isRememberMeEnabled()) {
            changeSetting(stringSettingChange(USER_NAME_KEY, username));
        }
    }

    @Override
    public String getSavedUserName() {
        return settingsPreferences.getString(USER_NAME_KEY, "");
    }

    @Override
    public void setServerTimeEnabled(boolean isEnabled) {
        changeSetting(booleanSettingChange(SERVER_TIME_KEY, isEnabled));
    }

    @Override
    public boolean isServerTimeEnabled() {
        return settingsPreferences.getBoolean(SERVER_TIME_KEY, false);
    }

    @Override
    public void setLoginTimer(String timer) {
        changeSetting(stringSettingChange(TIMEOUT_SIGN_OUT_KEY, timer));
    }

    @Override
    public String getLoginTimer() {
        return settingsPreferences.getString(TIMEOUT_SIGN_OUT_KEY, "");
    }

    @Override
    public void setGameAdvisorTemporaryHidden(boolean isHidden) {
        changeSetting(booleanSettingChange(GAME_ADVISOR_HIDDEN_KEY, isHidden));
    }

    @Override
    public boolean isGameAdvisorTemporaryHidden() {
        return settingsPreferences.getBoolean(GAME_ADVISOR_HIDDEN_KEY, false);
    }

    @Override
    public void setIsRememberMeEnabled(boolean isRemember) {
        // When disabling, the username clear is queued before the flag. Both writes share the
        // single write thread, so they commit in that order and observers get "userName" before
        // "isRememberMeEnabled".
        if (!isRemember) {
            changeSetting(stringSettingChange(USER_NAME_KEY, ""));
        }
        changeSetting(booleanSettingChange(REMEMBER_ME_KEY, isRemember));
    }

    @Override
    public boolean isRememberMeEnabled() {
        // Defaults to false, so saveUsername stores nothing until remember-me has been enabled and
        // committed.
        return settingsPreferences.getBoolean(REMEMBER_ME_KEY, false);
    }

    @Override
    public void setQuickGameSwitchingTooltipShown(boolean isQuickGameSwitchingTooltipShown) {
        changeSetting(booleanSettingChange(QUICK_GAME_SWITCHING_TOOLTIP_SHOWN_KEY, isQuickGameSwitchingTooltipShown));
    }

    @Override
    public boolean isQuickGameSwitchingTooltipShown() {
        return settingsPreferences.getBoolean(QUICK_GAME_SWITCHING_TOOLTIP_SHOWN_KEY, false);
    }

    @Override
    public void setCurrentLayout(String type) {
        changeSetting(stringSettingChange(LAST_LAYOUT_KEY, type));
    }

    @Override
    public String getCurrentLayout() {
        return settingsPreferences.getString(LAST_LAYOUT_KEY, "");
    }

    @Override
    public boolean isAppConfigureButtonClosed() {
        return settingsPreferences.getBoolean(APP_CONFIGURE_BUTTON_CLOSED_KEY, false);
    }

    @Override
    public boolean isLeftHanded() {
        return settingsPreferences.getBoolean(LEFT_HANDED_KEY, false);
    }

    @Override
    public void setLeftHanded(boolean enabled) {
        changeSetting(booleanSettingChange(LEFT_HANDED_KEY, enabled));
    }

    @Override
    public void setAppConfigureButtonClosed(boolean closed) {
        changeSetting(booleanSettingChange(APP_CONFIGURE_BUTTON_CLOSED_KEY, closed));
    }

    @Override
    public void setCustomValue(String key, String value) {
        // Uses the same queued commit path and change notification as the fixed-key setters, with
        // the caller's key as the emitted value.
        changeSetting(stringSettingChange(key, value));
    }

    @Override
    public String getCustomString(String key) {
        // Returns null when the key is absent, unlike the fixed-key string getters, which return
        // an empty string.
        return settingsPreferences.getString(key, null);
    }

    @Override
    public void setCustomValue(String key, boolean value) {
        changeSetting(booleanSettingChange(key, value));
    }

    @Override
    public boolean getCustomBool(String key, boolean defaultValue) {
        // The caller supplies the default, which is returned only when the key is absent.
        return settingsPreferences.getBoolean(key, defaultValue);
    }

    @Override
    public void setCustomInt(String key, int value) {
        changeSetting(intSettingChange(key, value));
    }

    @Override
    public int getCustomInt(String key) {
        // Returns 0 when absent, so a stored 0 cannot be told apart from an unset key.
        return settingsPreferences.getInt(key, 0);
    }

    @Override
    public void setCustomStringSet(String key, Set<String> value) {
        changeSetting(stringSetSettingChange(key, value));
    }

    @Override
    public void removeValue(String key) {
        // Runs on the calling thread with apply() rather than through changeSetting. No key is
        // emitted to observers, and the removal is not ordered with writes still queued on the
        // write thread. A queued write to the same key that commits afterwards stores its value
        // again.
        settingsPreferences.edit().remove(key).apply();
    }

    @Override
    public Set<String> getCustomStringSet(String key) {
        // Returns null when the key is absent.
        return settingsPreferences.getStringSet(key, null);
    }

    @Override
    public boolean isWifiUpdateOnly() {
        return settingsPreferences.getBoolean(WIFI_UPDATE_KEY, false);
    }

    @Override
    public void setWifiUpdateOnly(boolean isWifiUpdateOnly) {
        changeSetting(booleanSettingChange(WIFI_UPDATE_KEY, isWifiUpdateOnly));
    }

    @Override
    public int getGameLimit() {
        // Returns -1 when no limit has been stored.
        return settingsPreferences.getInt(GAME_LIMIT_KEY, -1);
    }

    @Override
    public void setGameLimit(int gameLimit) {
        changeSetting(intSettingChange(GAME_LIMIT_KEY, gameLimit));
    }

    @Override
    public boolean getAutoRemovingStatus() {
        // While nothing is stored, the default is fetched from the repository's auto-removal
        // config on every read. Once a value is stored, the config is no longer consulted.
        return settingsPreferences.getBoolean(AUTO_REMOVAL_STATUS_KEY, repository.getAutoremovalConfig().getDefaultStatus());
    }

    @Override
    public void setAutoRemovingStatus(boolean status) {
        changeSetting(booleanSettingChange(AUTO_REMOVAL_STATUS_KEY, status));
    }

    @Override
    public int getAutoRemovingPeriod() {
        // Same rule as the status: the config default applies only until a period has been
        // written.
        return settingsPreferences.getInt(AUTO_REMOVAL_VALUE_KEY, repository.getAutoremovalConfig().getDefaultValue());
    }

    @Override
    public void setAutoRemovingPeriod(int period) {
        changeSetting(intSettingChange(AUTO_REMOVAL_VALUE_KEY, period));
    }

    /**
     * Writes run one at a time, in call order, on a single write thread and are committed there. Getters read the stored preferences
     * directly, so a getter called right after a setter can still return the old value. Observers
     * are told on the main thread, and only when commit() reported success; nobody is told when no
     * one is subscribed.
     */
    private void changeSetting(final SettingChangeCallable changeAction) {
        // fromCallable runs the commit only on subscribe, and subscribeOn moves that work onto the
        // single write thread. observeOn moves the result to the main thread before the subject
        // emits.
        Single.fromCallable(changeAction)
                .subscribeOn(writeScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        // commit() returns false when the write to disk fails, and then no key is
                        // emitted.
                        if (success && publishSubject.hasObservers()) {
                            publishSubject.onNext(changeAction.key);
                        }
                    }
                });
    }

    /**
     * Each factory captures the key and value, and its callable opens a fresh editor, so every
     * queued write commits exactly one key on its own.
     */
    private SettingChangeCallable booleanSettingChange(final String key, final boolean value) {
        return new SettingChangeCallable(key) {
            @Override
            public Boolean call() throws Exception {
                return settingsPreferences.edit().putBoolean(key, value).commit();
            }
        };
    }

    /**
     * Same as the boolean factory but stores an int. It serves the game limit, the auto-removal
     * period and custom ints.
     */
    private SettingChangeCallable intSettingChange(final String key, final int value) {
        return new SettingChangeCallable(key) {
            @Override
            public Boolean call() throws Exception {
                return settingsPreferences.edit().putInt(key, value).commit();
            }
        };
    }

    /**
     * Stores a long. Only the fingerprint-disable expiration goes through it.
     */
    private SettingChangeCallable longSettingChange(final String key, final long value) {
        return new SettingChangeCallable(key) {
            @Override
            public Boolean call() throws Exception {
                return settingsPreferences.edit().putLong(key, value).commit();
            }
        };
    }

    private SettingChangeCallable floatSettingChange(final String key, final float value) {
        return new SettingChangeCallable(key) {
            @Override
            public Boolean call() throws Exception {
                return settingsPreferences.edit().putFloat(key, value).commit();
            }
        };
    }

    /**
     * Stores a String. It serves the login, password, username, timer, layout and custom strings.
     */
    private SettingChangeCallable stringSettingChange(final String key, final String value) {
        return new SettingChangeCallable(key) {
            @Override
            public Boolean call() throws Exception {
                return settingsPreferences.edit().putString(key, value).commit();
            }
        };
    }

    /**
     * Stores a set of strings under the key, for setCustomStringSet.
     */
    private SettingChangeCallable stringSetSettingChange(final String key, final Set<String> value) {
        return new SettingChangeCallable(key) {
            @Override
            public Boolean call() throws Exception {
                return settingsPreferences.edit().putStringSet(key, value).commit();
            }
        };
    }

    /**
     * Keeps the key beside the commit so changeSetting can emit it afterwards without knowing the
     * value's type.
     */
    private static abstract class SettingChangeCallable implements Callable<Boolean> {

        public final String key;

        protected SettingChangeCallable(String key) {
            this.key = key;
        }
    }
}
