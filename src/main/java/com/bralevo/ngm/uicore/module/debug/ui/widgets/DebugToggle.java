/*
 * A two-state switch drawn as a grey strip with "ON" and "OFF" labels in its two halves, covered
 * by a full-size slide switcher whose square knob hides one label. Callers reach the switcher and
 * the labels through getters to read state or change the text.
 */
package com.bralevo.ngm.uicore.module.debug.ui.widgets;

import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.widget.controls.Label;
import com.bralevo.ngm.uicore.widget.controls.SlideSwitcher;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.parents.AnchorPanel;
import com.bralevo.ngm.uicore.widget.parents.Pane;

public class DebugToggle extends Pane {

	private Label onLabel;
	private Label offLabel;
	private SlideSwitcher switcher;
	
	
	public DebugToggle() {
		setLayout( new AnchorLayout());
		
		initUI();
	}
	
	protected void initUI() {
		AnchorPanel switcherBG = new AnchorPanel();
		switcherBG.setBackground(DebugUI.BG_MEDIUM_GREY);
		// The background fills the toggle, and both labels are placed inside it, one per half.
		AnchorLayout.setAnchors(switcherBG, 0.f);
		addChildren(switcherBG);
		
		onLabel = new Label("ON");
		onLabel.setTextFormat(DebugUI.DARK_20);
		onLabel.setTextAlign(Pos.CENTER);
		AnchorLayout.setAnchors(onLabel, "0 50% 0 0");
		switcherBG.addChildren(onLabel);
		
		offLabel = new Label("OFF");
		offLabel.setTextFormat(DebugUI.DARK_20);
		offLabel.setTextAlign(Pos.CENTER);
		AnchorLayout.setAnchors(offLabel, "0 0 0 50%");
		switcherBG.addChildren(offLabel);
		
		switcher = new SlideSwitcher();
		switcher.getKnob().setBackground(DebugUI.BG_DARK_GREY);
		// An aspect ratio of 1 keeps the knob square, so at 80x40 it covers one half and one
		// label.
		switcher.getKnob().setAspectRatio(1);
		// The switcher is added after the background and fills the same area, so it sits above the
		// labels.
		AnchorLayout.setAnchors(switcher, 0.f);
		addChildren(switcher);
	}

	public SlideSwitcher getSwitcher() {
		return switcher;
	}

	public Label getOnLabel() {
		return onLabel;
	}

	public Label getOffLabel() {
		return offLabel;
	}
}
