package com.bralevo.middle.frontend.multidomain;

import io.reactivex.Single;

import java.util.List;

/**
 * Picks one domain from the given list. An empty result means none was selected.
 */
interface DomainResolver {

    /**
     * @return Single of first domain that is accessible
     */
    Single<String> getAvailableDomain(List<String> domainList);

}
