/*
 * Static helpers that wrap game service requests as RxJava Singles. Each public method gives the
 * network manager the expected reply class, an error reply class, and a NetworkCall whose
 * doNetworkCall invokes the matching IGameService method with captured arguments. The private
 * factories only build these calls; the service method runs when the manager calls doNetworkCall.
 */
package com.bralevo.gameplatform.regulations.type.it.data;

import com.bralevo.casino.client.game.proxy.api.IGameService;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeErrorResponse;
import com.bralevo.casino.gateway.game.messages.FreeSpinsBonusCoinsizeResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextErrorResponse;
import com.bralevo.casino.gateway.game.messages.GetBonusesByContextResponse;
import com.bralevo.casino.gateway.game.messages.ItalyGameModeResponse;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionErrorResponse;
import com.bralevo.casino.gateway.game.messages.TableMoneyTransactionResponse;
import com.bralevo.unified.network.NCNetworkManager;

import io.reactivex.Single;

public class ItRx {


    public static Single<TableMoneyTransactionResponse> tableMoneyTransaction(NCNetworkManager networkManager, String
            windowId, final long amount, final int spins) {
        // The amount and spin count are forwarded as given, with no range check here.
        return networkManager.apiCall(TableMoneyTransactionResponse.class, TableMoneyTransactionErrorResponse.class, tableMoneyTransactionCall
                (windowId, amount, spins));
    }


    public static Single<FreeSpinsBonusCoinsizeResponse> getFreeSpinsBonusCoinSize(
            NCNetworkManager networkManager) {
        return networkManager.apiCall(FreeSpinsBonusCoinsizeResponse.class, FreeSpinsBonusCoinsizeErrorResponse.class, getFreeSpinBonusCoinSize());
    }

    public static Single<GetBonusesByContextResponse> getBonusesByContext(NCNetworkManager networkManager, final String gameCode) {
        return networkManager.apiCall(GetBonusesByContextResponse.class, GetBonusesByContextErrorResponse.class, getBonusesByContextCall(gameCode));
    }


    public static Single<ItalyGameModeResponse> sendGameMode(NCNetworkManager networkManager, final int mode) {
        // Builds the request through the private one-argument overload of the same name, and,
        // unlike the other wrappers, passes no error reply class.
        return networkManager.apiCall(ItalyGameModeResponse.class, null, sendGameMode(mode));
    }

//************************************ Network calls ******************************************************


    private static NCNetworkManager.NetworkCall tableMoneyTransactionCall(final String windowId, final long amount, final int freeSpinBonuses) {
        // The parameters are final so the anonymous call can capture them for a later
        // doNetworkCall.
        return new NCNetworkManager.NetworkCall() {
            @Override
            public void doNetworkCall(NCNetworkManager networkManager) {
                networkManager.getServiceImplementation(IGameService.class).tableMoneyTransaction(amount, freeSpinBonuses);
            }
        };
    }


    private static NCNetworkManager.NetworkCall getBonusesByContextCall(final String gameCode) {
        return new NCNetworkManager.NetworkCall() {
            @Override
            public void doNetworkCall(NCNetworkManager networkManager) {
                networkManager.getServiceImplementation(IGameService.class).getBonusesByContext(gameCode);
            }
        };
    }

    private static NCNetworkManager.NetworkCall getFreeSpinBonusCoinSize() {
        return new NCNetworkManager.NetworkCall() {
            @Override
            public void doNetworkCall(NCNetworkManager networkManager) {
                networkManager.getServiceImplementation(IGameService.class).freeSpinsBonusCoinsize();
            }
        };
    }


    private static NCNetworkManager.NetworkCall sendGameMode(final int mode) {
        return new NCNetworkManager.NetworkCall() {
            @Override
            public void doNetworkCall(NCNetworkManager networkManager) {
                networkManager.getServiceImplementation(IGameService.class).italyFunBonusGameMode(mode);
            }
        };
    }
}
