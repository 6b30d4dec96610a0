/*
 * Reads optional layout and content entries from the widget config so an image button can host a
 * layout and child widgets. The layout is built from its "type" key and attached to this button.
 * Each content element is created as a widget and added as a child. An element that fails is
 * logged and skipped, so the remaining children are still added.
 */
package com.bralevo.ngm.games.common.table.roulette.ui.widget.button;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.widget.controls.ImageButton;
import com.bralevo.ngm.uicore.widget.layouts.Layout;
import com.bralevo.ngm.uicore.widget.parents.Region;

public class PaneImageButton extends ImageButton {

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        // Layout is applied before content, so the layout is already set when the children are
        // added.
        if (cfg.contains(CFG.LAYOUT)) {
            setupLayout(cfg.get(CFG.LAYOUT));
        }
        if (cfg.contains(CFG.CONTENT)) {
            setupContent(cfg.get(CFG.CONTENT));
        }
    }

    protected void setupLayout(JMNode cfg) {
        // The layout entry must be an object whose "type" string selects the layout to create.
        JMObject<JMNode> layoutCfg = JMM.toObject(cfg);
        Layout layout = Widgets.createLayout(layoutCfg.getString("type"));
        layout.setup(layoutCfg, this);
        setLayout(layout);
    }

    protected void setupContent(JMNode cfg) {
        JMArray<JMObject<JMNode>> elements = JMM.toArray(cfg);
        for (JMObject<JMNode> c : elements) {
            // Catching per element means one bad child config does not stop the loop.
            try {
                addChildren(Widgets.createAndSetupWidget(JMM.toObject(c)));
            } catch (Exception e) {
                error("Can't add child " + c, e);
            }
        }
    }

    /**
     * Extends the Region config keys with the two entries this button reads.
     */
    public interface CFG extends Region.CFG {
        String LAYOUT = "layout";
        String CONTENT = "content";
    }
}
