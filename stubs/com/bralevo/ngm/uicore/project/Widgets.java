/*
 * Stand-in for the game engine (headless, no drawing): makes widgets and layouts from config types.
 */
package com.bralevo.ngm.uicore.project;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.platform.widgets.PlatformInput;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.WidgetBundle;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.layouts.HBoxLayout;
import com.bralevo.ngm.uicore.widget.layouts.Layout;
import com.bralevo.ngm.uicore.widget.layouts.StackLayout;
import com.bralevo.ngm.uicore.widget.layouts.VBoxLayout;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.utils.reflection.Reflection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Widgets {

    /**
     * The platform's native inputs.
     */
    public static class Platform {

        public PlatformInput getTextField() {
            return new PlatformInput();
        }
    }

    private static final Map<String, Class<? extends Widget>> TYPES = new ConcurrentHashMap<>();
    private static Platform platform = new Platform();

    private Widgets() {
    }

    public static void register(String type, Class<? extends Widget> widgetClass) {
        TYPES.put(type, widgetClass);
    }

    public static Platform platform() {
        return platform;
    }

    public static void setPlatform(Platform value) {
        platform = value;
    }

    /**
     * "anchor", "hbox", "vbox", "stack"; any other type gives the base layout.
     */
    public static Layout createLayout(String type) {
        if ("anchor".equals(type)) {
            return new AnchorLayout();
        } else if ("hbox".equals(type)) {
            return new HBoxLayout();
        } else if ("vbox".equals(type)) {
            return new VBoxLayout();
        } else if ("stack".equals(type)) {
            return new StackLayout();
        }
        return new Layout();
    }

    /**
     * A widget of the registered class for the config's "type" (a pane for an unknown type), set
     * up from the config.
     */
    public static Widget createAndSetupWidget(JMObject<JMNode> cfg) {
        Class<? extends Widget> type = TYPES.get(String.valueOf(cfg.getString("type")));
        Widget widget = type != null ? Reflection.<Widget>newInstance(type) : new Pane();
        widget.setup(cfg);
        return widget;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static WidgetBundle createAndSetupWidgetBundle(JMObject cfg) {
        WidgetBundle bundle = new WidgetBundle();
        bundle.setup(cfg);
        return bundle;
    }
}
