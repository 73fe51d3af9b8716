/*
 * Plain holder pairing a character name with its public character id.
 */
package com.elvovel.database.framework.shared;

public class CharacterSpawnLocationData {
    public String charName;
    public String publicCharId;
}
