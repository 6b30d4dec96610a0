/*
 * Tabbed debug section that creates named child subsections on demand, each wrapping a
 * TiledDebugSection with that title, and caches them by title.
 */
package com.bralevo.ngm.games.common4.core.ui.debug;

import com.bralevo.ngm.uicore.module.debug.TabbedDebugSection;
import com.bralevo.ngm.uicore.module.debug.TiledDebugSection;

import java.util.HashMap;
import java.util.Map;

public class CheatSubSection extends TabbedDebugSection {
	
	private Map<String, CheatSubSection> cheatSubs = new HashMap<>();
	
	public CheatSubSection() {
		super();
	}
	
	public CheatSubSection(String title) {
		super(new TiledDebugSection(title));
	}
	
	private void createCheatSubSection(String title) {
		CheatSubSection cheatSubSection = new CheatSubSection(title);
		cheatSubs.put(title, cheatSubSection);
		addSubSection(cheatSubSection);
	}
	
	/**
	 * The first call for a title creates and adds a tab, and later calls return that cached
	 * instance, so tabs are never duplicated.
	 */
	public CheatSubSection getSubSection(String title) {
		if (!cheatSubs.containsKey(title)) {
			createCheatSubSection(title);
		}
		return cheatSubs.get(title);
	}
}
