/*
 * A tabbed debug section that creates named child sections on demand and caches them by title, so
 * repeated getSubSection calls with the same title return one instance and add its tab only once.
 */
package com.bralevo.ngm.games.common.core.ui.debug;

import com.bralevo.ngm.uicore.module.debug.TabbedDebugSection;
import com.bralevo.ngm.uicore.module.debug.TiledDebugSection;

import java.util.HashMap;
import java.util.Map;

public class CheatSubSection extends TabbedDebugSection {

	private Map<String, CheatSubSection> cheatSubs = new HashMap<>();

    /**
     * Used through CheatSection's implicit super() call, which then sets its own main section.
     */
    public CheatSubSection() {

	}

	public CheatSubSection(String title) {
        super(new TiledDebugSection(title));
	}

	private void createCheatSubSection(String title) {
		CheatSubSection cheatSubSection = new CheatSubSection(title);
		cheatSubs.put(title, cheatSubSection);
		addSubSection(cheatSubSection);
	}

	public CheatSubSection getSubSection(String title) {
		if (!cheatSubs.containsKey(title)) {
			createCheatSubSection(title);
		}
		return cheatSubs.get(title);
	}
}
