/*
 * Bundles everything known about one character: its public id, the last unique id used, public
 * user data, persistent data and dynamic data. Value-based equals, hashCode and toString cover all
 * five fields.
 */
package com.elvovel.database.framework.shared;

import java.util.Objects;

public class CharacterLiveData {
    public String publicId;
    public Long currentUidIndex; // Stores the last used unique id value
    public PublicUserData publicUserData;
    public PersistentCharacterLiveData persistentData;
    public DynamicCharacterLiveData dynamicData;

    /**
     * Leaves every field null. The other constructor sets only publicId.
     */
    public CharacterLiveData() {}
    public CharacterLiveData(String publicId) {
        this.publicId = publicId;
    }

    /**
     * Objects.equals makes two null fields count as equal. Nested objects are compared with their
     * own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CharacterLiveData that = (CharacterLiveData) o;
        return Objects.equals(publicId, that.publicId) && Objects.equals(currentUidIndex, that.currentUidIndex) && Objects.equals(publicUserData, that.publicUserData) && Objects.equals(persistentData, that.persistentData) && Objects.equals(dynamicData, that.dynamicData);
    }

    /**
     * Hashes the same five fields that equals compares, so equal instances hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(publicId, currentUidIndex, publicUserData, persistentData, dynamicData);
    }

    @Override
    public String toString() {
        return "CharacterLiveData{" +
                "publicId='" + publicId + '\'' +
                ", currentUidIndex=" + currentUidIndex +
                ", publicUserData=" + publicUserData +
                ", persistentData=" + persistentData +
                ", dynamicData=" + dynamicData +
                '}';
    }
}
