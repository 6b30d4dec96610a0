/*
 * Turns server events and API replies into updates of one ItalyModel instance, which every method
 * reads or writes. On each regulator login event it fetches bonus balances, fetches the free spin
 * coin size when needed, and then stores login info, balance, free spin price and total
 * transferred amount in the model. Other methods refresh the balance, map table balance events,
 * send the chosen game mode, and transfer money to the table, storing the returned code. Getters
 * read the model directly, so they reflect the last completed update.
 */
package com.bralevo.gameplatform.regulations.type.it.data;

import android.support.v4.util.Pair;

import com.akaita.java.rxjava2debug.RxJava2Debug;
import com.bralevo.casino.common.types.game.response.FreeSpinsBonusCoinsizeInfo;
import com.bralevo.casino.common.types.game.response.GetBonusesByContextInfo;
import com.bralevo.casino.common.types.game.response.RegulatorLoginInfo;
import com.bralevo.casino.common.types.game.response.TableBalanceInfo;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextResponse;
import com.bralevo.casino.gateway.game.messages.ItalyGameModeResponse;
import com.bralevo.casino.gateway.game.messages.RegulatorLoginResponse;
import com.bralevo.casino.gateway.game.messages.TableBalanceResponse;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionResponse;
import com.bralevo.gameplatform.Lobby;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.unified.commons.dialogs.italy.ItalyModel;
import com.bralevo.unified.commons.utils.MoneyFormatter;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class DataSourceImpl implements DataSource {

    private static final String TAG = "DataSourceImpl";
    private final Lobby lobby;
    /**
     * Single shared model: the streams below change it as a side effect, and the getters return
     * its current state.
     */
    private ItalyModel model = new ItalyModel(100000);

    private ComponentProvider componentProvider;

    /**
     * Sets the currency sign and a formatter on the model. The formatter divides by 100, so model
     * amounts are in hundredths; for example, 12345 reaches the lobby as 123.45.
     */
    public DataSourceImpl(ComponentProvider componentProvider, final Lobby lobby) {
        this.componentProvider = componentProvider;
        model.setCurrencySign(lobby.getCurrencySign());
        this.lobby = lobby;
        model.setMoneyFormatter(new MoneyFormatter() {
            @Override
            public String formatMoney(long money) {
                return lobby.formatMoney(money / 100d);
            }
        });
    }

    /**
     * Emits one balance per regulator login event. Because of flatMap, replies for overlapping
     * logins can interleave, and an error from the inner request chain ends the whole stream.
     */
    @Override
    public Observable<ItalyModel.Balance> observeUserBalance() {

        NCNetworkManager networkManager = componentProvider.getNetworkManager();

        return networkManager
                .registerEventHandler(RegulatorLoginResponse.class)
                .flatMap(new Function<RegulatorLoginResponse, ObservableSource<ItalyModel.Balance>>() {
                    @Override
                    public ObservableSource<ItalyModel.Balance> apply(@NonNull final RegulatorLoginResponse
                                                                                  regulatorLoginResponse) {

                        // The game code is read once per login and used for both the bonus request
                        // and the bonus-mode check.
                        final String gameCode = componentProvider.getGameContext().getCurrentGameCode();

                        return ItRx.getBonusesByContext(componentProvider.getNetworkManager(), gameCode)
                                .flatMap(new Function<GetBonusesByContextResponse, Single<Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse>>>() {
                                    @Override
                                    public Single<Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse>> apply(@NonNull final GetBonusesByContextResponse getBonusesByContextResponse) {
                                        // When the current game is not allowed in bonus mode, fun
                                        // and free spin balances are forced to zero. The coin-size
                                        // request below is then skipped, and only the monetary
                                        // balance is non-zero.
                                        if (!lobby.getRegulationManager().gameAvailableInBonusMode(gameCode)) {
                                            getBonusesByContextResponse.getData().setFsbBalance(0);
                                            getBonusesByContextResponse.getData().setFunBalance(0.0);
                                        }

                                        // sanity check. we cant get free spins bonus coin size if it doesnt exist
                                        if (getBonusesByContextResponse.getData().getFsbBalance() > 0) {
                                            // Pairs the coin-size reply with the bonus reply so
                                            // the next step has both.
                                            return ItRx.getFreeSpinsBonusCoinSize(componentProvider.getNetworkManager())
                                                    .map(new Function<FreeSpinsBonusCoinsizeResponse, Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse>>() {
                                                        @Override
                                                        public Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse> apply(@NonNull FreeSpinsBonusCoinsizeResponse freeSpinsBonusCoinsizeResponse) {
                                                            return new Pair<>(getBonusesByContextResponse, freeSpinsBonusCoinsizeResponse);
                                                        }
                                                    });
                                        }


                                        // With no free spins the pair carries null, so the mapping
                                        // below keeps the previous free spin price.
                                        return Single.just(new Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse>(getBonusesByContextResponse, null));

                                    }
                                })
                                .map(new Function<Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse>, ItalyModel.Balance>() {
                                    @Override
                                    public ItalyModel.Balance apply(Pair<GetBonusesByContextResponse, FreeSpinsBonusCoinsizeResponse> pair) {
                                        final GetBonusesByContextResponse getBonusesByContextResponse = pair.first;
                                        final FreeSpinsBonusCoinsizeResponse freeSpinsBonusCoinsizeResponse = pair.second;

                                        model.setLoginInfo(regulatorLoginResponse.getData());
                                        GetBonusesByContextInfo balanceData = getBonusesByContextResponse.getData();
                                        // Server amounts are decimals converted to hundredths with
                                        // rounding; for example, 12.345 gives 1234.5, which rounds
                                        // to 1235. The free spin balance is a count and is kept as
                                        // is.
                                        long fun = Math.round(balanceData.getFunBalance() * 100d);
                                        long fsb = balanceData.getFsbBalance();
                                        long money = Math.round(balanceData.getMonetaryBalance() * 100d);
                                        model.setBalance(new ItalyModel.Balance(money, fun, fsb));
                                        Logger.d(TAG, "balance from server: " + model.getBalance().toString());

                                        if (freeSpinsBonusCoinsizeResponse != null) {
                                            // The price is the product of the first three
                                            // coin-size entries parsed as integers; for example,
                                            // "1", "10" and "5" give 50. Fewer than three entries,
                                            // or a non-numeric entry, throws and errors the
                                            // stream.
                                            model.setFsbPrice(
                                                    Integer.parseInt(freeSpinsBonusCoinsizeResponse.getData().getFsbCoinsize().get(0)) *
                                                            Integer.parseInt(freeSpinsBonusCoinsizeResponse.getData().getFsbCoinsize().get(1)) *
                                                            Integer.parseInt(freeSpinsBonusCoinsizeResponse.getData().getFsbCoinsize().get(2)));
                                        }


                                        /*
                                         * total brought is total amount of money transfered to table, including spins
                                         */
                                        long totalBrought = (regulatorLoginResponse.getData()).getTotalTransferAmountInCents() +
                                                            model.spinsToCoins((regulatorLoginResponse.getData()).getTotalTransferFSBs());
                                        // The transferred total adds the cents already moved to
                                        // the table to the moved free spins converted by
                                        // spinsToCoins. This runs after setFsbPrice, so any new
                                        // price is already in the model.
                                        model.setBrought(totalBrought);

                                        return model.getBalance();
                                    }
                                })
                                .toObservable();
                    }
                });
    }

    /**
     * One-shot refresh that uses the same hundredths conversion as login handling. It skips the
     * bonus-mode zeroing, the coin-size request and the transferred-amount update, so those model
     * values stay as the last login set them.
     */
    @Override
    public Single<ItalyModel.Balance> updateUserBalance() {
        final String gameCode = componentProvider.getGameContext().getCurrentGameCode();
        return ItRx.getBonusesByContext(componentProvider.getNetworkManager(), gameCode)
                .map(new Function<GetBonusesByContextResponse, ItalyModel.Balance>() {
                    @Override
                    public ItalyModel.Balance apply(@NonNull GetBonusesByContextResponse getBonusesByContextResponse) {
                        GetBonusesByContextInfo balanceData = getBonusesByContextResponse.getData();
                        long fun = Math.round(balanceData.getFunBalance() * 100d);
                        long fsb = balanceData.getFsbBalance();
                        long money = Math.round(balanceData.getMonetaryBalance() * 100d);

                        model.setBalance(new ItalyModel.Balance(money, fun, fsb));

                        Logger.d(TAG, "balance from server: " + model.getBalance().toString());
                        return model.getBalance();
                    }
                });
    }


    /**
     * Maps each table balance event to a TableBalance; a missing free spin count becomes 0 instead
     * of failing on unboxing.
     */
    @Override
    public Observable<TableBalance> getTableBalance() {
        return componentProvider.getNetworkManager()
                .registerEventHandler(TableBalanceResponse.class)
                .map(new Function<TableBalanceResponse, TableBalance>() {
                    @Override
                    public TableBalance apply(@NonNull TableBalanceResponse tableBalanceResponse) {
                        TableBalanceInfo tableBalanceInfo = tableBalanceResponse.getData();
                        long balance = tableBalanceInfo.getBalance();

                        int freeSpins = 0;
                        if (tableBalanceInfo.getFreeSpinsCount() != null) {
                            freeSpins = tableBalanceInfo.getFreeSpinsCount();
                        }
                        return new TableBalance(balance, freeSpins);
                    }
                });
    }

    /**
     * Raw stream of game-mode replies; they are neither mapped nor stored in the model.
     */
    @Override
    public Observable<ItalyGameModeResponse> observeItalyGameModeResponse() {
        return componentProvider.getNetworkManager()
                .registerEventHandler(ItalyGameModeResponse.class);
    }

    @Override
    public ItalyModel getModel() {
        return model;
    }

    @Override
    public ItalyModel.Balance getBalance() {
        return model.getBalance();
    }

    @Override
    public int getSelectedGameMode() {
        return model.getSelectedMode();
    }

    /**
     * Choosing a mode clears the notification flag, so the change-mode notification counts as not
     * yet shown until onChangeModeNotificationShowed is called.
     */
    @Override
    public void changeGameMode(int mode) {
        model.setSelectedMode(mode);
        model.setNotificationShowed(false);
    }

    /**
     * Sends the mode already stored in the model rather than a parameter, so changeGameMode must
     * come first. The reply is ignored, and errors are only logged with an enhanced stack trace.
     */
    @Override
    public void sendGameMode() {
        ItRx.sendGameMode(componentProvider.getNetworkManager(), model.getSelectedMode())
                .subscribe(new Consumer<ItalyGameModeResponse>() {
                    @Override
                    public void accept(@NonNull ItalyGameModeResponse italyGameModeResponse) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        Logger.e(RxJava2Debug.getEnhancedStackTrace(throwable));
                    }
                });
    }

    /**
     * Transfers the amount and free spin bonuses for the current window. doOnSuccess runs before
     * the subscriber sees the value, so the reply's last code is already in the model when it is
     * emitted.
     */
    @Override
    public Single<String> bringMoney(long amount, int freeSpinBonuses) {
        return ItRx.tableMoneyTransaction(componentProvider.getNetworkManager(), componentProvider.getCoreManager().getCoreHelper().getWindowId(),
                amount, freeSpinBonuses)
                .map(new Function<TableMoneyTransactionResponse, String>() {
                    @Override
                    public String apply(@NonNull TableMoneyTransactionResponse tableMoneyTransactionResponse) {
                        return tableMoneyTransactionResponse.getData().getLastRopCode();
                    }
                })
                .doOnSuccess(new Consumer<String>() {
                    @Override
                    public void accept(String ropCode) throws Exception {
                        model.setRopCode(ropCode);
                    }
                });
    }

    @Override
    public boolean isChangeModeNotificationShowed() {
        return model.isChangeModeNotificationShowed();
    }

    @Override
    public void onChangeModeNotificationShowed() {
        model.setNotificationShowed(true);
    }

    @Override
    public long getLimit() {
        return model.getLimit();
    }

    /**
     * Returns the total set during login handling; bringMoney does not change it.
     */
    @Override
    public long getTransferredAmount() {
        return model.getBrought();
    }

    /**
     * True only when the balance reports free spins and the price is positive. The price is
     * written only during login handling, and only when the free spin balance is above zero.
     */
    @Override
    public boolean hasFreeSpins() {
        return model.getBalance().hasFreeSpins() && model.getFsbPrice() > 0;
    }
}
