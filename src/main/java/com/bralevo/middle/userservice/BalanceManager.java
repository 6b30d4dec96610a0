/*
 * Keeps the user's per-type balances and a separate game balance in the repository's user info,
 * updates them from four kinds of network messages registered in subscribe, and publishes change
 * signals through two subjects that are observed on the Android main thread. Incoming amounts are
 * turned into cents and formatted with a format from the repository's currency config. When no
 * currency is given, the format for the current language is used instead. Only
 * casino_gaming_balance and types listed in the regulation config's balance map are stored. When
 * no user is logged in, onLogout clears the stored balances and seeds a fixed demo game balance.
 */
package com.bralevo.middle.userservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralevo.casino.common.types.game.common.response.PlayerGameSuitInfo;
import com.bralevo.casino.gateway.game.messages.common.PlayerGameSuitInfoResponse;
import com.bralevo.core.client.api.IEventHandler;
import com.bralevo.middle.analytics.Analytics;
import com.bralevo.middle.data.Repository;
import com.bralevo.middle.model.config.RegulationConfig;
import com.bralevo.system.common.types.api.security.authentication.GameDynamicBalanceChangeInfo;
import com.bralevo.system.common.types.galaxy.OGPMoneyInfo;
import com.bralevo.system.gateway.security.authentication.messages.GameDynamicBalanceChangeNotification;
import com.bralevo.ums.common.types.DynamicBalanceInfo;
import com.bralevo.ums.common.types.authentication.response.DynamicBalancesInfo;
import com.bralevo.ums.gateway.authentication.messages.UMSGW_DynamicBalancesNotification;
import com.bralevo.unified.commons.analytics.Events;
import com.bralevo.unified.commons.model.Balance;
import com.bralevo.unified.commons.model.BalanceInfo;
import com.bralevo.unified.commons.model.BalanceState;
import com.bralevo.unified.commons.model.CurrencyFormat;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.network.types.balance.BalanceChangeNotificationInfo;
import com.bralevo.unified.network.types.balance.BalanceModel;
import com.bralevo.unified.network.types.balance.NotifyBalanceChangeNotificationMessage;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceManager {

    /**
     * Game balance given to a logged-out user. It is stored as cents like every other game balance
     * value, so 100000 stands for 1000.00 units.
     */
    private static final long DEMO_BALANCE = 100000L;
    private Context context;
    private final Repository repository;
    private final Analytics analytics;
    private BalanceFormatter balanceFormatter;

    /**
     * Emits an empty string after each batch of per-type balance updates. The value carries no
     * data; the updated balances are read from the repository.
     */
    private final PublishSubject<String> balanceStatePublishSubject = PublishSubject.create();
    /**
     * Emits the currency and the cents amount each time the game balance is set, including when
     * the demo balance is set.
     */
    private final PublishSubject<BalanceState> gameBalanceStatePublishSubject = PublishSubject.create();

    /**
     * The formatter is built over the same repository this manager reads currency data from.
     */
    BalanceManager(Context context, Repository repository, Analytics analytics) {
        this.context = context;
        this.repository = repository;
        this.analytics = analytics;
        balanceFormatter = new BalanceFormatter(repository);
    }

    /**
     * Resets only when the repository already reports the user as logged out; a user who is still
     * logged in keeps the stored balances.
     */
    void onLogout(){
        if(!repository.getUserInfo().isLoggedIn()) {
            // set demo default balance and currency
            setDemoBalances();
        }
    }

    /**
     * BUFFER queues signals while the main thread is busy, so none are dropped between the subject
     * and its observers. The PublishSubject still delivers only to observers that are subscribed
     * when a signal is sent.
     */
    Observable<String> getBalanceStateObservable(){
        return balanceStatePublishSubject.toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread()).toObservable();
    }

    /**
     * Uses the same buffering and main-thread delivery as the balance-state stream, but for game
     * balance changes.
     */
    Observable<BalanceState> getGameBalanceStateObservable(){
        return gameBalanceStatePublishSubject.toFlowable(BackpressureStrategy.BUFFER)
                .observeOn(AndroidSchedulers.mainThread()).toObservable();
    }

    /**
     * Uses the currency most recently stored in the balance info. If that is empty, the private
     * overload falls back to the currency for the current language.
     */
    String formatMoney(long amount) {
        return formatMoney(amount, repository.getUserInfo().getBalanceInfo().getCurrencyId());
    }

    /**
     * Returns an empty string when no casino_gaming_balance is stored, for example before the
     * first notification or after the demo balances clear the map.
     */
    String getTotalBalance(){
        Balance balance = repository.getUserInfo().getBalanceInfo().getBalances().get("casino_gaming_balance");
        return balance != null ? balance.formattedValue : "";
    }

    /**
     * Follows the key order of the regulation config's map. Configured types with no stored
     * balance are skipped, and a missing config yields an empty list.
     */
    List<Balance> getSplitBalances(){
        List<Balance> balances = new ArrayList<>();
        Map<String, String> configBalances = getConfigBalances();
        if(configBalances != null) {
            for (String balanceType : configBalances.keySet()) {
                Balance balance = repository.getUserInfo().getBalanceInfo().getBalances().get(balanceType);
                if(balance != null){
                    balances.add(balance);
                }
            }
        }
        return balances;
    }

    /**
     * For an empty or null currencyId, takes the currency code from the format for the current
     * language, then looks up the format again by that code.
     */
    private String formatMoney(long amount, String currencyId) {
            String currencyCode = currencyId;
            if(TextUtils.isEmpty(currencyId)){
                currencyCode = repository.getCurrencyConfig().getFormatByLanguageCode(Utils.getLanguage(context, repository)).getCurrencyCode();
            }
            CurrencyFormat format = repository.getCurrencyConfig().getFormatByCurrencyCode(currencyCode);

        return balanceFormatter.centsToString(amount, format);
    }

    /**
     * Clears all per-type balances, so getTotalBalance returns "" and getSplitBalances returns an
     * empty list. It then sets the game balance to DEMO_BALANCE in the language's currency and
     * emits it on the game stream. No balance-state signal is sent.
     */
    private void setDemoBalances() {
        BalanceInfo balanceInfo = repository.getUserInfo().getBalanceInfo();
        balanceInfo.getBalances().clear();

        CurrencyFormat currencyFormat = repository.getCurrencyConfig().getFormatByLanguageCode(Utils.getLanguage(context, repository));
        String currencyCode = currencyFormat.getCurrencyCode();

        balanceInfo.setCurrencyId(currencyCode);
        handleGameBalanceChange(DEMO_BALANCE, currencyCode);
    }

    /**
     * Turns each decimal amount into cents by multiplying by 100 and cutting off the fraction, so
     * 12.345 becomes 1234. One signal is sent after the whole list, even if no entry was stored.
     */
    private void handleBalanceChangeNotification(BalanceChangeNotificationInfo data) {
        for (BalanceModel balanceModel : data.getBalances()) {
            String balanceType = balanceModel.getBalanceType();
            String currencyCode = balanceModel.getBalance().getCurrencyCode();
            long amountInCents = balanceModel.getBalance().getAmount().multiply(BigDecimal.valueOf(100)).longValue();

            handleBalanceChange(balanceType, currencyCode, amountInCents);
        }
        balanceStatePublishSubject.onNext("");
    }

    /**
     * Reads the token balance amount of the first gameSuiteInfo entry and stores it as the Krise
     * balance as is, with no cents conversion. Malformed JSON, a missing key or an empty array is
     * printed as a stack trace and leaves the stored value unchanged.
     */
    private void handleBalanceChangeNotification(PlayerGameSuitInfo info) {
        try {
            JSONObject json = new JSONObject(info.getGameSuitInfoJson());
            json.has("");

            JSONObject gameObj = (JSONObject) json.getJSONArray("gameSuiteInfo").get(0);
            long bal = gameObj.getJSONObject("tokenBalance").getLong("amount");
            repository.getUserInfo().setKriseBalance(bal);

            Log.d(this.getClass().getSimpleName(), json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips entries without a balance. The amount string is parsed as a double before it is
     * multiplied by 100, so "12.34" gives 1234. A non-numeric string throws NumberFormatException
     * out of this method.
     */
    private void handleBalanceChangeNotification(DynamicBalancesInfo data) {
        for (DynamicBalanceInfo balanceModel : data.getBalances()) {
            if (balanceModel.getBalance() == null) {
                continue;
            }
            String balanceType = balanceModel.getBalanceType();
            String currencyCode = balanceModel.getBalance().getCurrencyCode();
            BigDecimal bigDecimal = BigDecimal.valueOf(Double.valueOf(balanceModel.getBalance().getAmount()));
            bigDecimal = bigDecimal.multiply(new BigDecimal(100));
            long amountInCents = bigDecimal.longValue();

            handleBalanceChange(balanceType, currencyCode, amountInCents);
        }
        balanceStatePublishSubject.onNext("");
    }

    /**
     * Replaces any earlier entry of this type with a Balance that holds the formatted text and
     * display name. It also overwrites the shared currency id with this entry's currency. Only
     * casino_gaming_balance sends the real_balance_update event, with the formatted amount, cents
     * and currency filled in.
     */
    private void handleBalanceChange(String balanceType, String currencyId, long balance) {
        if (needToHandleBalance(balanceType)) {
            BalanceInfo balanceInfo = repository.getUserInfo().getBalanceInfo();
            balanceInfo.setCurrencyId(currencyId);

            String formatted = formatMoney(balance, currencyId);
            String balanceName = getBalanceNameByType(balanceType);

            Balance newBalance = new Balance(formatted, balanceName, balanceType);
            balanceInfo.setBalance(balanceType, newBalance);

            if (isTotalBalance(balanceType)) {
                analytics.sendEvent(Events.just("real_balance_update").withPlaceholder("{amount}", formatted)
                        .withPlaceholder("{amount_cents}", String.valueOf(balance))
                        .withPlaceholder("{currency}", currencyId));
            }
        }
    }

    /**
     * True for casino_gaming_balance in any letter case, or for a key of the regulation config's
     * balance map. With no config, only the total balance passes.
     */
    private boolean needToHandleBalance(String balanceType){
        Map<String, String> configBalances = getConfigBalances();
        return isTotalBalance(balanceType) || configBalances != null && configBalances.containsKey(balanceType);
    }

    private boolean isTotalBalance(String balanceType){
        return balanceType.equalsIgnoreCase("casino_gaming_balance");
    }

    /**
     * A configured display name wins over the total-balance label, so a config can rename
     * casino_gaming_balance. Any other type that is not configured gets an empty name.
     */
    private String getBalanceNameByType(String balanceType){
        Map<String, String> configBalances = getConfigBalances();
        return configBalances != null && configBalances.containsKey(balanceType) ? configBalances.get(balanceType)
                : isTotalBalance(balanceType) ? "LOBBY_BALANCE_POPUP_TOTAL_BALANCE" : "";
    }

    /**
     * Returns null, not an empty map, when there is no regulation config, so every caller checks
     * for null.
     */
    private Map<String, String> getConfigBalances(){
        RegulationConfig regulationConfig = repository.getRegulationConfig();
        return regulationConfig != null ? regulationConfig.getBalances() : null;
    }

    private void handleGameBalanceChange(long balance, String currencyId) {
        repository.getUserInfo().getBalanceInfo().setGameBalance(balance);
        repository.getUserInfo().getBalanceInfo().setCurrencyId(currencyId);
        gameBalanceStatePublishSubject.onNext(new BalanceState(currencyId, balance));
    }


    /**
     * Registers four handlers; balances follow server messages only after this call. Game dynamic
     * changes with a null or zero balance type set the game balance. Suite info responses update
     * the Krise balance. Balance change notifications update per-type balances. UMS dynamic
     * balances set the game balance and then update per-type balances.
     */
    public void subscribe(NCNetworkManager networkManager){
        networkManager.registerEventHandler(new IEventHandler<GameDynamicBalanceChangeNotification>() {
            @Override
            public void onEvent(GameDynamicBalanceChangeNotification message) {
                GameDynamicBalanceChangeInfo info = message.getData();
                if (info.getTypeBalance() == null || info.getTypeBalance().intValue() == 0) {
                    handleGameBalanceChange(info.getBalanceInCents(), info.getCurrency());
                }
            }
        }, GameDynamicBalanceChangeNotification.class);

        // krise token balance change
        networkManager.registerEventHandler(new IEventHandler<PlayerGameSuitInfoResponse>() {
            @Override
            public void onEvent(PlayerGameSuitInfoResponse resp) {
                PlayerGameSuitInfo response = resp.getData();
                handleBalanceChangeNotification(response);
            }
        }, PlayerGameSuitInfoResponse.class);


        networkManager.registerEventHandler(new IEventHandler<NotifyBalanceChangeNotificationMessage>() {
            @Override
            public void onEvent(NotifyBalanceChangeNotificationMessage responseMessage) {
                handleBalanceChangeNotification(responseMessage.getData());
            }
        }, NotifyBalanceChangeNotificationMessage.class);

        networkManager.registerEventHandler(new IEventHandler<UMSGW_DynamicBalancesNotification>() {
            @Override
            public void onEvent(UMSGW_DynamicBalancesNotification umsmessage) {

                DynamicBalancesInfo data = umsmessage.getData();
                // A message without a balance list is ignored.
                boolean balancesChanged = data.getBalances() != null;
                if(balancesChanged){
                    for (DynamicBalanceInfo info : data.getBalances()) {
                        // Only the first casino_gaming_balance entry that has a balance starts
                        // processing, and the return then ends the loop. If the message has no
                        // such entry, none of its other types are handled.
                        if ("casino_gaming_balance".equalsIgnoreCase(info.getBalanceType())) {
                            OGPMoneyInfo balanceInfo = info.getBalance();
                            if (balanceInfo != null) {
                                long balanceInCents = 0;
                                try {
                                    // The conversion truncates toward zero: "12.349" gives 1234. If
                                    // parsing fails, 0 is still published as the game balance.
                                    balanceInCents = BigDecimal.valueOf(Double.parseDouble(balanceInfo.getAmount()))
                                            .multiply(BigDecimal.valueOf(100)).longValue();
                                } catch (Exception e) {
                                    Logger.e(e);
                                }
                                handleGameBalanceChange(balanceInCents, balanceInfo.getCurrencyCode());
                                // Processes the whole message, including the total balance again,
                                // so the per-type map and the balance-state signal follow the game
                                // balance update.
                                handleBalanceChangeNotification(data);
                                return;
                            }
                        }
                    }
                }
            }
        } , UMSGW_DynamicBalancesNotification.class);
    }

    /**
     * Performs the same reset as onLogout, but without the logged-in check: it clears the per-type
     * balances and seeds the demo game balance.
     */
    public void setDefaultCurrency() {
        setDemoBalances();
    }
}
