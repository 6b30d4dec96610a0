/*
 * Builds the net loss cool-down view model from the middle layer's network manager, the component
 * provider's game context and the lobby as money formatter.
 */
package com.bralevo.gameplatform.overlay.view.game.regulations.czech

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.bralevo.gameplatform.component.ComponentProvider
import com.bralevo.gameplatform.context.IGameBusyInterface
import com.bralevo.gameplatform.overlay.view.game.regulations.czech.model.CoolDownTimeFormatter
import com.bralevo.gameplatform.overlay.view.game.regulations.czech.model.NetLossCoolDownMessages
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.MoneyFormatter

class NLCDViewModelFactory(val middleLayer : MiddleLayer,
                           val componentProvider : ComponentProvider) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Returns a NetLossCoolDownViewModel whatever modelClass asks for, so a request for another
     * class fails at the caller's use; the casts of gameContext and lobby throw if they don't
     * implement IGameBusyInterface and MoneyFormatter.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return NetLossCoolDownViewModel(NetLossCoolDownMessages(middleLayer.network.networkManager),
                                        componentProvider.gameContext as IGameBusyInterface,
                                        middleLayer.lobby as MoneyFormatter,
                                        CoolDownTimeFormatter) as T
    }
}
