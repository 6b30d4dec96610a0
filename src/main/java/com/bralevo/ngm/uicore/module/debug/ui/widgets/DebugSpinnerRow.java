/*
 * A debug row that puts a numeric spinner in the half of the row beside the title. The
 * configuration can set the spinner's id and pass it a nested config.
 */
package com.bralevo.ngm.uicore.module.debug.ui.widgets;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.module.debug.ui.DebugUI;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.widget.custom.SpinnerInput;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;

public class DebugSpinnerRow extends DebugEditRow {

	private SpinnerInput spinner;
	
	@Override
	protected void initUI() {
		super.initUI();
		
		spinner = new SpinnerInput();
		spinner.setTextFormat(DebugUI.DARK_24);
		spinner.setInputBackground(DebugUI.BG_MEDIUM_GREY);
		spinner.setButtonsBackground(DebugUI.BG_DARK_GREY);
		spinner.setUniformHeight(40);
		spinner.setMargin(0);
		AnchorLayout.setAnchors(spinner, "0 0 0 50%");
		
		addChildren(spinner);
		
		// These defaults are set when the row is built, before setup runs, so a nested spinner
		// config applied later in setup can change them.
		spinner.setStep(1);
		spinner.setMin(0);
		spinner.setMax(9999999);
	}
	
	@Override
	public void setup(JMObject<JMNode> cfg) {
		super.setup(cfg);
		
		String inputId = cfg.getString(CFG.CONTROL_ID, null);
		if (inputId != null) {
			spinner.setId(inputId);
		}
		
		// Only an object value is used; if the key is missing or holds another kind of value, the
		// spinner keeps its defaults.
		if (cfg.isObject(CFG.SPINNER)) {
			spinner.setup(JMM.toObject(cfg.get(CFG.SPINNER)));
		}
	}
	
	public interface CFG extends DebugEditRow.CFG {
		
		String SPINNER = "spinner";
	}
}
