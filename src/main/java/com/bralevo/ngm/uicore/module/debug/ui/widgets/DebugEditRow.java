/*
 * Base for a debug settings row: an anchor-layout Pane whose title label fills one half, leaving
 * the other half for the control that each subclass adds by overriding initUI. The constructor
 * builds the UI, and setup then applies the configured title.
 */
package com.bralevo.ngm.uicore.module.debug.ui.widgets;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.graphic.text.TextOverflowPolicy;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.parents.Pane;

public abstract class DebugEditRow extends Pane {

	private Label title;
	
	
	public DebugEditRow() {
		setLayout( new AnchorLayout());
		
		// Runs from the constructor, so a subclass override runs before that subclass's field
		// initializers; any field it assigns there must have no initializer, or the initializer
		// would reset it.
		initUI();
	}

	protected void initUI() {
		title = new Label();
		title.setId("");
		title.setTextFormat(DebugUI.LIGHT_24);
		title.setTextAlign(Pos.CENTER_LEFT);
		title.setUniformHeight(40);
		title.setNowrap(true);
		title.getTextPainter().setOverflowPolicy(TextOverflowPolicy.CLIP_ELAPSED);
		AnchorLayout.setAnchors(title, "0 50% 0 0");
		addChildren(title);
	}
	
	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		
		// The title is replaced only when the key is present, so a row set up without it keeps its
		// current text.
		String titleString = cfg.getString(CFG.TITLE, null);
		if (titleString != null) {
			title.setText(titleString);
		}
	}
	
	public interface CFG extends Pane.CFG {
		
		/**
		 * Subclasses read this key and give its value to their control as the id.
		 */
		String CONTROL_ID = "control-id";
		
		String TITLE = "title";
	}
}
