/*
 * Holds the client, device and session details sent with a login request, as a base for concrete
 * request types. The constructors pass the session id, and the error level when one is given, to
 * the parent and copy the other values into fields. The shorter field constructor delegates to the
 * longer one with a null fingerprint, and no constructor sets token or email. The Gson annotation
 * lets the client type be read under several key spellings, and toString lists every field with
 * the token masked.
 */
package com.bralevo.system.gateway.security.authentication.messages.galaxy;

import com.google.gson.annotations.SerializedName;

/**
 * Being abstract, this class is only instantiated through subclasses; it adds the login fields to
 * what AbstractUMSRequest carries.
 */
public abstract class OGPSystemBaseLoginRequest extends AbstractUMSRequest {

    /**
     * Fixes the serialization version id, so serialized forms stay compatible as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = 1973569125905135113L;

    private String clientPlatform;

    /**
     * Gson writes this field under the key "clienttype" and, when reading, accepts that key or any
     * of the three alternate spellings.
     */
    @SerializedName(value = "clienttype", alternate = {"clientType", "ClientType", "Clienttype"})
    private String clientType;

    private String clientVersion;

    /**
     * A primitive int, so it is 0 rather than null when no value is given.
     */
    private int realMode;

    private String ipAddress;

    private String languageCode;

    private String kioskCode;

    private String clientSkin;

    private String timeZoneId;

    private String casinoName;

    private String deviceType;

    private String deliveryPlatform;

    private String deviceBrowser;

    private String osName;

    private String osVersion;

    private String deviceId;

    private String deviceFamily;

    private String gameType;

    private String gameTypePrefix;

    private String clientChannel;

    private String fingerprint;

    /**
     * Set only through setToken; toString prints "****" instead of its value.
     */
    private String token;

    /**
     * Protected, so subclasses and classes in this package can reach it; no constructor or
     * accessor in this class assigns it.
     */
    protected String email;

//---------------------------------------------------------------

    public OGPSystemBaseLoginRequest(Integer sessionId) {
        // Only the session id is set here; every other field stays null, or 0 for realMode, until
        // a setter assigns it.
        super(sessionId);
    }

    public OGPSystemBaseLoginRequest(Integer sessionId,
                                     String clientPlatform,
                                     String clientType,
                                     String clientVersion,
                                     int realMode,
                                     String ipAddress,
                                     String languageCode,
                                     String kioskCode,
                                     String clientSkin,
                                     String timeZoneId,
                                     String casinoName,
                                     Integer errorLevel,
                                     String deviceType,
                                     String deliveryPlatform,
                                     String deviceBrowser,
                                     String osName,
                                     String osVersion,
                                     String deviceFamily,
                                     String deviceId,
                                     String gameType,
                                     String gameTypePrefix,
                                     String clientChannel) {
        // Delegates with a null fingerprint. The parameters deviceFamily and deviceId come in that
        // order, the reverse of the field declarations, and because both are strings a swap at a
        // call site still compiles.
        this(sessionId, clientPlatform, clientType, clientVersion, realMode, ipAddress, languageCode, kioskCode, clientSkin,
                timeZoneId, casinoName, errorLevel, deviceType, deliveryPlatform, deviceBrowser, osName, osVersion,
                deviceFamily, deviceId, gameType, gameTypePrefix, clientChannel, null);
    }

    public OGPSystemBaseLoginRequest(Integer sessionId,
                                     String clientPlatform,
                                     String clientType,
                                     String clientVersion,
                                     int realMode,
                                     String ipAddress,
                                     String languageCode,
                                     String kioskCode,
                                     String clientSkin,
                                     String timeZoneId,
                                     String casinoName,
                                     Integer errorLevel,
                                     String deviceType,
                                     String deliveryPlatform,
                                     String deviceBrowser,
                                     String osName,
                                     String osVersion,
                                     String deviceFamily,
                                     String deviceId,
                                     String gameType,
                                     String gameTypePrefix,
                                     String clientChannel,
                                     String fingerprint) {
        // The session id and error level go to the parent constructor, and errorLevel is not
        // stored in this class.
        super(sessionId, errorLevel);
        this.clientPlatform = clientPlatform;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
        this.realMode = realMode;
        this.ipAddress = ipAddress;
        this.languageCode = languageCode;
        this.kioskCode = kioskCode;
        this.clientSkin = clientSkin;
        this.timeZoneId = timeZoneId;
        this.casinoName = casinoName;
        this.deviceType = deviceType;
        this.deliveryPlatform = deliveryPlatform;
        this.deviceBrowser = deviceBrowser;
        this.osName = osName;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.deviceFamily = deviceFamily;
        this.gameType = gameType;
        this.gameTypePrefix = gameTypePrefix;
        this.clientChannel = clientChannel;
        // Null when reached through the shorter constructor, until setFingerprint replaces it.
        this.fingerprint = fingerprint;
    }

//---------------------------------------------------------------

    /**
     * @return the clientPlatform
     */
    public String getClientPlatform() {
        return clientPlatform;
    }

    /**
     * @return the clientType
     */
    public String getClientType() {
        // Returns the value whichever of the accepted key spellings it was read from.
        return clientType;
    }

    /**
     * @return the clientVersion
     */
    public String getClientVersion() {
        return clientVersion;
    }

    /**
     * @return the realMode
     */
    public int getRealMode() {
        // Returns 0 for a request built with the session-only constructor when no value was set.
        return realMode;
    }

    /**
     * @return the ipAddress
     */
    public String getIpAddress() {
        return ipAddress;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * @param clientPlatform the clientPlatform to set
     */
    public void setClientPlatform(String clientPlatform) {
        // Setters store the value exactly as given, with no checks, so null is accepted and
        // replaces any earlier value.
        this.clientPlatform = clientPlatform;
    }

    /**
     * @param clientType the clientType to set
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /**
     * @param clientVersion the clientVersion to set
     */
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * @param realMode the realMode to set
     */
    public void setRealMode(int realMode) {
        this.realMode = realMode;
    }

    /**
     * @param ipAddress the ipAddress to set
     */
    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return the languageCode
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * @param languageCode the languageCode to set
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * @return the kioskCode
     */
    public String getKioskCode() {
        return kioskCode;
    }

    /**
     * @param kioskCode the kioskCode to set
     */
    public void setKioskCode(String kioskCode) {
        this.kioskCode = kioskCode;
    }

    /**
     * @return the clientSkin
     */
    public String getClientSkin() {
        return clientSkin;
    }

    /**
     * @param clientSkin the clientSkin to set
     */
    public void setClientSkin(String clientSkin) {
        this.clientSkin = clientSkin;
    }

    /**
     * @return the timeZoneId
     */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * @param timeZoneId the timeZoneId to set
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * @return the casinoName
     */
    public String getCasinoName() {
        return casinoName;
    }

    /**
     * @param casinoName the casinoName to set
     */
    public void setCasinoName(String casinoName) {
        this.casinoName = casinoName;
    }

    /**
     * @return the deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return the deliveryPlatform
     */
    public String getDeliveryPlatform() {
        return deliveryPlatform;
    }

    /**
     * @param deliveryPlatform the deliveryPlatform to set
     */
    public void setDeliveryPlatform(String deliveryPlatform) {
        this.deliveryPlatform = deliveryPlatform;
    }

    /**
     * @return the deviceBrowser
     */
    public String getDeviceBrowser() {
        return deviceBrowser;
    }

    /**
     * @param deviceBrowser the deviceBrowser to set
     */
    public void setDeviceBrowser(String deviceBrowser) {
        this.deviceBrowser = deviceBrowser;
    }

    /**
     * @return the osName
     */
    public String getOsName() {
        return osName;
    }

    /**
     * @param osName the osName to set
     */
    public void setOsName(String osName) {
        this.osName = osName;
    }

    /**
     * @return the osVersion
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * @param osVersion the osVersion to set
     */
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * @return the deviceFamily
     */
    public String getDeviceFamily() {
        return deviceFamily;
    }

    /**
     * @param deviceFamily the deviceFamily to set
     */
    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

    /**
     * @return the gameType
     */
    public String getGameType() {
        return gameType;
    }

    /**
     * @param gameType the gameType to set
     */
    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    /**
     * @return the gameTypePrefix
     */
    public String getGameTypePrefix() {
        return gameTypePrefix;
    }

    /**
     * @param gameTypePrefix the gameTypePrefix to set
     */
    public void setGameTypePrefix(String gameTypePrefix) {
        this.gameTypePrefix = gameTypePrefix;
    }

    /**
     * @return the clientChannel
     */
    public String getClientChannel() {
        return clientChannel;
    }

    /**
     * @param clientChannel the clientChannel to set
     */
    public void setClientChannel(String clientChannel) {
        this.clientChannel = clientChannel;
    }

    /**
     * @return the fingerprint
     */
    public String getFingerprint() {
        // Null unless the longest constructor received a fingerprint or setFingerprint was called.
        return fingerprint;
    }

    /**
     * @param fingerprint the fingerprint to set
     */
    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * @return the token
     */
    public String getToken() {
        // Returns the real value; only toString masks it.
        return token;
    }

    /**
     * @param token the token to set
     */
    public void setToken(String token) {
        // The stored value is never printed by toString, which shows only whether it is present.
        this.token = token;
    }

//---------------------------------------------------------------

    @Override
    public String toString() {
        // Each field is first copied into a local of the same name, and the string below reads
        // those locals.
        String superCopy = super.toString();
        String clientPlatform = this.clientPlatform;
        String clientType = this.clientType;
        String clientVersion = this.clientVersion;
        int realMode = this.realMode;
        String ipAddress = this.ipAddress;
        String languageCode = this.languageCode;
        String kioskCode = this.kioskCode;
        String clientSkin = this.clientSkin;
        String timeZoneId = this.timeZoneId;
        String casinoName = this.casinoName;
        String deviceType = this.deviceType;
        String deliveryPlatform = this.deliveryPlatform;
        String deviceBrowser = this.deviceBrowser;
        String osName = this.osName;
        String osVersion = this.osVersion;
        String deviceFamily = this.deviceFamily;
        String deviceId = this.deviceId;
        String gameType = this.gameType;
        String gameTypePrefix = this.gameTypePrefix;
        String clientChannel = this.clientChannel;
        String fingerprint = this.fingerprint;
        // A non-null token is shown as "****" and a null one as null, so the value itself never
        // appears in the output.
        String token = this.token == null ? null : "****";
        superCopy += "]";
        // The parent's string, with a closing bracket already added, is placed at the end inside
        // another pair of brackets after all the fields of this class.
        return "OGPSystemBaseLoginRequest [clientPlatform=" + clientPlatform + ", clientType=" + clientType +
                ", clientVersion=" + clientVersion + ", realMode=" + realMode + ", ipAddress=" + ipAddress +
                ", languageCode=" + languageCode + ", kioskCode=" + kioskCode + ", clientSkin=" + clientSkin +
                ", timeZoneId=" + timeZoneId + ", casinoName=" + casinoName + ", deviceType=" + deviceType +
                ", deliveryPlatform=" + deliveryPlatform + ", deviceBrowser=" + deviceBrowser + ", osName=" + osName +
                ", osVersion=" + osVersion + ", deviceFamily=" + deviceFamily + ", deviceId=" + deviceId +
                ", gameType=" + gameType + ", gameTypePrefix=" + gameTypePrefix + ", clientChannel=" + clientChannel +
                ", fingerprint=" + fingerprint + ", token=" + token + ", [" + superCopy + "]";
    }
}
