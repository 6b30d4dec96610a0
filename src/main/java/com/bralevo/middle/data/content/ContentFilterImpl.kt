/*
 * Decides whether content items may be shown by checking each item's Filter against the user's
 * login and deposit state, the current country and language, the "android" platform, the
 * regulation type and feature flags. The Observable variants rebuild the parameters on every
 * change in login or deposit status and emit again each time. The synchronous variants take one
 * snapshot of the current parameters per call. Every path ends in the private filterItem, and an
 * item whose filter is null always passes.
 */
package com.bralevo.middle.data.content

import com.bralevo.middle.data.Repository
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem
import com.bralevo.unified.commons.model.filter.Visibility
import io.reactivex.Observable

class ContentFilterImpl(private val userService: UserService,
                        private val repository: Repository) : ContentFilter {

    private class Parameters(val userState: UserState,
                             val country: String?,
                             val language: String)

    /**
     * Emits only when isLoggedIn or withDeposit differs from the previous value, so changes to
     * other UserState fields cause no re-evaluation. Each read of the getter builds a new chain.
     */
    private val loginStateChanges: Observable<UserState>
        get() = userService.userStateObservable.distinctUntilChanged { previous, current ->
            previous.isLoggedIn == current.isLoggedIn && previous.withDeposit == current.withDeposit
        }

    /**
     * Country and locale are read only when the login state emits, so a change to country or
     * language alone does not re-run the filters.
     */
    private val parametersChanges: Observable<Parameters>
        get() = loginStateChanges.map { Parameters(it, repository.currentCountryCode, I18N.get().currentLocale) }

    private val currentParameters: Parameters
        get() = Parameters(userService.userState, repository.currentCountryCode, I18N.get().currentLocale)

    /**
     * Each parameter emission yields either the item or ItemNotAllowedException, and the error
     * ends the stream the first time the item is rejected.
     */
    override fun <T : FilteredItem> filterItem(item: T) = parametersChanges

        .flatMap {
            if (filterItem(item, it)) {
                Observable.just(item)
            } else {
                Observable.error(ContentFilter.ItemNotAllowedException())
            }
        }


    override fun <T : FilteredItem> filter(items: Collection<T>) =
            filterItemsObservable(Observable.fromIterable(items))


    override fun <T : FilteredItem> filter(items: Observable<Collection<T>>) =
            filterItemsObservable(items.flatMapIterable { it })

    override fun <T : FilteredItem> filterItems(items: List<T>) = filterItems(items, null)

    /**
     * The parameters are captured once, so every item is judged against the same state. The
     * predicate p runs first, and items it rejects are skipped before any filter check. The input
     * order is kept.
     */
    override fun <T : FilteredItem> filterItems(items: List<T>, p: ContentFilter.Predicate<T>?): List<T> {
        val filteredList = ArrayList<T>()
        val parameters = currentParameters
        for (i in items.indices) {
            val item: T = items[i]
            if (p != null && !p.call(item)) {
                continue
            }
            if (filterItem(item, parameters)) {
                filteredList.add(item)
            }
        }
        return filteredList
    }

    override fun <T : FilteredItem> filter(item: T?): T? {
        return if (item == null || !filterItem(item, currentParameters)) {
            null
        } else item
    }

    /**
     * For every parameters emission, this subscribes to items again and emits the whole filtered
     * list, so each login or deposit change produces a fresh list.
     */
    private fun <T : FilteredItem> filterItemsObservable(items: Observable<T>) = parametersChanges
        .flatMapSingle { parameters ->
            items.filter(filterFunc(parameters)).toList()
        }

    private fun filterFunc(parameters: Parameters) =
            io.reactivex.functions.Predicate<FilteredItem> { filterItem(it, parameters) }

    /**
     * The checks are joined with &&, so they stop at the first failure, and the reflection in
     * filterByFeature runs only when all earlier checks pass.
     */
    private fun <T : FilteredItem> filterItem(item: T, parameters: Parameters): Boolean {
        val filter = item.filter ?: return true
        return filterByUserState(filter, parameters.userState)
                && filterByLanguage(filter, parameters.language)
                && filterByCountry(filter, parameters.country)
                && filterByPlatform(filter)
                && filterByRegulation(filter)
                && filterByFeature(filter)
    }

    /**
     * For example, loggedInWithDeposit with a user who is logged in but has no deposit returns
     * false. Any other Visibility value lets the item through.
     */
    private fun filterByUserState(filter: Filter, userState: UserState): Boolean {
        val allowedState = filter.allowedUserState ?: return true
        return when (allowedState) {
            Visibility.loggedOut -> !userState.isLoggedIn
            Visibility.loggedIn -> userState.isLoggedIn
            Visibility.loggedInWithDeposit -> userState.isLoggedIn && userState.withDeposit
            else -> true
        }
    }

    /**
     * A non-empty allowed list wins, and the blocked list is then ignored. For example, allowed
     * ["EN"] with language "en" passes, because matching ignores case.
     */
    private fun filterByLanguage(filter: Filter, language: String): Boolean {
        val allowedLanguages = filter.allowedLanguages
        val bannedLanguages = filter.blockedLanguages

        return when {
            allowedLanguages != null && allowedLanguages.isNotEmpty() -> allowedLanguages.any { it.equals(language, true) }
            bannedLanguages != null && bannedLanguages.isNotEmpty() -> !bannedLanguages.any { it.equals(language, true) }
            else -> true
        }
    }

    /**
     * Unlike language and country, the blocked list is checked first here, and the allowed list
     * applies only when nothing is blocked. Matching uses regulationConfig.type.toString() and
     * ignores case.
     */
    private fun filterByRegulation(filter: Filter) =
            when {
                filter.blockedRegulations != null && filter.blockedRegulations!!.isNotEmpty() -> {
                    filter.blockedRegulations.none { item ->
                        repository.regulationConfig.type.toString().equals(item, true)
                    }
                }
                filter.allowedRegulations != null && filter.allowedRegulations!!.isNotEmpty() -> {
                    filter.allowedRegulations.any { item ->
                        repository.regulationConfig.type.toString().equals(item, true)
                    }
                }
                else -> true
            }

    // Each required feature "some_feature" is checked via the feature config's "isSomeFeature" getter
    private fun filterByFeature(filter: Filter): Boolean {
        val requiredFeatures = filter.requiredFeatures
        return if (requiredFeatures.isNullOrEmpty()) {
            true
        } else requiredFeatures.all { feature ->
            var methodname = feature
            // Underscores are replaced from the right. For example, "a_b_c" becomes "a_bC" and
            // then "aBC". The check is > 0, so an underscore at index 0 stays as it is.
            while (methodname.lastIndexOf("_") > 0) {
                val index = methodname.lastIndexOf("_")
                methodname = methodname.replaceRange(index..index + 1, Character.toUpperCase(methodname[index + 1]).toString())
            }
            methodname = Character.toUpperCase(methodname[0]) + methodname.substring(1)
            methodname = "is$methodname"
            // The item is hidden if the feature config has no such public no-argument method.
            try {
                // Only NoSuchMethodException is turned into false, and any other exception from
                // getMethod or invoke leaves this method.
                repository.featureConfig::class.java.getMethod(methodname).invoke(repository.featureConfig) as Boolean
            } catch (e: NoSuchMethodException) {
                false
            }
        }
    }

    /**
     * The only platform compared is "android", ignoring case. A non-empty blocked list takes
     * precedence over the allowed list.
     */
    private fun filterByPlatform(filter: Filter) = when {
        filter.blockedPlatforms != null && filter.blockedPlatforms!!.isNotEmpty() -> {
            filter.blockedPlatforms.none {
                it.equals("android", true)
            }
        }
        filter.allowedPlatforms != null && filter.allowedPlatforms!!.isNotEmpty() -> {
            filter.allowedPlatforms.any {
                it.equals("android", true)
            }
        }
        else -> true
    }

    /**
     * A null or empty country passes every item. Otherwise a non-empty allowed list takes
     * precedence over the blocked list.
     */
    private fun filterByCountry(filter: Filter, country: String?) =
        country.isNullOrEmpty()
        || when {
            filter.allowedCountries != null && filter.allowedCountries!!.isNotEmpty() -> {
                filter.allowedCountries.any { it.equals(country, true) }
            }
            filter.blockedCountries != null && filter.blockedCountries!!.isNotEmpty() -> {
                filter.blockedCountries.none { it.equals(country, true) }
            }
            else -> true
        }

}
