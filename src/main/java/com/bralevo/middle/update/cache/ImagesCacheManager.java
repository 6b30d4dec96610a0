package com.bralevo.middle.update.cache;

import com.bralevo.middle.Lobby;
import com.bralevo.middle.geturls.GetUrls;
import com.bralevo.middle.settings.Settings;
import com.bralevo.unified.commons.UrlType;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * This class gets date from backends and if server tells to clear images cache, cache is cleared.
 * Backend returns date in "dd-MM-yyyy" format.
 */
public class ImagesCacheManager {
    /**
     * Server dates are parsed with this pattern, e.g. "05-03-2020"; any other layout fails to
     * parse and never triggers a clear.
     */
    private static final String CLEAR_CACHE_DATE_FORMAT = "dd-MM-yyyy";

    private final Settings settings;
    private final GetUrls getUrls;
    private final Lobby lobby;

    public ImagesCacheManager(Settings settings, GetUrls getUrls, Lobby lobby) {
        this.settings = settings;
        this.getUrls = getUrls;
        this.lobby = lobby;
    }

    /**
     * Wrapped in defer so the URL request and the settings read happen on each subscription, not
     * when this method is called.
     */
    public Completable clearCacheIfNeeded() {
        return Completable.defer(new Callable<CompletableSource>() {
            @Override
            public Completable call() throws Exception {
                return getUrls.getUrl(UrlType.CLEAR_CACHE_DATE).onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) {
                        // A failed request becomes an empty date, which does not parse, so the
                        // stream completes without clearing instead of erroring.
                        return "";
                    }
                }).flatMapCompletable(new Function<String, CompletableSource>() {
                    @Override
                    public Completable apply(String clearCacheDate) {
                        String lastClearCacheDate = settings.getCustomString("lastClearCacheDate");

                        boolean clearCache = needClearCache(clearCacheDate, lastClearCacheDate);

                        if (clearCache) {
                            // The server string is stored before clearing, so the same string
                            // never triggers a second clear, even if clearing throws.
                            settings.setCustomValue("lastClearCacheDate", clearCacheDate);

                            lobby.clearImagesCache();
                        }

                        return Completable.complete();

                    }
                });
            }
        });
    }

    /**
     * If date was already set to current value and cache has been cleared for that date, no need to do it again.
     * If given date is more than a day ahead, that's also ignored.
     * @param clearCacheDateString date sent from backend
     * @param lastClearCacheDateString last date images cache was cleared at
     * @return true if images cache should be cleared
     */
    private boolean needClearCache(String clearCacheDateString, String lastClearCacheDateString) {
        Date clearCacheDate = stringToDate(clearCacheDateString);

        Calendar calendar = Calendar.getInstance();
        // Parsed dates fall at local midnight, so with now at 10-03 15:00, "11-03" (00:00) is
        // before tomorrow and clears, while "12-03" does not.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date tomorrow = calendar.getTime();

        boolean isCurrentDateAfterClearDate = clearCacheDate != null && tomorrow.after(clearCacheDate);
        // Plain string comparison: "5-3-2020" and "05-03-2020" count as different dates.
        boolean wasCacheClearedForDate = lastClearCacheDateString != null && lastClearCacheDateString.equals(clearCacheDateString);

        return isCurrentDateAfterClearDate && !wasCacheClearedForDate;
    }

    private Date stringToDate(String stringDate) {
        Date date = null;

        if (stringDate != null) {
            // A new formatter per call keeps it unshared; SimpleDateFormat is not thread-safe.
            SimpleDateFormat sdf = new SimpleDateFormat(CLEAR_CACHE_DATE_FORMAT, Locale.getDefault());

            try {
                // On parse failure null is returned, which needClearCache treats as "do not
                // clear".
                date = sdf.parse(stringDate);
            } catch (ParseException e) {
            }
        }

        return date;
    }

}
