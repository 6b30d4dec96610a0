/*
 * Provides an image whose pixels come from rendering a widget tree. setup validates the config,
 * and prepareResource configures the WidgetImage, then defers the base image preparation to a
 * later Project.runLater call. WidgetImage is a G2DImage that resizes, lays out and repaints its
 * RootWidget panel on every render. RootWidget marks the image dirty whenever its render cache is
 * invalidated. obtainImage hands this WidgetImage to the base class as the resource's image.
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.IPoint2D;
import com.bralevo.ngm.uicore.graphic.G2D;
import com.bralevo.ngm.uicore.graphic.G2DImage;
import com.bralevo.ngm.uicore.graphic.common.RenderMode;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Project;
import com.bralevo.ngm.uicore.resources.ImageResource;
import com.bralevo.ngm.uicore.widget.RenderCache;
import com.bralevo.ngm.uicore.widget.layouts.StackLayout;
import com.bralevo.ngm.uicore.widget.parents.Panel;

import playn.core.Image;

public class WidgetImageResource extends ImageResource {

    private JMObject<JMNode> config;
    private WidgetImage widgetImage = new WidgetImage();

    public WidgetImageResource() {
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        this.config = cfg;
        // A missing size is reported through error, and the base setup is then skipped entirely.
        if (!config.contains(CFG.SIZE)) {
            error("Size key is required for widget images!\n" + config);
        } else {
            // A slice block without its own size inherits the image's size before the base class
            // reads the config, so the base setup always sees a sized slice.
            if (config.contains("slice")) {
                JMObject<JMNode> sliceCfg = (JMObject<JMNode>) config.get("slice");
                if (!sliceCfg.contains(CFG.SIZE)) {
                    sliceCfg.put(CFG.SIZE, config.get(CFG.SIZE));
                }
            }
            super.setup(config);
        }
    }

    public WidgetImage getWidgetImage() {
        return widgetImage;
    }

    @Override
    protected Image obtainImage() {
        return widgetImage;
    }

    @Override
    protected void prepareResource() {
        try {
            widgetImage.setup(config);
            // Base preparation runs only after the widget tree is configured. Any exception thrown
            // during setup becomes the resource's exception instead of propagating.
            Project.runLater(new Runnable() {
                @Override
                public void run() {
                    WidgetImageResource.super.prepareResource();
                }
            });
        } catch (Exception e) {
            setException(e);
        }
    }

    /**
     * G2DImage which renders itself as widget from widget tree.
     */
    public class WidgetImage extends G2DImage {

        private RootWidget root = new RootWidget();

        public WidgetImage() {
            // The image reports ready at construction, since its content is produced when it
            // renders rather than loaded.
            setReady();
        }

        public void setup(JMObject<JMNode> cfg) {
            if (cfg.contains(CFG.SIZE)) {
                IPoint2D s = JMM.point2D(cfg.get(CFG.SIZE));
                setSize(s.x(), s.y());
            }
            RootWidget root = getRoot();
            root.setup(cfg);
            // The image's render mode follows the root's cache render setting, which RootWidget's
            // constructor sets to AUTO.
            setRenderMode(root.getRenderer().getCacheRender());
            setDirty();
        }

        @Override
        public boolean isDirty() {
            // A transient cache mode makes the image count as dirty on every check, whatever its
            // own flag says.
            return getRoot().getRenderer().getCacheMode().isTransient() || super.isDirty();
        }

        public RootWidget getRoot() {
            return root;
        }

        @Override
        protected void render(G2D g2d) {

            RootWidget root = getRoot();
            // The root is sized to the image before layout, so a change in image size lays the
            // widgets out again.
            root.resize(width(), height());
            root.layout();
            root.repaint(g2d);
        }

        public class RootWidget extends Panel {

            public RootWidget() {
                getRenderer().setCacheRender(RenderMode.AUTO);
                setLayout(new StackLayout());
            }

            @Override
            protected boolean layoutRoot() {
                return false;
            }

            @Override
            public void invalidateCache(RenderCache.InvalidateMode mode) {
                super.invalidateCache(mode);
                // Forwarding cache invalidation to the image makes widget changes trigger a
                // re-render of the image.
                WidgetImage.this.setDirty();
            }

        }
    }

    public interface CFG extends ImageResource.CFG {

        String SIZE = "size";
    }
}
