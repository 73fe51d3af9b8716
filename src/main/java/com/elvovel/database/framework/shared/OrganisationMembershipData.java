package com.elvovel.database.framework.shared;

import java.util.Objects;

/**
 * A character's membership in one organisation: the organisation's id and name, and the position
 * held (null for none).
 */
public class OrganisationMembershipData {
    public Long id;
    public String name;
    public String position;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrganisationMembershipData that = (OrganisationMembershipData) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(position, that.position);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, position);
    }
}
