/*
 * Holds a client's device and environment statistics as a request message. Callers fill it field
 * by field through the setters, none of which checks, converts or rejects a value. The constructor
 * tags the message with the id that MessagesEnum assigns to StatCollectRequest. No getters are
 * declared, so nothing in this class reads the fields back.
 */
package com.bralevo.system.gateway.security.authentication.messages;

import com.bralevo.core.messages.api.RequestMessage;
import com.bralevo.system.common.types.messages.MessagesEnum;

/**
 * Device statistics sent once after the casino login; memory in megabytes, resolution as
 * "WIDTHxHEIGHT".
 */
public class StatCollectRequest extends RequestMessage {
    /**
     * Read once when the class initialises, so every instance carries the same id, which the
     * constructor hands to RequestMessage.
     */
    public static final int ID = MessagesEnum.StatCollectRequest.getId();

    private String flashVersion;
    private int processorCount;
    private String processorType;
    private String processorSpeed;
    private String platform;
    private int colorDepth;
    /**
     * Boxed, unlike the int fields, so a memory figure that was never set stays null instead of
     * reading as 0.
     */
    private Integer totalMemory;
    private Integer freeMemory;
    private String graphicsCard;
    private String graphicsMemory;
    private String browserName;
    private String browserVersion;
    /**
     * A primitive, like processorCount, colorDepth and touchEnabled: if its setter is never called
     * the field holds 0, which cannot be told apart from an explicit 0.
     */
    private int javaEnabled;
    private String osVersion;
    private String screenResolution;
    private String clientVersion;
    private String clientTime;
    private String timeZone;
    private int touchEnabled;
    private String extraInfo;

    /**
     * Every field starts unset, as null or 0, and callers set only the values they have.
     */
    public StatCollectRequest() {
        super(ID);
    }

    public void setFlashVersion(String flashVersion) {
        this.flashVersion = flashVersion;
    }

    public void setProcessorCount(int processorCount) {
        this.processorCount = processorCount;
    }

    public void setProcessorType(String processorType) {
        this.processorType = processorType;
    }

    public void setProcessorSpeed(String processorSpeed) {
        this.processorSpeed = processorSpeed;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setColorDepth(int colorDepth) {
        this.colorDepth = colorDepth;
    }

    public void setTotalMemory(Integer totalMemory) {
        this.totalMemory = totalMemory;
    }

    public void setFreeMemory(Integer freeMemory) {
        this.freeMemory = freeMemory;
    }

    public void setGraphicsCard(String graphicsCard) {
        this.graphicsCard = graphicsCard;
    }

    public void setGraphicsMemory(String graphicsMemory) {
        this.graphicsMemory = graphicsMemory;
    }

    public void setBrowserName(String browserName) {
        this.browserName = browserName;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public void setJavaEnabled(int javaEnabled) {
        this.javaEnabled = javaEnabled;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTouchEnabled(int touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
}
