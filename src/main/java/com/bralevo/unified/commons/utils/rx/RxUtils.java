package com.bralevo.unified.commons.utils.rx;

import java.util.Arrays;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

/**
 * RxJava 2 combinations that the library has no typed operator for.
 */
public final class RxUtils {

    private RxUtils() {
    }

    /**
     * Zips eighteen singles: all are subscribed at once, and the zipper gets their values in
     * argument order once every one has succeeded. The first error ends the result.
     */
    @SuppressWarnings("unchecked")
    public static <T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, T17, T18, R> Single<R> zip(
            SingleSource<? extends T1> source1,
            SingleSource<? extends T2> source2,
            SingleSource<? extends T3> source3,
            SingleSource<? extends T4> source4,
            SingleSource<? extends T5> source5,
            SingleSource<? extends T6> source6,
            SingleSource<? extends T7> source7,
            SingleSource<? extends T8> source8,
            SingleSource<? extends T9> source9,
            SingleSource<? extends T10> source10,
            SingleSource<? extends T11> source11,
            SingleSource<? extends T12> source12,
            SingleSource<? extends T13> source13,
            SingleSource<? extends T14> source14,
            SingleSource<? extends T15> source15,
            SingleSource<? extends T16> source16,
            SingleSource<? extends T17> source17,
            SingleSource<? extends T18> source18,
            final Function18<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? super T6, ? super T7, ? super T8, ? super T9, ? super T10, ? super T11, ? super T12, ? super T13, ? super T14, ? super T15, ? super T16, ? super T17, ? super T18, ? extends R> zipper) {
        return Single.zip(Arrays.<SingleSource<?>>asList(source1, source2, source3, source4, source5, source6, source7, source8, source9, source10, source11, source12, source13, source14, source15, source16, source17, source18),
                values -> zipper.apply(
                        (T1) values[0],
                        (T2) values[1],
                        (T3) values[2],
                        (T4) values[3],
                        (T5) values[4],
                        (T6) values[5],
                        (T7) values[6],
                        (T8) values[7],
                        (T9) values[8],
                        (T10) values[9],
                        (T11) values[10],
                        (T12) values[11],
                        (T13) values[12],
                        (T14) values[13],
                        (T15) values[14],
                        (T16) values[15],
                        (T17) values[16],
                        (T18) values[17]));
    }

    /**
     * Emits the items of the source only after the completable has completed: the latest item
     * the source emitted before that moment first, then every later one. An error of either ends
     * the result.
     */
    public static <T> Observable<T> combineLatest(Completable completable, Observable<T> source) {
        return Observable.combineLatest(
                completable.andThen(Observable.just(Boolean.TRUE)),
                source,
                (completed, item) -> item);
    }

    public interface Function18<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, T11, T12, T13, T14, T15, T16, T17, T18, R> {

        R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7, T8 t8, T9 t9, T10 t10, T11 t11, T12 t12, T13 t13, T14 t14, T15 t15, T16 t16, T17 t17, T18 t18) throws Exception;
    }
}
