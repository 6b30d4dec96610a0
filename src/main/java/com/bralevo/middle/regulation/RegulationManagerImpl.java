/*
 * Decides whether the device's country allows lobby access and which games are playable in bonus
 * mode. validateCounty gets a country code from the location service and stores it in the
 * repository. It then checks the code against an optional client-side allowed list from resources
 * and against the white and black lists in the repository's regulation config. subscribe fills a
 * shared map from game id to game type using server notifications; gameAvailableInBonusMode reads
 * that map and onLogout empties it.
 */
package com.bralevo.middle.regulation;

import android.content.Context;
import android.text.TextUtils;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.casino.common.types.game.response.ItalyFunBonusGameListInfo;
import com.bralevo.casino.gateway.game.messages.ItlayFunBonusGameListNotification;
import com.bralevo.middle.R;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.location.LocationService;
import com.bralevo.middle.location.strategy.LocationNotEnabledException;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegulationManagerImpl implements LobbyRegulationManager {

    /**
     * Game type value that marks a game as playable in bonus mode; it is compared ignoring case.
     */
    private static final String BONUS_GAME_TYPE = "2";

    private final Context context;
    private final LocationService locationService;
    private final Repository repository;

    /**
     * Maps game id to game type. It is filled by subscribe's handler and cleared on logout and
     * before each new list; an empty map means no list is known.
     */
    private final Map<String, String> gameTypes = new HashMap<>();

    public RegulationManagerImpl(Context context, LocationService locationService, Repository repository) {
        this.context = context;
        this.locationService = locationService;
        this.repository = repository;
    }

    @Override
    public Observable<LobbyRegulationManager.Success> validateCounty() {
        return locationService
                .getCountryCode()
                .onErrorResumeNext(new Function<Throwable, Observable<? extends String>>() {
                    @Override
                    public Observable<? extends String> apply(Throwable throwable) {
                        // A disabled location service fails the whole check. Any other location
                        // error becomes an empty code, which the steps below treat as an unknown
                        // country.
                        return (throwable instanceof LocationNotEnabledException)
                                ? Observable.error(throwable)
                                : Observable.just("");
                    }
                })
                .flatMap(new Function<String, Observable<LobbyRegulationManager.Success>>() {
                    @Override
                    public Observable<LobbyRegulationManager.Success> apply(final String countryCode) {
                        // The code is stored before any check, so a blocked or empty code is kept
                        // in the repository too.
                        repository.setCurrentCountryCode(countryCode);

                        // Checks run in order: the client list first, then the empty-code cases,
                        // then the config lists for everything else. An empty code fails as
                        // unknown when the location check type is 0 and passes when it is 1. With
                        // any other type it falls through to checkCountryCode. An empty code is
                        // refused earlier when the client list is active, because "" is never in
                        // that array.
                        return !checkCountryOnClient(countryCode)
                                ? Observable.error(new LobbyRegulationManager.BlockedCountryException())
                                : TextUtils.isEmpty(countryCode) && repository.getRegulationConfig().getLocationCheckType() == 0
                                ? Observable.error(new UnknownCountryException())
                                : TextUtils.isEmpty(countryCode) && repository.getRegulationConfig().getLocationCheckType() == 1
                                ? Observable.just(new LobbyRegulationManager.Success())
                                : checkCountryCode(countryCode)
                                ? Observable.just(new LobbyRegulationManager.Success())
                                : Observable.error(new LobbyRegulationManager.BlockedCountryException());
                    }
                });
    }

    /**
     * A non-empty white list wins: only listed codes pass and the black list is ignored. With an
     * empty white list, black-listed codes fail and all others pass; with both lists empty, every
     * code passes. For example, white list [IT] and code FR gives false. Matching uses
     * List.contains, so it is exact and case-sensitive.
     */
    private boolean checkCountryCode(String countryCode) {
        boolean result = true;
        List<String> whiteList = repository.getRegulationConfig().getCountryCodesWhiteList();
        List<String> blackList = repository.getRegulationConfig().getCountryCodesBlackList();
        if (!whiteList.isEmpty()) {
            result = whiteList.contains(countryCode);
        } else if (!blackList.isEmpty() && blackList.contains(countryCode)) {
            result = false;
        }
        return result;
    }

    /**
     * Active only when the check_country_on_client flag is true and the allowed array is not
     * empty; otherwise every code passes. The code is upper-cased before lookup, so lower-case
     * array entries never match.
     */
    private boolean checkCountryOnClient(String countryCode) {
        boolean result = true;
        if (context.getResources().getBoolean(R.bool.check_country_on_client)) {
            String[] googlePlayAllowedCountries = context.getResources().getStringArray(R.array.google_play_allowed_countries);
            if (googlePlayAllowedCountries.length != 0) {
                List<String> allowedCountries = Arrays.asList(googlePlayAllowedCountries);
                result = allowedCountries.contains(countryCode.toUpperCase());
            }
        }

        return result;
    }

    @Override
    public void onLogout() {
        gameTypes.clear();
    }

    @Override
    public boolean gameAvailableInBonusMode(String gameId) {
        // An empty map allows every game, so no game is restricted before the first notification
        // or after logout. Otherwise a game missing from the map gets null and is refused.
        return gameTypes.isEmpty() || BONUS_GAME_TYPE.equalsIgnoreCase(gameTypes.get(gameId));
    }

    @Override
    public void subscribe(NCNetworkManager networkManager) {
        // Each notification replaces the whole map; stream errors are only logged with the
        // enhanced stack trace.
        networkManager.registerEventHandler(ItlayFunBonusGameListNotification.class)
                .map(new Function<ItlayFunBonusGameListNotification, ItalyFunBonusGameListInfo>() {
                    @Override
                    public ItalyFunBonusGameListInfo apply(ItlayFunBonusGameListNotification itlayFunBonusGameListNotification) {
                        return itlayFunBonusGameListNotification.getData();
                    }
                })
                .subscribe(new Consumer<ItalyFunBonusGameListInfo>() {
                    @Override
                    public void accept(ItalyFunBonusGameListInfo listInfo) {
                        // The map is cleared before the size check, so an odd-length list leaves
                        // it empty, and gameAvailableInBonusMode then allows every game.
                        gameTypes.clear();
                        ArrayList<String> params = listInfo.getParams();
                        // Just in case, skip this whole list if number of elements is odd - it doesn't
                        // make sense otherwise.

                        if (params.size() % 2 != 1) {
                            // params alternates id and type: [g1, 2, g2, 1] maps g1 to 2 and g2 to
                            // 1, so only g1 passes the bonus check. A repeated id keeps its last
                            // type.
                            for (int i = 0; i < (params.size() - 1); i += 2) {
                                String gameId = params.get(i);
                                String gameType = params.get(i + 1);
                                gameTypes.put(gameId, gameType);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable th) {
                        Logger.e(RxJava2Debug.getEnhancedStackTrace(th));
                    }
                });
    }
}
