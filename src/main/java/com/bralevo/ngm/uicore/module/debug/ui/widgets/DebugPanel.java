/*
 * A titled debug section laid out as a vertical box: a title row above a container that holds one
 * content widget. The content comes from setContent or is built from the configuration in setup.
 * Both constructors build the UI first, so the container exists before any content is set.
 */
package com.bralevo.ngm.uicore.module.debug.ui.widgets;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.graphic.text.TextOverflowPolicy;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.layouts.VBoxLayout;
import com.bralevo.ngm.uicore.widget.parents.AnchorPanel;
import com.bralevo.ngm.uicore.widget.parents.Pane;

public class DebugPanel extends Pane {
    
    private AnchorPanel container;

    private Label title;

    public DebugPanel() {
        initUI();
    }
    
    public DebugPanel(Widget content) {
        this();
        
        setContent(content);
    }
    
    protected void initUI() {
        VBoxLayout layout = new VBoxLayout();
        layout.setFillWidth(true);
        layout.setSpacing(20);
        setLayout(layout);

        AnchorPanel titleRow = new AnchorPanel();
        addChildren(titleRow);

        title = new Label();
        title.setTextFormat(DebugUI.LIGHT_28);
        title.setUniformHeight(40);
        title.setTextAlign(Pos.CENTER_LEFT);
        title.setNowrap(false);
        title.getTextPainter().setOverflowPolicy(TextOverflowPolicy.CLIP_ELAPSED);
        AnchorPanel.setAnchors(title, "5 5 5 5");
        titleRow.addChildren(title);
        

        container = new AnchorPanel();
        addChildren(container);
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        
        // The current text is the default, so a configuration without a title leaves the existing
        // text unchanged.
        title.setText(cfg.getString(CFG.TITLE, title.getText()));
        
        if (cfg.contains(CFG.PANEL_CONTENT)) {
		    // The value under this key is turned into an object config, and the widget is created
		    // and set up from it.
		    JMObject<JMNode> wc = JMM.toObject(cfg.get(CFG.PANEL_CONTENT));
            try {
                Widget w = Widgets.createAndSetupWidget(wc);
                setContent(w);
            } catch (Exception e) {
                // If creation or setup throws, the error is logged and the previous content stays
                // in place, because setContent is never reached.
                error("Can't add child " + wc, e);
            }
        }
    }
    
    public void setContent(Widget content) {
    	// Clearing first keeps at most one child in the container, so a second call replaces the
    	// content instead of stacking it.
    	container.removeChildren();
        // Zero anchors on every side stretch the content to fill the container.
        AnchorLayout.setAnchors(content, 0.f);
        container.addChildren(content);
    }
    
    public Label getTitle() {
    	return title;
    }

    public interface CFG extends Pane.CFG {
        
        String TITLE = "title";
    
        String PANEL_CONTENT = "panel-content";
    }
}
