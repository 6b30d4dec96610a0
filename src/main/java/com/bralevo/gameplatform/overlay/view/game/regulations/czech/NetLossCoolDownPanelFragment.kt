/*
 * Shows a styled top panel with the lifetime net loss and the cool-down time, both fed as text by
 * NetLossCoolDownViewModel LiveData. onCreate reads the panel style from the lobby's game UI
 * config and gets the view model through NLCDViewModelFactory. The grandparent fragment must be a
 * NativeGameFragment. Both onViewCreated and a configuration change call init, which re-inflates
 * the panel, applies styles and re-attaches the observers. The companion's show adds a fresh
 * instance to a container.
 */
package com.bralevo.gameplatform.overlay.view.game.regulations.czech

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bralevo.gameplatform.NativeGameFragment
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.utils.StyleHelper

class NetLossCoolDownPanelFragment : Fragment() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var topPanelViewModel: NetLossCoolDownViewModel
    private var style: Style? = null
    private val owner = object : LifecycleOwner {
        override fun getLifecycle() = this@NetLossCoolDownPanelFragment.lifecycle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment has no activity or the application is not a LobbyApplication.
        val lobbyApplication = activity?.application as LobbyApplication

        style = lobbyApplication.middleLayer.lobbyRepository.gameUiConfig.netLossCoolDownPanel

        // Scoped to this fragment, so the factory runs only when no model exists yet for it; the
        // cast fails unless the parent's parent fragment is a NativeGameFragment.
        topPanelViewModel = ViewModelProviders.of(this,
                NLCDViewModelFactory(lobbyApplication.middleLayer, (parentFragment?.parentFragment as NativeGameFragment).primaryComponentProvider))
                .get(NetLossCoolDownViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached here; the container only supplies layout params.
        return inflater.inflate(R.layout.top_panel_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On first creation the whole fragment view is the root, while a configuration change uses
        // the inner FrameLayout with id container.
        init(view as ViewGroup)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Re-inflating picks up the layout resources for the new configuration.
        val root = view!!.findViewById<FrameLayout>(R.id.container)
        init(root)
    }

    private fun init(root: ViewGroup) {
        // Clearing first stops panels from piling up when init runs again.
        root.removeAllViews()

        activity?.layoutInflater
                ?.inflate(R.layout.czech_regulation_top_panel, root, true)

        // Style lookups go by segment and element keys; a null style or a missing key passes null
        // to StyleHelper.
        StyleHelper.applyViewStyle(view!!.findViewById<ConstraintLayout>(R.id.czech_panel_container), style)

        StyleHelper.applyLabelStyle(view!!.findViewById(R.id.warning_message),
                style?.content?.get("panel_segment:segment_text")?.content?.get("label:key"))

        StyleHelper.applyLabelStyle(view!!.findViewById(R.id.lifetime_netloss),
                style?.content?.get("panel_segment:segment_netloss")?.content?.get("label:key"))

        StyleHelper.applyImageStyle(view!!.findViewById(R.id.net_loss_icon),
                style?.content?.get("panel_segment:segment_netloss")?.content?.get("imageview:icon"))

        StyleHelper.applyLabelStyle(view!!.findViewById(R.id.cool_down_time),
                style?.content?.get("panel_segment:segment_cooldown")?.content?.get("label:key"))

        StyleHelper.applyImageStyle(view!!.findViewById(R.id.cool_down_timer_icon),
                style?.content?.get("panel_segment:segment_cooldown")?.content?.get("imageview:icon"))

        // The owner forwards the fragment's lifecycle, so updates only arrive while the fragment
        // is started and stop when it is destroyed. A rebuild replaces the observers of the panel
        // before, and the new ones get the latest values at once.
        topPanelViewModel.coolDownTimerLiveData.removeObservers(owner)
        topPanelViewModel.netLoss.removeObservers(owner)
        topPanelViewModel.coolDownTimerLiveData.observe(owner, object : Observer<String> {
            override fun onChanged(text: String?) {
                // The view is looked up on each change, so text lands in the panel of the latest
                // rebuild.
                view!!.findViewById<TextView>(R.id.cool_down_time).text = text
            }
        })

        topPanelViewModel.netLoss.observe(owner, object : Observer<String> {
            override fun onChanged(text: String?) {
                view!!.findViewById<TextView>(R.id.lifetime_netloss).text = text
            }
        })
    }

    companion object {


        /**
         * Each call adds a new instance without a tag, so repeated calls stack panels; commit runs
         * the transaction asynchronously.
         */
        fun show(@IdRes containerId: Int, fragmentManager: FragmentManager) {
            val topPanelContainerFragment = NetLossCoolDownPanelFragment()
            fragmentManager.beginTransaction().apply {
                add(containerId, topPanelContainerFragment)
                commit()
            }
        }
    }

}
