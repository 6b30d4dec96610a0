/*
 * Holds a url type, a url and a priority. The no-argument constructor leaves both strings null and
 * priority 0, while the three-argument constructor sets all three.
 */
package com.bralevo.casino.common.types.game.response;

import java.io.Serializable;

/**
 * One url of a type; several urls of one type are tried in ascending priority.
 */
public class GetUrlsResponseUrlWrapper implements Serializable {

    private String urlType;
    private String url;
    private int priority;

    public GetUrlsResponseUrlWrapper() {
    }

    public GetUrlsResponseUrlWrapper(String urlType, String url, int priority) {
        this.urlType = urlType;
        this.url = url;
        this.priority = priority;
    }

    public String getUrlType() {
        return urlType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * url is the only field with a setter, so urlType and priority keep their constructor values.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "GetUrlsResponseUrlWrapper [urlType=" + urlType + ", url=" + url + ", priority=" + priority
                + "]";
    }
}
