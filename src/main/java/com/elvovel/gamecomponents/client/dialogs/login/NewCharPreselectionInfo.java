/*
 * Mutable holder for a new character's preselected spawn type, stored as a public string field.
 */
package com.elvovel.gamecomponents.client.dialogs.login;

public class NewCharPreselectionInfo {
    public String spawnType;
}
