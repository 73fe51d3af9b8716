/*
 * Pairs a character id with a name to fill the CharacterInfo contract.
 */
package com.elvovel.voidspace.client;

import com.elvovel.gamecomponents.client.dialogs.login.CharacterInfo;

public class VoidspaceCharacterInfo implements CharacterInfo {
    public Long charId;
    public String name;

    public VoidspaceCharacterInfo(Long charId, String name) {
        this.charId = charId;
        this.name = name;
    }

    /**
     * The copy shares the same id and name references, but changing its fields leaves the original
     * unchanged.
     */
    public VoidspaceCharacterInfo copy() {
        return new VoidspaceCharacterInfo(charId, name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getId() {
        return charId;
    }
}
