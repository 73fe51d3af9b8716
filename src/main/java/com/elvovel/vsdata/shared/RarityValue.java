package com.elvovel.vsdata.shared;

/**
 * Rarity grades, lowest first. The names are the strings stored in rarity fields.
 */
public enum RarityValue {
    JUNK,
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
    LEGENDARY
}
