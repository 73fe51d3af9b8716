/*
 * Holds a character's changing social data: organisation memberships and friends. Both lists are
 * final and start empty, so callers fill them in place.
 */
package com.elvovel.database.framework.shared;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DynamicCharacterLiveData {

    /**
     * Shared instance whose lists start empty.
     */
    public static DynamicCharacterLiveData EMPTY = new DynamicCharacterLiveData();

    public final List<OrganisationMembershipData> organisations = new ArrayList<>();
    public final List<PublicUserData> friends = new ArrayList<>();

    public DynamicCharacterLiveData() {}

    /**
     * Equality, hashCode and toString use only organisations. Two instances with different friends
     * still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DynamicCharacterLiveData that = (DynamicCharacterLiveData) o;
        return organisations.equals(that.organisations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(organisations);
    }

    @Override
    public String toString() {
        return "{" +
                "organisations=" + organisations +
                '}';
    }
}
