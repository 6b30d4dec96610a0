package com.bralevo.middle.model.config.lobby;

/**
 * Sub-header sections. In the config they are grouped; the parser flattens the groups into one
 * map in the same form as SectionsSortedMap.
 */
public class HeaderSections extends SectionsSortedMap {
}
