/*
 * Stores and reads search history in the default Realm, one SearchGameRecord per game with the
 * date it was searched. Both methods defer their Realm work until subscription, run it on the io
 * scheduler, and open and close a Realm inside each call.
 */
package com.bralevo.middle.search;

import com.bralevo.middle.model.search.SearchGameRecord;
import com.bralevo.unified.commons.model.GameInfo;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;
import java.util.List;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class SearchHistoryDb {

    /**
     * Emits every record, newest lastSearchedDate first, as a list detached from Realm. No
     * observeOn is applied here, so the list arrives on the io thread.
     */
    public Single<List<SearchGameRecord>> getLastSearchedGames() {
        Single<List<SearchGameRecord>> single = Single.defer(new Func0<Single<List<SearchGameRecord>>>() {
            @Override
            public Single<List<SearchGameRecord>> call() {
                // RealmResults become invalid once their Realm is closed, so the records are
                // copied out as unmanaged objects before the instance is closed.
                Realm realm = Realm.getDefaultInstance();
                try {
                    RealmResults<SearchGameRecord> searchedGames = realm.where(SearchGameRecord.class)
                            .findAllSorted("lastSearchedDate", Sort.DESCENDING);

                    return Single.<List<SearchGameRecord>>just(realm.copyFromRealm(searchedGames));
                } finally {
                    realm.close();
                }
            }
        });
        return single.subscribeOn(Schedulers.io());
    }

    public Single<String> saveToHistory(final GameInfo gameInfo, final Date date) {
        Single<String> single = Single.defer(new Func0<Single<String>>() {
            @Override
            public Single<String> call() {
                Realm realm = Realm.getDefaultInstance();
                String gameId = gameInfo.getId();

                // The write must happen inside a transaction; if it throws, the transaction is
                // neither committed nor closed here.
                realm.beginTransaction();

                SearchGameRecord searchGameRecord = new SearchGameRecord(gameId, date);
                // An existing record with the same primary key is updated rather than added again.
                realm.copyToRealmOrUpdate(searchGameRecord);

                realm.commitTransaction();

                realm.close();
                return Single.just("");
            }
        });
        // Completion is delivered on the Android main thread.
        return single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
