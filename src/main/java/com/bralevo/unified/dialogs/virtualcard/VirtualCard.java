/*
 * Loads a player's virtual card, meaning their name, sex and a QR code image fetched for their
 * active ID token. getVirtualCardData wraps the UMS player-info call with RxBridge and flat-maps
 * the result into downloadQrCode. downloadQrCode defers the blocking download to the io scheduler
 * and delivers the result on the Android main thread. A null player info or an empty active ID
 * token ends the stream with an EmptyAccessIdToken error instead of a value.
 */
package com.bralevo.unified.dialogs.virtualcard;

import android.text.TextUtils;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.downloadmanager.DownloadBytesItem;
import com.bralevo.middle.ums.message.data.GetPlayerInfoData;
import com.bralevo.unified.commons.utils.rx.RxBridge;

import java.util.concurrent.Callable;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class VirtualCard {

    /**
     * Key into the repository's URL config; its value is a format pattern filled in by
     * downloadQrCode.
     */
    private static final String KEY_QR_CODE_SERVICE_URL = "qr_code_service";

    public Single<VirtualCardData> getVirtualCardData(final MiddleLayer middleLayer) {
        return RxBridge.create(middleLayer.getUmsService().getPlayerInfo())
                .flatMap(new Func1<GetPlayerInfoData, Single<VirtualCardData>>() {
                    @Override
                    public Single<VirtualCardData> call(GetPlayerInfoData getPlayerInfoData) {
                        // A missing player info becomes an error observed on the main thread,
                        // matching where downloadQrCode delivers, so subscribers see both outcomes
                        // on one thread.
                        if (getPlayerInfoData == null) {
                            return Single.<VirtualCardData>error(new EmptyAccessIdToken())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }

                        return downloadQrCode(middleLayer, getPlayerInfoData);
                    }
                });
    }

    private Single<VirtualCardData> downloadQrCode(final MiddleLayer middleLayer, final GetPlayerInfoData getPlayerInfoData) {
        // The deferred body runs only on subscription, on the io thread, so the blocking download
        // stays off the main thread; anything it throws, including EmptyAccessIdToken, becomes the
        // Single's error.
        return Single.defer(new Callable<Single<VirtualCardData>>() {
            @Override
            public Single<VirtualCardData> call() throws Exception {
                String activeIDToken = getPlayerInfoData.activeIdToken;

                if (TextUtils.isEmpty(activeIDToken)) {
                    throw new EmptyAccessIdToken();
                }

                // The pattern receives three arguments in order: token, first name, last name; a
                // pattern with three %s slots gets them in exactly that order.
                String urlPattern = middleLayer.getRepository().getUrlsConfig().get(KEY_QR_CODE_SERVICE_URL);

                DownloadBytesItem downloadBytesItem = new DownloadBytesItem(
                        String.format(urlPattern,
                                activeIDToken,
                                getPlayerInfoData.firstName,
                                getPlayerInfoData.lastName),
                        middleLayer.getOkHttpClient()
                );

                // Blocks until the whole body is read; a failure here ends the Single with an
                // error.
                byte[] qrCodeBytes = downloadBytesItem.download();

                return Single.just(
                        new VirtualCardData(
                                getPlayerInfoData.firstName,
                                getPlayerInfoData.lastName,
                                getPlayerInfoData.sex,
                                qrCodeBytes
                        )
                );
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
