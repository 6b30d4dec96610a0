/*
 * Keeps favorite games in a local repository and mirrors changes to the server through the network
 * favorites service. Each add or remove sends an analytics event, records an action in the
 * repository and sends the resulting game ids in one change request; a successful request deletes
 * those actions. On each login the server list is fetched and merged into the repository, and the
 * stored adds and removes are sent as two requests. Requests are Singles that register reply
 * handlers on the current network manager before sending, and change replies are matched to
 * requests by order through takenChangeReply.
 */
package com.bralevo.middle.favorites;

import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.core.messages.api.ResponseMessage;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.games.GamesRepository;
import com.bralevo.middle.model.favorites.FavoriteAction;
import com.bralevo.middle.model.favorites.GameRecord;
import com.bralevo.middle.network.Network;
import com.bralevo.middle.userservice.LoginEvent;
import com.bralevo.middle.userservice.LoginState;
import com.bralevo.middle.userservice.UserService;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.GameInfo;
import com.bralevo.unified.commons.model.LobbyGameInfo;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.network.favorites.api.IFavoritesService;
import com.bralevo.unified.network.types.favorites.ChangePlayerFavoritesErrorResponse;
import com.bralevo.unified.network.types.favorites.ChangePlayerFavoritesResponse;
import com.bralevo.unified.network.types.favorites.GetPlayerFavoritesErrorResponse;
import com.bralevo.unified.network.types.favorites.GetPlayerFavoritesInfo;
import com.bralevo.unified.network.types.favorites.GetPlayerFavoritesResponse;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesImpl implements Favorites {

    /**
     * The single entry in the list sent with every getPlayerFavorites request.
     */
    private static final String REQUESTED_FAVORITES = "games";
    private static final String LOG_TAG = FavoritesImpl.class.getSimpleName();

    private Network network;
    private UserService userService;
    /**
     * Created from the first network manager a request finds, then reused by both request methods.
     */
    private IFavoritesService favoritesService;
    private GamesRepository gamesRepository;
    private final Analytics analytics;
    /**
     * The last change reply that a request took. The gateway answers change requests in order and
     * its replies name no request, so every waiting request's handler sees each reply and only the
     * earliest waiting one takes it.
     */
    private ResponseMessage takenChangeReply;

    public FavoritesImpl(final Network network, final UserService userService, GamesRepository gamesRepository, Analytics analytics) {
        this.network = network;
        this.userService = userService;
        this.gamesRepository = gamesRepository;
        this.analytics = analytics;

        // Every LoggedIn event fetches the server list. The fetch error is turned into an empty
        // stream, so a failed fetch only skips that login's merge; without this, the error would
        // end the subscription and later logins would be ignored.
        this.userService.getLoginEventObservable()
                .filter(loginEventFilter(LoginState.LoggedIn))
                .flatMap(new Function<LoginEvent, Observable<List<String>>>() {
                    @Override
                    public Observable<List<String>> apply(LoginEvent loginEvent) {
                        return getPlayerFavorites().toObservable()
                                .onErrorResumeNext(Observable.<List<String>>empty());
                    }
                })
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> games) {
                        handleRemoteFavorites(games);
                    }
                });
    }

    /**
     * Passes only events whose state is exactly the given one.
     */
    private Predicate<LoginEvent> loginEventFilter(final LoginState loginState) {
        return new Predicate<LoginEvent>() {
            @Override
            public boolean test(LoginEvent loginEvent) {
                return loginEvent.loginState == loginState;
            }
        };
    }

    @Override
    public void addFavorite(final GameInfo gameInfo) {
        // The analytics event goes out before the repository change and the request, whether or
        // not those succeed.
        analytics.sendEvent(Events.just("game_add_to_favorites").withPlaceholder("{gameId}", gameInfo.getId()));
        addFavoriteAction(gameInfo.getId(), true);
    }

    @Override
    public void removeFavorite(final GameInfo gameInfo) {
        analytics.sendEvent(Events.just("game_removed_from_favorites").withPlaceholder("{gameId}", gameInfo.getId()));
        addFavoriteAction(gameInfo.getId(), false);
    }

    private void addFavoriteAction(final String gameId, final boolean isFavorite) {
        // The repository records the action; the actions it returns are sent as one request, with
        // the add or remove string chosen by isFavorite.
        final Observable<FavoriteAction> actions = gamesRepository.addFavoriteAction(gameId, isFavorite);
        changePlayerFavoritesFromActions(actions, isFavorite ? ADD_ACTION : REMOVE_ACTION);
    }

    @Override
    public boolean isFavorite(final GameInfo gameInfo) {
        return gamesRepository.isFavorite(gameInfo.getId());
    }

    @Override
    public Observable<List<LobbyGameInfo>> getFavorites() {
        // Each emitted record list becomes a list of lobby games in the same order, skipping ids
        // with no lobby game: records for a, b and c, with no lobby entry for b, give [a, c].
        return gamesRepository.getFavorites()
                .flatMap(new Function<List<GameRecord>, Observable<List<LobbyGameInfo>>>() {
                    @Override
                    public Observable<List<LobbyGameInfo>> apply(List<GameRecord> gameRecords) {
                        final List<LobbyGameInfo> games = new ArrayList<>();
                        for (GameRecord gameRecord : gameRecords) {
                            final String gameId = gameRecord.getGameId();
                            final LobbyGameInfo gameInfo = gamesRepository.getLobbyGame(gameId);
                            if (gameInfo != null) {
                                games.add(gameInfo);
                            }
                        }

                        return Observable.just(games);
                    }
                });
    }

    private void handleRemoteFavorites(final List<String> games) {
        // The merge runs without waiting here, and its result is not observed.
        gamesRepository.mergeWithFavoritesFromServer(games)
                .subscribe();
        sendFavoriteActions();
    }

    /**
     * Reads the stored actions twice and sends adds and removes as separate requests, one per
     * action string. A side with no actions needs no network call, because changePlayerFavorites
     * succeeds at once on an empty list.
     */
    private void sendFavoriteActions() {
        final Observable<FavoriteAction> addActionsObservable = gamesRepository.getFavoriteActions()
                .filter(new Predicate<FavoriteAction>() {
                    @Override
                    public boolean test(FavoriteAction favoriteAction) {
                        return favoriteAction.isFavorite();
                    }
                });
        changePlayerFavoritesFromActions(addActionsObservable, ADD_ACTION);

        final Observable<FavoriteAction> removeActionsObservable = gamesRepository.getFavoriteActions()
                .filter(new Predicate<FavoriteAction>() {
                    @Override
                    public boolean test(FavoriteAction favoriteAction) {
                        return !favoriteAction.isFavorite();
                    }
                });
        changePlayerFavoritesFromActions(removeActionsObservable, REMOVE_ACTION);
    }

    /**
     * Once the action stream completes, its game ids are collected into one list and sent in one
     * request. On success the actions for those ids are deleted; on error nothing is deleted here,
     * so they remain for the sendFavoriteActions that follows a later login.
     */
    private void changePlayerFavoritesFromActions(final Observable<FavoriteAction> actions, final String action) {
        actions.map(new Function<FavoriteAction, String>() {
            @Override
            public String apply(FavoriteAction favoriteAction) {
                return favoriteAction.getGameId();
            }
        })
                .toList()
                .flatMap(new Function<List<String>, Single<List<String>>>() {
                    @Override
                    public Single<List<String>> apply(List<String> games) {
                        return changePlayerFavorites(games, action);
                    }
                })
                .subscribe(new SingleObserver<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<String> games) {
                        gamesRepository.removeFavoriteActions(games)
                                .subscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                });
    }

    private Single<List<String>> getPlayerFavorites() {
        // The login check runs when this method is called, not when the Single is subscribed.
        if (!userService.getUserState().isLoggedIn) {
            return Single.error(new FavoritesException(Error.USER_IS_NOT_LOGGED_IN));
        }

        Logger.v(LOG_TAG, "getPlayerFavorites");
        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(final SingleEmitter<List<String>> subscriber) {
                // The network manager is read at subscription; with none, the Single fails with
                // NO_CONNECTION and nothing is sent.
                final NCNetworkManager networkManager = network.getNetworkManager();
                if (networkManager == null) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new FavoritesException(Error.NO_CONNECTION));
                    }
                    return;
                }

                if (favoritesService == null) {
                    favoritesService = networkManager.getServiceImplementation(IFavoritesService.class);
                }


                final IEventHandler<GetPlayerFavoritesResponse> getPlayerFavoritesHandler = new IEventHandler<GetPlayerFavoritesResponse>() {
                    @Override
                    public void onEvent(final GetPlayerFavoritesResponse responseMessage) {
                        // Whichever reply type arrives first clears the handlers for both types,
                        // so the other handler is not left registered for later replies.
                        networkManager.clearMessageHandlers(GetPlayerFavoritesResponse.class);
                        networkManager.clearMessageHandlers(GetPlayerFavoritesErrorResponse.class);

                        Logger.v(LOG_TAG, "GetPlayerFavoritesResponse " + ((GetPlayerFavoritesInfo) responseMessage.getData()).getFavoriteGames());

                        if (!subscriber.isDisposed()) {
                            subscriber.onSuccess(((GetPlayerFavoritesInfo) responseMessage.getData()).getFavoriteGames());
                        }
                    }
                };

                final IEventHandler<GetPlayerFavoritesErrorResponse> getPlayerFavoritesErrorHandler = new IEventHandler<GetPlayerFavoritesErrorResponse>() {
                    @Override
                    public void onEvent(final GetPlayerFavoritesErrorResponse responseMessage) {
                        networkManager.clearMessageHandlers(GetPlayerFavoritesResponse.class);
                        networkManager.clearMessageHandlers(GetPlayerFavoritesErrorResponse.class);

                        Logger.v(LOG_TAG, "GetPlayerFavoritesResponse " + responseMessage.getData().getErrorMessage());

                        if (!subscriber.isDisposed()) {
                            subscriber.onError(new FavoritesException(Error.UMS_ERROR));
                        }
                    }
                };

                networkManager.registerEventHandler(getPlayerFavoritesHandler, GetPlayerFavoritesResponse.class);
                networkManager.registerEventHandler(getPlayerFavoritesErrorHandler, GetPlayerFavoritesErrorResponse.class);

                // The handlers are registered before the request goes out, so a fast reply still
                // finds them.
                favoritesService.getPlayerFavorites(Collections.singletonList(REQUESTED_FAVORITES));
            }
        });
    }

    private Single<List<String>> changePlayerFavorites(final List<String> games, final String action) {
        // An empty list succeeds at once with no request, even when logged out or offline.
        if (games.isEmpty()) {
            return Single.just(games);
        }

        if (!userService.getUserState().isLoggedIn) {
            return Single.error(new FavoritesException(Error.USER_IS_NOT_LOGGED_IN));
        }

        return Single.create(new SingleOnSubscribe<List<String>>() {
            @Override
            public void subscribe(final SingleEmitter<List<String>> subscriber) {
                final NCNetworkManager networkManager = network.getNetworkManager();
                if (networkManager == null) {
                    if (!subscriber.isDisposed()) {
                        subscriber.onError(new FavoritesException(Error.NO_CONNECTION));
                    }
                    return;
                }

                if (favoritesService == null) {
                    favoritesService = networkManager.getServiceImplementation(IFavoritesService.class);
                }

                final IEventHandler<ChangePlayerFavoritesResponse> changePlayerFavoritesHandler = new IEventHandler<ChangePlayerFavoritesResponse>() {
                    @Override
                    public void onEvent(final ChangePlayerFavoritesResponse responseMessage) {
                        // Example with requests A and B waiting, A's handlers registered first:
                        // the first reply reaches A's handler, which takes it and succeeds. If B's
                        // handler is then called with that same reply, it matches takenChangeReply
                        // and is skipped, and B takes the second reply.
                        if (responseMessage == takenChangeReply) {
                            return;
                        }
                        takenChangeReply = responseMessage;

                        Logger.v(LOG_TAG, "ChangePlayerFavoritesResponse " + responseMessage.getData().getStatus());

                        if (!subscriber.isDisposed()) {
                            // Emits the ids that were sent rather than server data, so the caller
                            // deletes exactly the actions in this request.
                            subscriber.onSuccess(games);
                        }
                    }
                };

                final IEventHandler<ChangePlayerFavoritesErrorResponse> changePlayerFavoritesErrorHandler = new IEventHandler<ChangePlayerFavoritesErrorResponse>() {
                    @Override
                    public void onEvent(final ChangePlayerFavoritesErrorResponse responseMessage) {
                        if (responseMessage == takenChangeReply) {
                            return;
                        }
                        takenChangeReply = responseMessage;

                        Logger.v(LOG_TAG, "ChangePlayerFavoritesErrorResponse " + responseMessage.getData().getErrorMessage());

                        if (!subscriber.isDisposed()) {
                            // The server's error text is only logged; the subscriber gets a plain
                            // UMS_ERROR.
                            subscriber.onError(new FavoritesException(Error.UMS_ERROR));
                        }
                    }
                };

                networkManager.registerEventHandler(changePlayerFavoritesHandler, ChangePlayerFavoritesResponse.class);
                networkManager.registerEventHandler(changePlayerFavoritesErrorHandler, ChangePlayerFavoritesErrorResponse.class);
                // When this request ends or is disposed only its own handlers go, so an
                // overlapping request still gets its reply.
                subscriber.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        networkManager.removeHandler(changePlayerFavoritesHandler, ChangePlayerFavoritesResponse.class);
                        networkManager.removeHandler(changePlayerFavoritesErrorHandler, ChangePlayerFavoritesErrorResponse.class);
                    }
                });

                // Sent only after the handlers and the cancellable are in place, so any reply
                // finds this request's handlers registered.
                favoritesService.changePlayerFavorites(action, games);
            }
        });
    }

}
