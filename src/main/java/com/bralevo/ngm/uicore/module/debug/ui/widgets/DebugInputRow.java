/*
 * A debug row that pairs the inherited title with a text field in the other half of the row, and
 * lets the configuration give the field an id.
 */
package com.bralevo.ngm.uicore.module.debug.ui.widgets;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Insets;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.widget.controls.input.TextField;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;

public class DebugInputRow extends DebugEditRow {

	private TextField input;
	
	@Override
	protected void initUI() {
		super.initUI();
		
		input = new TextField();
		input.setTextPadding(new Insets(0, 10));
		input.setTextFormat(DebugUI.DARK_24);
		input.setUniformHeight(40);
		input.setTextAlign(Pos.CENTER_LEFT);
		input.setBackground(DebugUI.BG_MEDIUM_GREY);
		// Mirrors the title's "0 50% 0 0" anchors, so the field takes the half the title leaves
		// free.
		AnchorLayout.setAnchors(input, "0 0 0 50%");
		
		addChildren(input);
	}
	
	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		
		// With no control id configured, the field keeps whatever id it already had.
		String inputId = cfg.getString(CFG.CONTROL_ID, null);
		if (inputId != null) {
			input.setId(inputId);
		}
	}
}
