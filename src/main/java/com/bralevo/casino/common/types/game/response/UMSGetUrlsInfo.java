/*
 * Reply payload holding a list of URL wrapper entries, which can be read and replaced.
 */
package com.bralevo.casino.common.types.game.response;

import com.bralevo.casino.common.types.game.GwtIncompatible;
import java.util.List;

public class UMSGetUrlsInfo extends AbstractCasinoGameInfo {
    private List<GetUrlsResponseUrlWrapper> urlList;

    public List<GetUrlsResponseUrlWrapper> getUrlList() {
        return urlList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getUrlList.
     */
    public void setUrlList(List<GetUrlsResponseUrlWrapper> urlList) {
        this.urlList = urlList;
    }

    @Override
    @GwtIncompatible
    public String toString() {
        return "UMSGetUrlsInfo [urlList=" + urlList + ", " + super.toString() + "]";
    }
}
