/*
 * A debug section whose content can be switched on and off. A dark title row holds the title and
 * an "I"/"O" toggle, and a container below it holds one content widget. The constructor builds the
 * UI, then registers a listener on the switch's selected property, then runs togglePanelUpdate
 * once. Because of that order, the container's visibility matches the switch's starting state
 * before the user touches it, and it follows every change afterwards. Content comes from
 * setContent or from the "panel-content" config entry, in the same way as the plain panel.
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
import com.bralevo.ngm.uicore.widget.controls.SlideSwitcher;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.layouts.VBoxLayout;
import com.bralevo.ngm.uicore.widget.parents.AnchorPanel;
import com.bralevo.ngm.uicore.widget.parents.Pane;
import com.bralevo.utils.binding.Observable;
import com.bralevo.utils.binding.listeners.InvalidationListener;

public class DebugTogglePanel extends Pane {
    
    private AnchorPanel container;

    private Label title;
    
    private DebugToggle enabledToggle;

    public DebugTogglePanel() {
        initUI();
        initHandlers();
        togglePanelUpdate();
    }
    
    public DebugTogglePanel(Widget content) {
        this();
        
        setContent(content);
    }
    
    protected void initUI() {
        VBoxLayout layout = new VBoxLayout();
        layout.setFillWidth(true);
        layout.setSpacing(20);
        setLayout(layout);

        AnchorPanel titleRow = new AnchorPanel();
		titleRow.setBackground(DebugUI.BG_DARK);
        addChildren(titleRow);

        title = new Label();
        title.setTextFormat(DebugUI.LIGHT_28);
        title.setUniformHeight(40);
        title.setTextAlign(Pos.CENTER_LEFT);
        title.setNowrap(false);
        title.getTextPainter().setOverflowPolicy(TextOverflowPolicy.CLIP_ELAPSED);
        // The right inset of 100 keeps the title clear of the 80-wide toggle, which sits 5 from
        // the right edge.
        AnchorPanel.setAnchors(title, "5 100 5 5");
        titleRow.addChildren(title);
        
        enabledToggle = new DebugToggle();
        enabledToggle.setUniformSize(80, 40);
        enabledToggle.getOnLabel().setText("I");
        enabledToggle.getOffLabel().setText("O");
        // A null anchor leaves that side free, so the toggle keeps its fixed 80x40 size and is not
        // stretched.
        AnchorPanel.setAnchors(enabledToggle, "5 5 5 null");
        titleRow.addChildren(enabledToggle);

        container = new AnchorPanel();
        addChildren(container);
    }
    
    protected void initHandlers() {
    	enabledToggle.getSwitcher().selectedProperty().addListener(new InvalidationListener() {
			
			@Override
			public void invalidated(Observable observable) {
				togglePanelUpdate();
			}
		});
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        
        // A missing title key keeps the current text.
        title.setText(cfg.getString(CFG.TITLE, title.getText()));
        
        if (cfg.contains(CFG.PANEL_CONTENT)) {
		    JMObject<JMNode> wc = JMM.toObject(cfg.get(CFG.PANEL_CONTENT));
            try {
                Widget w = Widgets.createAndSetupWidget(wc);
                setContent(w);
            } catch (Exception e) {
                // When the content can't be built, the error is logged and any earlier content
                // stays.
                error("Can't add child " + wc, e);
            }
        }
    }
    
    public void setContent(Widget content) {
    	// Replaces any earlier content, so the container holds at most one widget.
    	container.removeChildren();
        AnchorLayout.setAnchors(content, 0.f);
        container.addChildren(content);
    }
    
    /**
     * Returns the inner SlideSwitcher, not the DebugToggle that wraps it, so callers can read or
     * set its selected state.
     */
    public SlideSwitcher getEnabledToggle() {
    	return enabledToggle.getSwitcher();
    }

	private void togglePanelUpdate() {
		container.setVisible(enabledToggle.getSwitcher().isSelected());
		// The container is hidden and also unmanaged when the switch is off, so it no longer takes
		// up space in the vertical layout.
		container.setManaged(enabledToggle.getSwitcher().isSelected());		
	}

    public interface CFG extends Pane.CFG {
        
        String TITLE = "title";
    
        String PANEL_CONTENT = "panel-content";
    }
}
