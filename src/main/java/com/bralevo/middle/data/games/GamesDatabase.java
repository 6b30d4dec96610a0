/*
 * Keeps per-game favorite flags, last-played dates and bets-per-line values in the default Realm
 * and exposes them as RxJava streams. Toggling a favorite writes both a GameRecord and a
 * FavoriteAction that marks the game as changed locally. mergeWithFavoritesFromServer applies
 * server state only to games without such an action, and removeFavoriteActions clears those marks.
 * A listener started by the constructor keeps a live query of favorite records. It mirrors that
 * query into favoritesSet for isFavorite and pushes each result into a BehaviorSubject that
 * getFavorites exposes.
 */
package com.bralevo.middle.data.games;

import android.text.TextUtils;

import com.bralevo.middle.model.favorites.FavoriteAction;
import com.bralevo.middle.model.favorites.GameRecord;
import com.bralevo.unified.commons.model.GameInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class GamesDatabase {

    /**
     * A long[] is stored as one string, so {10, 20, 50} is saved as "10,20,50" and split back on
     * read.
     */
    private static final String BET_PER_LINE_SEPARATOR = ",";

    /**
     * Holds the latest favorites list, so a new subscriber to getFavorites gets the current
     * favorites at once instead of waiting for the next change.
     */
    private BehaviorSubject<List<GameRecord>> favoritesChangeSubject = BehaviorSubject.create();

    /**
     * Holds the ids of favorite games, rebuilt on every change notification. Until the first query
     * result arrives it is empty and isFavorite returns false for every game.
     */
    private Set<String> favoritesSet = new HashSet<>();


    /**
     * Listener setup is scheduled on the main thread, so the favorites set and subject are filled
     * after construction returns, not during it.
     */
    GamesDatabase() {
        addInternalFavoritesListener();
    }

    Observable<FavoriteAction> addFavoriteAction(String gameId, boolean isFavorite) {
        // Deferring means the Realm write runs when subscribed, on an io thread, and runs again
        // for each new subscription.
        return Observable.defer(new Callable<Observable<FavoriteAction>>() {
            @Override
            public Observable<FavoriteAction> call() {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // The action and the record are saved in one transaction, so the favorite flag and
                // the local-change marker are committed together.
                FavoriteAction action = new FavoriteAction(gameId, isFavorite);

                GameRecord record = realm.where(GameRecord.class).equalTo("gameId", gameId).findFirst();

                if (record == null) {
                    record = new GameRecord(gameId, isFavorite);
                } else {
                    record.setFavorite(isFavorite);
                }

                // The favorites query sorts by this date in descending order, so the most recently
                // toggled game comes first.
                record.setFavoritesChangeDate(System.currentTimeMillis());
                realm.copyToRealmOrUpdate(action);
                realm.copyToRealmOrUpdate(record);
                realm.commitTransaction();
                realm.close();
                return Observable.just(action);
            }
        }).subscribeOn(Schedulers.io());
    }

    Completable removeFavoriteActions(final List<String> games) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                // Match an action for any of the given games
                RealmQuery<FavoriteAction> query = realm.where(FavoriteAction.class);
                // Chains the conditions with OR, so games [a, b] become
                // equalTo(a).or().equalTo(b). The first flag keeps or() from being placed before
                // the first condition. An empty list adds no condition, so the query matches every
                // FavoriteAction.
                boolean first = true;
                for (String gamesId : games) {
                    if (!first) {
                        query = query.or();
                    }
                    query = query.equalTo("gameId", gamesId);
                    first = false;
                }

                query.findAll().deleteAllFromRealm();

                realm.commitTransaction();
                realm.close();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * BUFFER queues emissions instead of dropping them while the main thread is busy. Every
     * emission is then delivered on the main thread.
     */
    Observable<List<GameRecord>> getFavorites() {
        return favoritesChangeSubject
                .toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable();
    }

    Completable mergeWithFavoritesFromServer(final List<String> games) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                Realm realm = Realm.getDefaultInstance();
                // Each local record's id is removed from this copy as it is visited. What remains
                // afterwards are server favorites that have no local record.
                HashSet<String> gamesSet = new HashSet<>(games);
                realm.beginTransaction();

                List<GameRecord> records = new ArrayList<>();
                // The records are copied into an ArrayList so new records can be appended and the
                // whole list saved with one copyToRealmOrUpdate.
                records.addAll(realm.where(GameRecord.class).findAll());

                for (GameRecord record : records) {
                    String gameId = record.getGameId();
                    FavoriteAction action = realm.where(FavoriteAction.class).equalTo("gameId", gameId).findFirst();
                    if (action == null) {
                        // No action was performed locally so we can simply take the state from the server
                        boolean serverFavorite = gamesSet.contains(gameId);
                        // The record is touched only when the states differ, so unchanged
                        // favorites keep their old change date and their place in the sort. For
                        // example, local favorite true, the id absent from the server list and no
                        // action gives false and a fresh date.
                        if (record.isFavorite() != serverFavorite) {
                            record.setFavorite(serverFavorite);
                            record.setFavoritesChangeDate(System.currentTimeMillis());
                        }
                    }
                    // The id is removed even when a local action exists, so the second loop never
                    // recreates a record that already exists locally.
                    gamesSet.remove(gameId);
                }

                // Create new GameRecords for games that are in favorites on the server
                // and are absent locally
                for (String gameId : gamesSet) {
                    FavoriteAction action = realm.where(FavoriteAction.class).equalTo("gameId", gameId).findFirst();
                    // A server favorite with a pending local action is left as it is, so the local
                    // choice is not overridden.
                    if (action == null) {
                        GameRecord record = new GameRecord(gameId, true);
                        record.setFavoritesChangeDate(System.currentTimeMillis());
                        records.add(record);
                    }
                }

                realm.copyToRealmOrUpdate(records);
                realm.commitTransaction();
                realm.close();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Reads the in-memory set and never queries Realm, so the answer reflects the most recent
     * change notification only.
     */
    boolean isFavorite(String gameId) {
        return favoritesSet.contains(gameId);
    }

    Observable<FavoriteAction> getFavoriteActions() {
        return Observable.defer(new Callable<Observable<FavoriteAction>>() {
            @Override
            public Observable<FavoriteAction> call() {
                Realm realm = Realm.getDefaultInstance();
                // copyFromRealm detaches the objects, so they can still be read after the Realm is
                // closed.
                List<FavoriteAction> action = realm.copyFromRealm(realm.where(FavoriteAction.class).findAll());
                realm.close();
                return Observable.fromIterable(action);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * The work is subscribed on the main thread, and the list is built from the Realm query
     * results.
     */
    Single<List<GameRecord>> getRecentlyPlayed() {
        return Single.defer(new Callable<Single<List<GameRecord>>>() {
            @Override
            public Single<List<GameRecord>> call() {
                return Observable.fromIterable(getRecentlyPlayedRecords()).toList();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private RealmResults<GameRecord> getRecentlyPlayedRecords() {
        Realm realm = Realm.getDefaultInstance();
        // Keeps only records with a lastPlayedDate above zero, newest first.
        RealmResults<GameRecord> records = realm.where(GameRecord.class)
                .greaterThan("lastPlayedDate", 0)
                .findAllSorted("lastPlayedDate", Sort.DESCENDING);
        realm.close();
        return records;
    }

    Completable saveLastPlayedDate(final GameInfo gameInfo, final long date) {
        return Completable.defer(() -> Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        Realm realm = Realm.getDefaultInstance();
                        // The lookup runs before the transaction starts. A managed object found
                        // here is then changed inside the transaction.
                        GameRecord gameRecord = realm.where(GameRecord.class).equalTo("gameId", gameInfo.getId()).findFirst();
                        realm.beginTransaction();
                        // An unknown game gets a new, non-favorite record. An existing record
                        // keeps its favorite flag.
                        if (gameRecord == null) {
                            gameRecord = new GameRecord(gameInfo.getId(), false);
                        }
                        gameRecord.setLastPlayedDate(date);
                        realm.copyToRealmOrUpdate(gameRecord);
                        realm.commitTransaction();
                        realm.close();
                    }
                })
        ).subscribeOn(AndroidSchedulers.mainThread());
    }

    Single<long[]> getBetsPerLine(final String gameId) {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                Realm realm = Realm.getDefaultInstance();
                GameRecord gameRecord = realm.where(GameRecord.class).equalTo("gameId", gameId).findFirst();
                // A missing record gives the same empty string as a record with no saved values.
                String betsPerLine = gameRecord == null ? "" : gameRecord.getBetsPerLine();
                realm.close();
                return betsPerLine;
            }

        }).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) throws Exception {
                // Empty strings are dropped, leaving the Maybe empty. toSingle() then fails with
                // NoSuchElementException rather than emitting an empty array.
                return !TextUtils.isEmpty(s);
            }
        }).map(new Function<String, long[]>() {
            @Override
            public long[] apply(String betsPerLine) {
                // "10,20,50" splits into three parts and becomes [10, 20, 50]. A part that is not
                // a number throws NumberFormatException, which reaches the subscriber as an error.
                String[] betPerLineStrings = betsPerLine.split(BET_PER_LINE_SEPARATOR);
                long[] betPerLineLongs = new long[betPerLineStrings.length];
                for (int i = 0; i < betPerLineStrings.length; i++) {
                    betPerLineLongs[i] = Long.parseLong(betPerLineStrings[i]);
                }
                return betPerLineLongs;
            }
        }).toSingle().subscribeOn(AndroidSchedulers.mainThread());
    }

    Completable saveBetsPerLine(final String gameId, final long[] betsPerLine) {
        return Completable.fromAction(new Action() {
            @Override
            public void run() {
                Realm realm = Realm.getDefaultInstance();
                GameRecord gameRecord = realm.where(GameRecord.class).equalTo("gameId", gameId).findFirst();
                realm.beginTransaction();

                if (gameRecord == null) {
                    gameRecord = new GameRecord(gameId, false);
                }

                String betsPerLineString = null;

                // A null or empty array leaves the string null, which clears any saved value.
                if (betsPerLine != null && betsPerLine.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    // A separator follows every element except the last, so [10, 20, 50] becomes
                    // "10,20,50".
                    for (int i = 0; i < betsPerLine.length - 1; i++) {
                        builder.append(betsPerLine[i]).append(BET_PER_LINE_SEPARATOR);
                    }
                    builder.append(betsPerLine[betsPerLine.length - 1]);
                    betsPerLineString = builder.toString();
                }

                gameRecord.setBetsPerLine(betsPerLineString);

                realm.copyToRealmOrUpdate(gameRecord);

                realm.commitTransaction();
                realm.close();
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private void addInternalFavoritesListener() {
        Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // This Realm stays open so the change listener on favoriteRecords keeps receiving
                // updates.
                final Realm realm = Realm.getDefaultInstance();

                // Live query of favorite records, most recently toggled first.
                final RealmResults<GameRecord> favoriteRecords = realm.where(GameRecord.class)
                        .equalTo("isFavorite", true)
                        .findAllSorted("favoritesChangeDate", Sort.DESCENDING);

                updateFavoritesSet(favoriteRecords);
                // The live RealmResults is pushed, not a copy, so subscribers read Realm-managed
                // data.
                favoritesChangeSubject.onNext(favoriteRecords);

                favoriteRecords.addChangeListener(new RealmChangeListener<RealmResults<GameRecord>>() {
                    @Override
                    public void onChange(RealmResults<GameRecord> results) {
                        updateFavoritesSet(results);
                        favoritesChangeSubject.onNext(results);
                    }
                });

                // The value is discarded; any non-null value serves.
                return "";
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    private void updateFavoritesSet(RealmResults<GameRecord> favoriteRecords) {
        // Clearing before refilling makes unfavorited games drop out of the set.
        favoritesSet.clear();
        for (GameRecord record : favoriteRecords) {
            favoritesSet.add(record.getGameId());
        }
    }

}
