/*
 * Fixed set of keys, each constant holding a lowercase string returned by id(); the strings mostly
 * run words together and sometimes use underscores, so they cannot be derived from the constant
 * names.
 */
package com.bralevo.unified.commons;

public enum UrlType {

    DEPOSIT("deposit"),
    REGISTRATION("registration"),
    TRANSACTIONS("transactions"),
    GAME_HISTORY("gamehistory"),
    HISTORY("history"),
    WITHDRAW("withdraw"),
    GAME_ORDER("gameorder"),
    PROMOTIONS("promotions"),
    FORGOT("forgot"),
    FAQ("faq"),
    REGULATIONS("regulations"),
    RESPONSIBLE_GAMING("responsiblegaming"),

    //Update
    UPDATE("update_android"),
    FORCE_UPDATE("forceupdate_android"),
    APP_STORE("appstore"),

    //Responsible gaming
    TIMEOUT("timeout"),
    SELF_EXCLUSION("selfexclusion"),
    REALITY_CHECK("realitycheck"),

    BONUS("bonus"),
    INBOX("inbox"),
    ACCOUNT("account"),
    HTML5("html5"),
    LIVE("live"),
    CASHIER("cashier"),
    VERSION("version"),
    LOGIN("login"),
    MY_ACCOUNT("myaccount"),
    PENDING_WITHDRAW("pendingwithdraw"),
    MY_BALANCE("mybalance"),
    FACEBOOK_NAME_SCRIPT("facebook_name_script"),

    //Google
    GOOGLE_PLAY_FORCE_UPDATE_VERSION_CODE("google_play_force_update_version_code"),
    GOOGLE_PLAY_OPTIONAL_UPDATE_VERSION_CODE("google_play_optional_update_version_code"),

    MAINTENANCE("maintenance"),

    //IMS
    IMS_URL_JSON("ims_url_json"),
    BET365_COUNTRIES("bet365_countries"),
    SEC_DOMAIN_COUNTRIES("sec_domain_countries"),
    GLOBAL_DOMAIN_COUNTRIES("global_domain_countries"),
    BET365_DOMAIN("bet365domain"),
    GLOBAL_DOMAIN("globaldomain"),
    SEC_DOMAIN("secdomain"),

    //Menu
    HELP("help"),
    CONTACT_US("contact_us"),
    PRIVACY_POLICY("privacy_policy"),
    COOKIES_POLICY("cookies_policy"),
    FUND_TRANSFER("fund_transfer"),
    TERMS_AND_CONDITIONS("terms_and_conditions"),

    //Google play more apps link url
    MORE_APPS_PLAY("more_apps_play"),
    IMAGE_LIBRARY("imagelibrary"),


    LOBBY_ASSETS_LIBRARY("lobby_assets_library"),
    GAMES_ASSETS_LIBRARY("games_assets_library"),
    CLEAR_CACHE_DATE("clear_cache_date"),

    //Chat
    CHAT_BASE("chat_base"),// chat url
    CHAT_CONFIG("chat_config"),// config json url
    CHAT_WIDGET("chat_widget"),// widget js url

    LOGOUT("logout"),

    //Support and about us link urls
    SUPPORT("support"),
    ABOUT_US("about_us"),

    PROMOTIONS_IMAGES("promotions_images"),

    /**
     * The semicolon closes the constant list; new constants go before it, each with an id distinct
     * from the others, as every shown id is.
     */
    DK_REGULATION_DGA("dk_regulation_dga");


    /**
     * Set once by the constructor; the enum offers no lookup from a string back to a constant.
     */
    private final String id;

    UrlType(String id) {
        this.id = id;
    }

    /**
     * Returns the key string, which differs from name(): GAME_HISTORY gives gamehistory here,
     * while name() gives GAME_HISTORY.
     */
    public String id() {
        return id;
    }
}
