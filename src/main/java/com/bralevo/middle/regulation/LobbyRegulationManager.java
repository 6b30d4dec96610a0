/*
 * Declares marker types for the country check's outcome (a Success value and exceptions for
 * unknown and blocked countries), alongside the check itself, a logout hook and a network
 * subscription.
 */
package com.bralevo.middle.regulation;

import com.bralevo.unified.commons.IRegulationManager;
import com.bralevo.unified.network.NCNetworkManager;

import io.reactivex.Observable;

public interface LobbyRegulationManager extends IRegulationManager {

    final class Success {
    }

    class UnknownCountryException extends Exception {
    }

    class BlockedCountryException extends Exception {
    }

    Observable<Success> validateCounty();

    void onLogout();

    void subscribe(NCNetworkManager gameNetworkManager);

}
