/*
 * A scene owns a lazily created RootPanel, an optional view and a lazily created loader, and is
 * set up from project config the first time it is prepared. addToStage runs prepare (configure,
 * then init, both only once), attaches a window-resize listener and activates the scene, which
 * fits the root to the window and calls onShow; removeFromStage detaches the listener, calls
 * onHide and unloads in DEACTIVATE mode. Parent widgets that need layout are queued in
 * dirtyLayouts and laid out during paint just before the root repaints, which happens only while
 * the scene is active and the root is visible. Interaction listeners go to a static EventManager
 * when one is set, or else to the global Events registry.
 */
package com.bralevo.ngm.uicore.stage;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.common.LoadHandler;
import com.bralevo.ngm.uicore.events.manager.EventManager;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.platform.device.Window;
import com.bralevo.ngm.uicore.project.Device;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.project.Flag;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.stage.loading.PackSceneLoader;
import com.bralevo.ngm.uicore.stage.loading.SceneLoadHandler;
import com.bralevo.ngm.uicore.stage.loading.SceneLoader;
import com.bralevo.ngm.uicore.stage.views.View;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.RenderCache;
import com.bralevo.ngm.uicore.widget.WidgetBundle;
import com.bralevo.ngm.uicore.widget.parents.RootPanel;
import com.bralevo.utils.Configurable;
import com.bralevo.utils.binding.listeners.InvalidationListener;
import com.bralevo.utils.binding.properties.Property;
import com.bralevo.utils.log.Log;
import com.bralevo.utils.log.Logger;
import com.bralevo.utils.reflection.Dynamic;
import com.bralevo.utils.reflection.Reflection;

import java.util.ArrayList;
import java.util.List;

import playn.core.util.Clock;

@Dynamic(Dynamic.Type.INHERITORS)
public class Scene<T extends View> implements Configurable<JMObject<JMNode>> {

	/**
	 * Shared by all scenes; while it is null, listener registration falls back to the global
	 * Events registry.
	 */
	private static EventManager manager;
	private static Log log = Logger.getLogger(Scene.class);

    /**
     * Set by configure so that the project config is applied at most once per scene.
     */
    private boolean configured;

    private SceneLoader loader;

    private InvalidationListener resizeHandler;

    /**
     * True while resizeHandler is attached to the window size property; it guards against double
     * adds and removes.
     */
    private boolean resizeMonitor;

    private RootPanel root;

    private T view;

    /**
     * Index of the display window used by getWindow; 0 by default.
     */
    private int windowId = 0;

    private boolean initialized = false;

    private boolean active = false;

    private List<ParentWidget> dirtyLayouts = new ArrayList<>();
    /**
     * Scratch list reused by applyLayout to carry the parents that stay dirty into the next paint.
     */
    private List<ParentWidget> stillDirty = new ArrayList<>();

    private List<WidgetBundle> widgetBundles = new ArrayList<>();

    public void setView(T view) {
        this.view = view;
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {

        // Widget bundles are created and stored before the root panel is set up from the same
        // config object.
        if (cfg.contains("widget-bundles")) {
            setupWidgetBundles((JMArray<JMObject>) cfg.get("widget-bundles"));
        }

        root().setup(cfg);
    }

    private void setupWidgetBundles(JMArray<JMObject> cfg) {
        for (JMObject bundleConfig : cfg) {
            WidgetBundle bundle = Widgets.createAndSetupWidgetBundle(bundleConfig);
            widgetBundles.add(bundle);
        }
    }

    public JMObject<JMNode> getConfig() {
        return root().getConfig();
    }

    public String getId() {
        return root().getId();
    }

    public void setId(String id) {
        root().setId(id);
    }

    /**
     * The root is destroyed first; getLoader creates a loader if none exists, so the DESTROY
     * unload always has a loader to call.
     */
    public void destroy() {
        root().destroy();
        unload(LoadableResource.Unload.DESTROY);
    }

    /**
     * @return true while the scene is added to the stage
     */
    public final boolean isActive() {
        return active;
    }

    protected void unload(LoadableResource.Unload mode) {

        SceneLoader loader = getLoader();
        if (loader != null) {
            loader.unload(mode);
        }

    }

    /**
     * Does nothing here, while defrost only asks the root for a new layout.
     */
    public void freeze() {
        return;
    }

    public void defrost() {
        root().requestLayout();
    }

    protected void fitToStage() {
        // Only a root without a parent is sized to the window; a root nested in another widget is
        // left alone.
        if (!root().hasParent()) {
            IPoint2D size = getWindow().getWindowSize();
            root().fitToSize(size.x(), size.y());
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final T view() {
        return view;
    }

    public <W> W lookup(String selector) {
        return root().lookup(selector);
    }

    public <W> List<W> lookupAll(String selector) {
        return root().lookupAll(selector);
    }

    public final RootPanel root() {
        if (root == null) {
            // The new root is queued at once, so the first paint lays it out.
            root = createRoot();
            addToDirtyLayoutList(root);
        }
        return root;
    }

    protected RootPanel createRoot() {
        return new RootPanel(this);
    }

    /**
     * Adds the parent to the list of layouts applied on the next paint, unless it is already there.
     *
     * @param parent - parent widget that needs layout
     */
    public void addToDirtyLayoutList(ParentWidget parent) {

        // The linear scan compares by reference, so each instance is queued at most once.
        int size = dirtyLayouts.size();
        for (int i = 0; i < size; i++) {
            if (dirtyLayouts.get(i) == parent) {
                return;
            }
        }

        dirtyLayouts.add(parent);

    }


    public void init() {
        return;
    }

    public void update(Clock clock) {
        return;
    }

    /**
     * Invalidates the whole render cache top-down and forces a root layout immediately instead of
     * waiting for the dirty queue.
     */
    public final void forceUpdate() {
        root().invalidateCache(RenderCache.InvalidateMode.TOP_DOWN);
        root().forceLayout();
    }

    public void applyLayout() {

        if (!dirtyLayouts.isEmpty()) {

            // The size is read once before the loop, so only parents queued before this call are
            // laid out in this pass.
            int size = dirtyLayouts.size();
            for (int i = 0; i < size; i++) {
                ParentWidget parent = dirtyLayouts.get(i);
                parent.layout();
                // A second layout call gives a parent the chance to settle; if it still reports
                // needing layout, it is kept for the next paint. Example: with [root, a] queued
                // where root settles and a does not, the queue afterwards holds only [a].
                parent.layout();
                if (parent.isNeedsLayout()) {
                    Logger.warn("Suspicious behavior, " + parent + " can't finish layout cycle after 2 layout calls");
                    stillDirty.add(parent);
                }
            }

            if (!stillDirty.isEmpty()) {
                // retainAll keeps the still-dirty parents in their original queue order.
                dirtyLayouts.retainAll(stillDirty);
                stillDirty.clear();
            } else {
                dirtyLayouts.clear();
            }
        }

    }


    public void paint(G2D g2d, Clock clock) {

        // The dirty queue is left untouched while the scene is inactive or the root is hidden.
        if (isActive() && root().isVisible()) {
            applyLayout();
            root().repaint(g2d);
        }

    }

    public final float width() {
        return root().width();
    }

    public final float height() {
        return root().height();
    }

    private void registerHandlers() {

        if (resizeMonitor) {
            Logger.warn("Scene " + this + ": double registration of resizeHandler detected");
        } else {
            // The listener is built once and reused across later add and remove cycles; a second
            // registration without an unregister only logs a warning.
            if (resizeHandler == null) {
                resizeHandler = new InvalidationListener<Property<IPoint2D>>() {

                    @Override
                    public void invalidated(Property<IPoint2D> size) {
                        fitToStage();
                    }

                };
            }
            getWindow().windowSizeProperty().addListener(resizeHandler);
            resizeMonitor = true;
        }

    }

    private void unregisterHandlers() {

        // An unregister without a prior registration only warns, and the flag is reset to false in
        // both cases.
        if (!resizeMonitor) {
            Logger.warn("Scene " + this + ": double call of unregisterHandlers");
        } else {
            if (resizeHandler != null) {
                getWindow().windowSizeProperty().removeListener(resizeHandler);
            }
        }
        resizeMonitor = false;

    }




    /**
     * Registers the listener in the event manager, or globally when no manager is set.
     *
     * @param listener interaction listener
     */
    public void registerListener(InteractionListener listener) {
    	 if (manager == null) {
             Events.registerListener(listener);
    	 } else {
    		 manager.registerListener(listener);
    	 }
    }

    public void unregisterListener(InteractionListener listener) {
   	   // Mirrors registerListener, so a listener is removed from the same registry it was added to
   	   // only if manager is the same object at both calls.
   	   if (manager == null) {
           Events.unregisterListener(listener);
   	   } else {
   		 manager.unregisterListener(listener);
   	   }
    }

    public final void configure() {

        if (!configured) {

            String sceneId = getId();

            // A null id skips the config lookup but still marks the scene configured, so setting
            // an id later does not make configure apply a config.
            if (sceneId != null) {
                if (Project.hasScene(sceneId)) {
                    setup(Project.scene(sceneId));
                } else {
                    log.warn("Can't find scene config for scene with id: " + sceneId);
                }
            }

            configured = true;
        }
    }


    /**
     * {@link #prepare()}, {@link #registerHandlers()}, {@link #setActive(boolean)}
     * state methods
     */
    public final void addToStage() {
        prepare();
        registerHandlers();
        setActive(true);
    }

    public void prepare() {
        // configure runs before init, so init sees a scene already set up from project config;
        // both run only while initialized is false.
        if (!isInitialized()) {
            configure();
            init();
            initialized = true;
        }
    }

    /**
     * {@link #unregisterHandlers()}, {@link #setActive(boolean)} state methods
     */
    public final void removeFromStage() {
        unregisterHandlers();
        setActive(false);
    }

    private void setActive(boolean active) {
        this.active = active;
        // On activation the root is fitted to the window before the stage binding and onShow; on
        // deactivation it is unbound, onHide runs, then resources are unloaded in DEACTIVATE mode.
        if (active) {
            fitToStage();
            root().onStageBinding(true);
            onShow();
        } else {
            root().onStageBinding(false);
            onHide();
            unload(LoadableResource.Unload.DEACTIVATE);
        }
    }


    public void onShow() {

    }

    public void onHide() {

    }

    protected void setLoader(SceneLoader loader) {
        this.loader = loader;
    }

    public SceneLoader getLoader() {
        // Built through createLoader the first time it is needed, so subclasses can override
        // createLoader to supply a different loader.
        if (loader == null)
            setLoader(createLoader());

        return loader;
    }

    protected SceneLoader createLoader() {

        PackSceneLoader packLoader = new PackSceneLoader(this);

        // The pack sizes from the flags are set only when PACKLOAD is active; otherwise the
        // PackSceneLoader keeps its own settings.
        if(Flag.PACKLOAD.isActive()) {
            packLoader.setPackSize(Flag.PACKLOAD_SIZE.getValue().intValue());
            packLoader.setUrgentPackSize(Flag.PACKLOAD_SIZE_URGENT.getValue().intValue());
        }

        return packLoader;
    }

    public void loadAndShow() {
        load(SceneLoadHandler.SHOW);
    }

    public void loadAndAddOverlay() {
        load(SceneLoadHandler.OVERLAY);
    }

    public final void load(LoadHandler<Scene> loadHandler) {
        // Wraps the plain LoadHandler in a SceneLoadHandler and goes through the overridable
        // overload.
        load(new SceneLoadHandler(loadHandler));
    }

    public void load(SceneLoadHandler loadHandler) {
        getLoader().load(loadHandler);
    }

    public Log getLogger() {
        return log;
    }

    @Override
    public String toString() {
        // With id "menu", a MenuScene gives the simple name from Reflection followed by "
        // id='menu'"; with a null id only the name is returned.
        String s = getId() == null ? "" : " id='" + getId() + "'";
        return Reflection.simpleName(getClass()) + s;
    }

    public boolean isFocused() {
        return getWindow().isFocused();
    }

    public void setWindowId(int windowId) {
        this.windowId = windowId;
    }

    public int getWindowId() {
        return windowId;
    }

    public Window getWindow() {
        // The window is looked up again on every call from the device display by windowId.
        return Device.getDisplay().window(getWindowId());
    }

}
