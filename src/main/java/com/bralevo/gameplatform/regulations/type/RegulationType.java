package com.bralevo.gameplatform.regulations.type;

/**
 * Enumeration of possible regulation types
 */
public enum RegulationType {
    /**
     * Each regulation subclass reports one of these from getType.
     */
    DEFAULT, SPAIN, IT, DK, FI, UK, RO, PL, MX, PRT, CZ
}
