package com.elvovel.vsdata.shared;

/**
 * A character as listed to its user: id, character name and nickname.
 */
public class CharacterData {
    public String id;
    public String characterName;
    public String nickname;
}
