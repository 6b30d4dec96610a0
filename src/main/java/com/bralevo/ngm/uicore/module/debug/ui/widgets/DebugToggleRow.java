/*
 * A debug row whose control is a fixed-size on/off toggle next to the title. The configuration can
 * set the switcher's id and the text of its two labels.
 */
package com.bralevo.ngm.uicore.module.debug.ui.widgets;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;

public class DebugToggleRow extends DebugEditRow {
	
	private DebugToggle toggle;

	@Override
	protected void initUI() {
		super.initUI();
		
		toggle = new DebugToggle();
		toggle.setUniformSize(80, 40);
		// A null anchor keeps the toggle at its fixed 80x40 size, starting at the row's midpoint.
		AnchorLayout.setAnchors(toggle, "0 null 0 50%");
		
		addChildren(toggle);
	}
	
	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		
		String inputId = cfg.getString(CFG.CONTROL_ID, null);
		if (inputId != null) {
			// The id goes on the inner switcher, so a lookup by this id finds the control that
			// holds the selected state.
			toggle.getSwitcher().setId(inputId);
		}
		
		// Each label falls back to its current text, so if the key is missing it still reads "ON"
		// or "OFF".
		toggle.getOnLabel().setText(cfg.getString(CFG.ON_TEXT, toggle.getOnLabel().getText()));
		toggle.getOffLabel().setText(cfg.getString(CFG.OFF_TEXT, toggle.getOffLabel().getText()));
	}
	
	public interface CFG extends DebugEditRow.CFG {
		
		String ON_TEXT = "on-text";
		String OFF_TEXT = "off-text";
	}

}
