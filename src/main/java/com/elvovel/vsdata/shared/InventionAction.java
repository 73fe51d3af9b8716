package com.elvovel.vsdata.shared;

/**
 * What an invention run produces: a prototype of an idea, a construction from a skill, an
 * experiment or a skill upgrade. Items and buildings are separate actions.
 */
public enum InventionAction {
    PROTOTYPE_ITEM,
    PROTOTYPE_BUILDING,
    CONSTRUCT_ITEM,
    CONSTRUCT_BUILDING,
    EXPERIMENT,
    UPGRADE_SKILL
}
