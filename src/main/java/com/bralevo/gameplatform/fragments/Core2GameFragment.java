/*
 * Hosts a game core inside a support fragment and hands most lifecycle and IGameFragment calls to
 * a CoreTwoFragmentHelper. On attach it builds the game context and the regulation. onCreate then
 * reads the arguments, sets up the game config, loads the game module and creates the helper,
 * before the base class's onCreate runs. createCore loads the core class through the module's dex
 * class loader, sets launch arguments on Project and lets the helper build the Game. The Platform
 * can be set before or after attach and create: it is stored and forwarded to the helper and the
 * regulation once they exist. Wrapper and state-controller lookups try the parent fragment first,
 * then the activity.
 */
package com.bralevo.gameplatform.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralevo.gameplatform.CoreManager;
import com.bralevo.gameplatform.GameConfig;
import com.bralevo.gameplatform.GameFragmentWrapper;
import com.bralevo.gameplatform.GameLaunchMode;
import com.bralevo.gameplatform.GameStateController;
import com.bralevo.gameplatform.IGameFragment;
import com.bralevo.gameplatform.NCGamePlatform;
import com.bralevo.gameplatform.PlatformGameInfo;
import com.bralevo.gameplatform.analytics.AutoPlayTrackerProvider;
import com.bralevo.gameplatform.component.ComponentProvider;
import com.bralevo.gameplatform.context.GameContext;
import com.bralevo.gameplatform.core.PrimaryCoreManagerImpl;
import com.bralevo.gameplatform.dynamicload.ModuleResource;
import com.bralevo.gameplatform.dynamicload.ModulesProvider;
import com.bralevo.gameplatform.fragments.helpers.CoreTwoFragmentHelper;
import com.bralevo.gameplatform.interfaces.GLThreadExecutor;
import com.bralevo.gameplatform.overlay.MenuBonusNotificationInterface;
import com.bralevo.gameplatform.platform.Platform;
import com.bralevo.gameplatform.regulations.Regulations;
import com.bralevo.gameplatform.regulations.type.AbstractRegulation;
import com.bralevo.gameplatform.utils.AndroidDexClassHelper;
import com.bralevo.nativeclient.event.NCEventBus;
import com.bralevo.nativeclient.game.IGameCore;
import com.bralevo.nativeclient.utils.DexClassLoaderProvider;
import com.bralevo.ngm.messenger.api.IMessenger;
import com.bralevo.ngm.uicore.GameCore;
import com.bralevo.ngm.uicore.platform.AndroidGameClientWithSupportFragment;
import com.bralevo.ngm.uicore.platform.services.ServiceProvider;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.unified.commons.AndroidUtils;
import com.bralevo.unified.network.NCNetworkManager;
import com.bralevo.unified.utils.Logger;
import com.bralevo.utils.reflection.Reflection;

import de.greenrobot.event.EventBus;

import playn.core.Game;
import playn.core.PlayN;

import rx.Completable;
import rx.Observable;

public class Core2GameFragment extends AndroidGameClientWithSupportFragment implements IGameFragment, GLThreadExecutor, ComponentProvider {
    public static final String TAG = "Core2GameFragment";
    public static final String BRAND_NAME = "BRAND_NAME";

    /**
     * Each fragment instance owns these four objects. When the instance is retained, they survive
     * activity recreation along with it.
     */
    private final CoreManager coreManager = new PrimaryCoreManagerImpl();
    private final GameConfig gameConfig = new GameConfig();
    private final NCEventBus ncEventBus = new NCEventBus();
    private final EventBus eventBus = EventBus.builder().build();

    /**
     * Null until onAttach, and rebuilt on every attach, including the re-attach of a retained
     * instance.
     */
    private GameContext gameContext;
    private AbstractRegulation regulation;
    /**
     * Held so that a platform set before onAttach or onCreate can still be given to the regulation
     * and the helper when those are created.
     */
    private Platform platform;

    private PlatformGameInfo gameInfo;
    private String brandName;
    private CoreTwoFragmentHelper helper;



    /**
     * This overload never sets BRAND_NAME, so onCreate reads a null brand name and createCore
     * passes null as the "brand" argument.
     */
    public static Fragment newInstance(PlatformGameInfo gameInfo, boolean shouldHandleOrientation) {
        Bundle args = new Bundle();
        args.putParcelable("gameInfo", gameInfo);
        args.putBoolean("should_handle_orientation", shouldHandleOrientation);

        return newInstance(args);
    }

    /**
     * The bundle must contain a "gameInfo" parcelable, because onCreate reads it without a check
     * and then dereferences it.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment fragment = new Core2GameFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * A new regulation is created on each attach, and it gets the stored platform only if
     * setPlatform has already run.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        gameContext = new GameContext(activity, this);
        regulation = Regulations.createRegulation(getActivity().getApplicationContext(), this);
        if (platform != null) {
            regulation.injectPlatform(platform);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Effective only for the base fragment
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }

        // gameInfo must be assigned before the next line, because getExternalAssetsBaseDir looks
        // up the module by gameInfo's game code.
        gameInfo = getArguments().getParcelable("gameInfo");
        brandName = getArguments().getString(BRAND_NAME);
        gameConfig.initGameSettings(getExternalAssetsBaseDir(), NCGamePlatform.get().getLobby().getLanguage(true));
        ModulesProvider.loadModule(gameInfo.getGameCode(), getActivity());

        // The helper, gameInfo and brandName are all set before super.onCreate, so they are ready
        // for createCore and the other overrides that use them.
        helper = new CoreTwoFragmentHelper(this, gameInfo, brandName);
        helper.parseIntentArguments();
        if (platform != null) {
            helper.setPlatform(platform);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The PlayN check runs on the UI thread when the runnable is dequeued, not when it is posted.
     * If PlayN has no platform at that moment, the runnable is dropped without running.
     */
    @Override
    public void runOnUiThread(final Runnable runnable) {
        super.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "simultaneous invocation, PlayN.platform() != null" + (PlayN.platform() != null));
                if (PlayN.platform() != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Returns the base class's game view. Helper setup that needs the view waits until
     * onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return gameView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        helper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        GameFragmentWrapper gameFragmentWrapper = getGameFragmentWrapper();
        // Without a wrapper, an already-completed Completable is passed, so the helper has nothing
        // to wait for.
        helper.onResume(gameFragmentWrapper != null ? gameFragmentWrapper.getGameLoadedCompletable() : Completable.complete());
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        helper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.onDestroy();
    }

    @Override
    public String prefsName() {
        // Appends "-primary" to the base name; a base name of "game" would give "game-primary".
        return super.prefsName() + "-primary";
    }

    @Override
    public ServiceProvider getServiceProvider() {
        // A new tracker is built on each call. Both callbacks notify the helper first and then,
        // when one exists, the wrapper.
        return new AutoPlayTrackerProvider() {
            @Override
            protected void autoPlayStarted() {
                helper.autoPlayStarted();
                GameFragmentWrapper gameFragmentWrapper = getGameFragmentWrapper();
                if (gameFragmentWrapper != null) {
                    gameFragmentWrapper.onAutoSpinStarted();
                }
            }

            @Override
            protected void autoPlayStopped() {
                helper.autoPlayStopped();
                GameFragmentWrapper gameFragmentWrapper = getGameFragmentWrapper();
                if (gameFragmentWrapper != null) {
                    gameFragmentWrapper.onAutoSpinStopped();
                }
            }
        };
    }

    @Override
    public boolean handleBackButton() {
        return helper.handleBackButton();
    }

    @Override
    public boolean isBackButtonEnabled() {
        return helper.isBackButtonEnabled();
    }

    @Override
    public String getCurrentGameCode() {
        return helper.getCurrentGameCode();
    }

    @Override
    public PlatformGameInfo getCurrentGame() {
        return gameInfo;
    }

    @Override
    public void clearGameState(boolean switchCore, boolean logout, boolean shouldStayAlive) {
        helper.clearGameState(switchCore, logout, shouldStayAlive);
    }

    @Override
    public void reinitNetwork() {
        helper.reinitNetwork();
    }

    @Override
    public boolean hasGameAdvisor() {
        return helper.hasGameAdvisor();
    }

    @Override
    public void onUserLoggedIn() {
        helper.onUserLoggedIn();
    }

    @Override
    public Observable<Integer> getGameLoadingObservable() {
        return helper.getGameLoadingObservable();
    }

    @Override
    public Completable getGameMainSceneLoadedCompletable() {
        return helper.getGameMainSceneLoadedCompletable();
    }

    @Override
    public void onRemoteMessageClosed(Bundle extras) {
        helper.onRemoteMessageClosed(extras);
    }

    @Override
    public void onBonusMessageClosed(int requestId, int buttonId, Bundle extras) {
        helper.onBonusMessageClosed(requestId, buttonId, extras);
    }

    @Override
    public void realityCheckContinueClicked(String dialogId) {
        helper.realityCheckContinueClicked(dialogId);
    }

    @Override
    public void realityCheckStopClicked(String dialogId) {
        helper.realityCheckStopClicked(dialogId);
    }

    @Override
    public boolean isSupportBothScreenOrientations() {
        return helper.isSupportBothScreenOrientations();
    }

    @Override
    public GameCore createCore() {
        // The helper's pre-init step runs before any Project arguments are set or the core class
        // is loaded.
        helper.preInitCore();

        // The "dev" and "debug" arguments are set only for builds whose application info marks
        // them debuggable.
        if (AndroidUtils.isDebugEnabled(getActivity().getApplicationInfo())) {
            Project.setArgument("dev", "1");
            Project.setArgument("debug", "1");
        }
        Project.setArgument("brand", brandName);
        // "real" is "1" only for REAL_MODE; every other launch mode gives "0".
        Project.setArgument("real",
                NCGamePlatform.get().getLobby().getGameLaunchMode() == GameLaunchMode.REAL_MODE
                        ? "1"
                        : "0");

        Class coreClass = null;
        try {
            // Loaded and initialised through the module's dex class loader, because the core class
            // ships with the game module, not the app. On failure the activity is finished and
            // no core is created.
            coreClass = Class.forName(gameInfo.getCoreClass(), true, DexClassLoaderProvider.getInstance().getDexClassLoader());
        } catch (Exception e) {
            // After a load failure the activity is finished and null is returned, so no Game is
            // built and no later step of this method runs.
            Logger.e(e);
            getActivity().finish();
            return null;
        }

        // The Android dex reflection helper is installed before the helper builds the game.
        Reflection.setHelper(new AndroidDexClassHelper());

        // The core instance may be null if instantiation failed, and it is passed to the helper as
        // is. The helper's result is cast to GameCore.
        Game game = helper.getGame(initCoreInterface(coreClass),
                AndroidUtils.isDebugEnabled(getActivity().getApplicationInfo()));
        gameView().setRenderMode(1);
        helper.onCreateCore();
        return (GameCore) game;
    }

    /**
     * newInstance needs an accessible no-argument constructor. Any caught instantiation or access
     * error is logged, and null is returned.
     */
    protected IGameCore initCoreInterface(Class coreClass) {
        IGameCore coreInterface = null;
        try {
            coreInterface = (IGameCore) coreClass.newInstance();
        } catch (Fragment.InstantiationException | IllegalAccessException | java.lang.InstantiationException e) {
            Logger.e(e);
        }

        return coreInterface;
    }

    @Override
    public String getExternalAssetsBaseDir() {
        // Needs an attached activity and a set gameInfo. The module's absolute assets path gets a
        // trailing slash, so "/x/assets" becomes "/x/assets/".
        Context context = getActivity().getApplicationContext();
        ModuleResource moduleResource = ModulesProvider.getModuleById(context, gameInfo.getGameCode());
        return moduleResource.getModuleAssetsDir().getAbsolutePath() + "/";
    }

    @Override
    public boolean useExternalAssets() {
        return true;
    }

    /**
     * Callable at any point in the lifecycle. Whatever already exists gets the platform now, and
     * onAttach and onCreate pass it to whatever they create later, so both call orders end with
     * the platform injected.
     */
    @Override
    public void setPlatform(Platform aPlatform) {
        platform = aPlatform;
        if (helper != null) {
            helper.setPlatform(aPlatform);
        }
        if (regulation != null) {
            regulation.injectPlatform(platform);
        }
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        // The runnable is queued through the game view's post rather than run directly.
        gameView().post(runnable);
    }

    @Override
    public CoreManager getCoreManager() {
        return coreManager;
    }

    @Override
    public GameContext getGameContext() {
        return gameContext;
    }

    @Override
    public GameConfig getGameConfig() {
        return gameConfig;
    }

    @Override
    public AbstractRegulation getRegulation() {
        return regulation;
    }

    @Override
    public IMessenger<String> getMessenger() {
        return helper.getMessenger();
    }

    @Override
    public NCEventBus getNCEventBus() {
        return ncEventBus;
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public NCNetworkManager getNetworkManager() {
        return helper.getNetworkManager();
    }

    @Override
    public MenuBonusNotificationInterface getBonusNotificatonController() {
        // Dereferences platform, so setPlatform must have been called before this.
        return platform.getBonusNotificationController();
    }

    /**
     * The parent fragment takes precedence over the activity. Returns null when neither implements
     * GameFragmentWrapper.
     */
    private GameFragmentWrapper getGameFragmentWrapper() {
        if (getParentFragment() instanceof GameFragmentWrapper) {
            return (GameFragmentWrapper) getParentFragment();
        }
        if (getActivity() instanceof GameFragmentWrapper) {
            return (GameFragmentWrapper) getActivity();
        }
        return null;
    }

    @Override
    public GameStateController getGameStateController() {
        // Uses the same parent-then-activity order as getGameFragmentWrapper, and returns null
        // when neither is a GameStateController.
        if (getParentFragment() instanceof GameStateController) {
            return (GameStateController) getParentFragment();
        }
        if (getActivity() instanceof GameStateController) {
            return (GameStateController) getActivity();
        }
        return null;
    }
}
