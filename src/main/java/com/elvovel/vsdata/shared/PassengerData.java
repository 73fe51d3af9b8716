/*
 * Identifies a passenger by id alone. equals and hashCode both use only id, so copies that differ
 * in name or icon count as one element in a set.
 */
package com.elvovel.vsdata.shared;

import java.util.Objects;

/**
 * A passenger of a station or ship. Passengers are equal when their ids are.
 */
public class PassengerData {
    public String id;
    public String characterName;
    public String nickname;
    public String icon;

    public PassengerData() {
    }

    public PassengerData(String id, String characterName, String nickname, String icon) {
        this.id = id;
        this.characterName = characterName;
        this.nickname = nickname;
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // PassengerData. Two passengers whose ids are both null are equal.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(id, ((PassengerData) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
