package com.bralevo.ngm.uicore.module.debug;

/**
 * Gives the debug section to show in the debug menu.
 */
public interface SectionDefinition {

    DebugSection getSection();
}
