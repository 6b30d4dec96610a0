/*
 * Resolves the game codes attached to a bonus. The dialog id string is split on pipes, and its
 * second segment is taken as the remote bonus id. UmsService is asked for that bonus's details,
 * and the game codes of the FSB, GCB and GSB parts are concatenated into one list emitted by a
 * Single.
 */
package com.bralevo.middle.bonusdetails;

import android.text.TextUtils;

import com.bralevo.casino.common.types.game.response.BonusDataFSB;
import com.bralevo.casino.common.types.game.response.BonusDataGCB;
import com.bralevo.casino.common.types.game.response.BonusDataGSB;
import com.bralevo.casino.common.types.game.response.BonusDetailsInfo;
import com.bralevo.casino.gateway.game.messages.BonusDetailResponse;
import com.bralevo.middle.ums.UmsService;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 *Provides data related to bonus details
 */
public class BonusDetailsManager{

    private UmsService umsService;

    /**
     * Remote id in dialog data string is followed by other values, so position must be 1 after split by
     * SPLIT_DIALOG_ID
     */
    private static final int REMOTE_ID_POSITION = 1;
    /**
     * Without the escape, split would cut between every character instead.
     */
    private static final String SPLIT_DIALOG_ID = "\\|"; //pipe escaped for regex

    public BonusDetailsManager(UmsService umsService) {
        this.umsService = umsService;
    }

    /**
     * Combines all fields connected to game codes(fsb, gcb,gsb) to the list
     *
     * @param dialogId dialog id
     * @return bonus details
     */
    public Single<List<String>> requestBonusDetailsGameCodes(final String dialogId) {
        Single<List<String>> observable;

        // A null or empty id fails the Single with an error rather than producing an empty list.
        if (TextUtils.isEmpty(dialogId)) {
            observable = Single.error(new Exception("Invalid bonus remote id"));
        } else {
            String[] splitData = dialogId.split(SPLIT_DIALOG_ID);
            // Too few segments yields an empty list without any request. Example: "x|42|y" gives
            // id "42". "x|" gives one segment, because split drops trailing empty strings. "x||y"
            // passes an empty id on to the request.
            if (splitData.length <= REMOTE_ID_POSITION) {
                observable = Single.just(new ArrayList<String>());
            } else {
                String remoteBonusId = splitData[REMOTE_ID_POSITION];
                observable = umsService
                        .requestBonusDetails(remoteBonusId)
                        .flatMap(new Function<BonusDetailResponse, Single<List<String>>>() {
                            @Override
                            public Single<List<String>> apply(BonusDetailResponse detailResponse) {
                                Single<List<String>> single;
                                // A missing response or missing data maps to an empty list rather
                                // than an error, so callers see the same result as when no codes
                                // exist.
                                if (detailResponse == null || detailResponse.getData() == null) {
                                    single = Single.just(new ArrayList<String>());
                                } else {
                                    BonusDetailsInfo bonusInfo = detailResponse.getData();
                                    // Codes are appended in FSB, GCB, GSB order. Duplicates across
                                    // the three parts are kept, and absent or empty parts add
                                    // nothing.
                                    List<String> gameCodesList = new ArrayList<>();

                                    BonusDataFSB dataFSB = bonusInfo.getFsbBonusSpecificInfo();
                                    if (dataFSB != null) {
                                        if (dataFSB.getGameCodes() != null && !dataFSB.getGameCodes().isEmpty()) {
                                            gameCodesList.addAll(dataFSB.getGameCodes());
                                        }
                                    }

                                    BonusDataGCB dataGCB = bonusInfo.getGcbBonusSpecificInfo();
                                    if (dataGCB != null) {
                                        if (dataGCB.getGameCodes() != null && !dataGCB.getGameCodes().isEmpty()) {
                                            gameCodesList.addAll(dataGCB.getGameCodes());
                                        }
                                    }

                                    BonusDataGSB dataGSB = bonusInfo.getGsbBonusSpecificInfo();
                                    if (dataGSB != null) {
                                        if (dataGSB.getGameCodes() != null && !dataGSB.getGameCodes().isEmpty()) {
                                            gameCodesList.addAll(dataGSB.getGameCodes());
                                        }
                                    }
                                    single = Single.just(gameCodesList);
                                }
                                return single;
                            }
                        });
            }
        }
        return observable;
    }

}
